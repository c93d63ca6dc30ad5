/*
 * Search reply listing id and name pairs. Each row's toString gives the name, or a fixed error
 * text when the name is null.
 */
package com.ixrera.mtsm.protocol.bean;

import java.util.ArrayList;

public class SearchCorpByNameResult extends OnlyResult {

	public  ArrayList<SearchCorpByNameData> datas;
	public class SearchCorpByNameData{
		public int id;
		public String name;
		@Override
		public String toString() {
			return name==null?"数据错误":name.toString();
		}
		
	}
}
