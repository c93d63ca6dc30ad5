/*
 * Holds one user's target page, stroke size and color; the no-argument form defaults to page 0,
 * size 3 and opaque black.
 */
package com.seldavo.limnernotes;

class UserConfig {
	public short pageNumber = 0;
	public int paintSize = 3;
	public int paintColor = 0xFF000000;
	
	public UserConfig(){}
	
	public UserConfig(short page, int paintSize, int colorValue) {
		super();
		this.pageNumber = page;
		this.paintSize = paintSize;
		this.paintColor = colorValue;
	}
	
}
