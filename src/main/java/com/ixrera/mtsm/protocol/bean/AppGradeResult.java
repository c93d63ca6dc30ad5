/*
 * Reply for the grade list query: the shared result code plus a list of grade rows, filled by Gson
 * in queryAppGrade.
 */
package com.ixrera.mtsm.protocol.bean;

import java.util.ArrayList;

public class AppGradeResult extends OnlyResult {

	public ArrayList<AppGradeData> appGrade;
	public class AppGradeData{
		public int corpId;
		public String name;
		public int score;
		public int seq;
		public int type;
		public int status;
		public int id;
	}
}
