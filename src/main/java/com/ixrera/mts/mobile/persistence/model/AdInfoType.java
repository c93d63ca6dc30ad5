/*
 * Holds one configurable item with a display name, type, priority, owning book and a default
 * value. It is either built empty and filled through setters, or built straight from a server JSON
 * object whose fields are keyed p2 through p8. The int constants mark special item kinds. The
 * inherited identifier methods keep nothing, and clone gives a field-by-field copy, so one
 * template can be adjusted without touching the original.
 */
package com.ixrera.mts.mobile.persistence.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfoType extends AbstractBaseModel implements Cloneable {

	/**
	 * Some constants share values: HOTEL_SERICE_SHORTDIAL and ADD_ITEM are both -1, and
	 * HOTEL_SERICE_NUM and BIG_DIVIDER are both -2, so a single switch cannot use both members of
	 * a pair as case labels.
	 */
	public static final int NAME = -100;
	public static final int ROLE = -102;
	public static final int DEPARTMENT = -101;
	public static final int OPEN_EGT = -103;
	public static final int GRADE = -10;
	public static final int BIG_DIVIDER = -2;
	public static final int HOTEL_SERICE_SHORTDIAL = -1; // 酒店管理 短号
	public static final int HOTEL_SERICE_NUM = -2; // 酒店管理 专线号
	public static final int HOTEL_SERICE_MODE = -4; // 酒店管理 模式设置
	public static final int PHONE_NUM = -3;
	public static final int ADD_ITEM = -1;
	public static final int CHOSE_ITEM = 5;
	public static final int DEFAULT_ITEM = 1;

	private static final long serialVersionUID = 1L;

	public AdInfoType(){
		
	}

	/*
	 * 从 JSON 构建 btn
	 */
	public AdInfoType(JSONObject jsonObj) throws JSONException {
		// Each getInt or getString throws JSONException when its key is absent, so one missing
		// field aborts the whole build. corpid is not read here and stays 0 until setCorpid is
		// called.
		infoid = jsonObj.getInt("p2");
		name = jsonObj.getString("p3");
		btntype = jsonObj.getInt("p4");
		pri = jsonObj.getInt("p5");
		bookid = jsonObj.getInt("p6");
		datashowtype = jsonObj.getInt("p7");
		datadefault = jsonObj.getString("p8");
	}
	
	private int btntype;
	private int corpid;
	private int bookid;
	
	private int infoid;
	private String name;
	private int pri;// 优先级
	/**
	 * Starts at 1 for items built with the no-argument constructor; the JSON constructor
	 * overwrites it from p7.
	 */
	private int datashowtype = 1;
	private String datadefault;
	/**
	 * Empty rather than null, so callers can append to it or display it before setInfo is called.
	 */
	private String info = "";
	
	public int getBtntype() {
		return btntype;
	}

	public void setBtntype(int btntype) {
		this.btntype = btntype;
	}

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public int getBookid() {
		return bookid;
	}

	public void setBookid(int bookid) {
		this.bookid = bookid;
	}

	public int getInfoid() {
		return infoid;
	}

	public void setInfoid(int infoid) {
		this.infoid = infoid;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public void setId(String theId) {
	}
	
	public void setId(int theId) {
	}

	public int getPri() {
		return pri;
	}

	public void setPri(int pri) {
		this.pri = pri;
	}

	public int getDatashowtype() {
		return datashowtype;
	}

	public void setDatashowtype(int datashowtype) {
		this.datashowtype = datashowtype;
	}

	public String getDatadefault() {
		return datadefault;
	}

	public void setDatadefault(String datadefault) {
		this.datadefault = datadefault;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	@Override
	public AdInfoType clone() {
		AdInfoType stu = null;
		try {
			// Object.clone copies every field, and the Strings are shared, which works because
			// they are immutable. If CloneNotSupportedException is raised, the trace is printed
			// and null is returned, so callers receive null rather than an exception.
			stu= (AdInfoType) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return stu;
	}
}
