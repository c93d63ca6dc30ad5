/*
 * Print content holder. Its header texts default to empty strings, and menuList starts empty with
 * rows of four text fields.
 */
package com.ixrera.mtsm.protocol.bean;

import java.util.ArrayList;

public class PrintData {
	public String secondTitle = "";
	public String totalPrice = "";
	public String time = "";
	public String payState = "";
	public String remark = "";
	
	public ArrayList<MenuList> menuList= new ArrayList<MenuList>();
	public class MenuList {
		public String title;
		public String number;
		public String unitPrice;
		public String price;
	}
}
