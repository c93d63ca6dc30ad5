/*
 * Result reply that also carries the confid and mid integers.
 */
package com.ixrera.mtsm.protocol.bean;

public class AddConfResult extends OnlyResult{
	public int confid;
	public int mid;
}
