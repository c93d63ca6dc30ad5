/*
 * Reads the local contact store (the PERSON, MUCHINFO, PERSONLINK and BOOKDIR tables and a contact
 * table) through the inherited execSql. It turns the cursor rows into PersonInfo, ContactP or
 * Contact objects, or into plain strings. The search methods build the SQL text and a parameter
 * list side by side, so each appended "?" must get a value at the matching position in the list.
 * The class keeps no fields of its own, and each method closes its cursor before returning.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.contacts.PersonInfo;
import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.util.StringUtil;
import com.ixrera.mtsm2.mobile.ContactP;

import java.util.ArrayList;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class ContactDao extends AbstractBaseDao<Contact> {
	public ContactDao(){}
	public ContactDao(SqliteHelper sqliteHelper) {
		super(sqliteHelper);
	}

	/**
	 * 获取本地通讯录列表
	 * 本方法中参数是corpid
	 */
	public List<PersonInfo> listContactFromLocalTables(String corpid) {
		List<PersonInfo> datas = new ArrayList<PersonInfo>();
		// The union turns each person in book -1 of the corp into several rows: a name row tagged
		// INFOID -100000, a USERID row tagged -99999 (the || '' turns the number into text), and
		// one row per BTNTYPE 1 MUCHINFO entry. That last row keeps its own INFOID and reuses INFO
		// for both pinyin columns. Sorting groups each person's rows together, and the two tagged
		// rows come before any entry whose INFOID is above -99999.
		String sql = "select  BOOKID as p1,PID as p2,INFOID as p3 ,INFO as p4,PINYIN,PINYINUPPER from ( "
				+ "select BOOKID,PID,-100000 as INFOID,NAME as INFO,PINYIN,PINYINUPPER FROM PERSON where CORPID=? and BOOKID=-1 union all "
				+ "select BOOKID,PID,-99999 as INFOID, (USERID || '') as INFO,PINYIN,PINYINUPPER from PERSON where CORPID= ? and BOOKID=-1 union all "
				+ "select BOOKID,PID,INFOID,INFO,INFO as PINYIN,INFO as PINYINUPPER from MUCHINFO where CORPID=? and BTNTYPE = 1 and BOOKID=-1 "
				+ ") as a order by BOOKID,PID,INFOID";
		// The same corpid is bound three times, once for each union branch.
		Cursor cursor = super.execSql(sql, new String[] { corpid, corpid, corpid });
		while (cursor.moveToNext()) {
			PersonInfo pi = new PersonInfo();
			pi.setP1(cursor.getInt(0));
			pi.setP2(cursor.getInt(1));
			pi.setP3(cursor.getInt(2));
			pi.setP4(cursor.getString(3));
			pi.setPinyin(cursor.getString(4));
			pi.setPinyinupper(cursor.getString(5));
			datas.add(pi);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Finds persons with a non-empty BTNTYPE 1 phone by name, by pinyin initials, by the phone for
	 * numeric input, or by any other MUCHINFO entry containing the input. Null or empty input
	 * returns an empty list without querying.
	 */
	public List<ContactP> searchContactList(String input) {
		if(input==null||"".equals(input)){
			ArrayList<ContactP> datas = new ArrayList<ContactP>();
			return datas;
		}

		List<Object> params = new ArrayList<Object>();
		char[] carr = input.toCharArray();
		// The m1 join supplies TEL, and the where clause drops persons without one, so a person
		// with several such phones comes back once per phone. m2.PID is non-null only when a
		// non-phone entry contains the input.
		String sql = "select p.PID,p.NAME,p.USERID,m1.INFO as TEL ,p.PINYIN,p.ISMSPERSON"
				+ " from PERSON p  left join MUCHINFO m1 on p.CORPID = m1.CORPID and p.BOOKID = m1.BOOKID and p.PID = m1.PID"
				+ " and m1.BTNTYPE=1 "
				+ " left join MUCHINFO m2 on p.CORPID = m2.CORPID and p.BOOKID = m2.BOOKID and p.PID = m2.PID and m2.BTNTYPE<>1 and m2.INFO like '%'||?||'%'"
				+ " where  TEL is not null and TEL <>'' and (";
		// Phone matching is added only for input of three or more characters that
		// StringUtil.isNumeric accepts.
		if(input.length()>=3 && StringUtil.isNumeric(input)){
			sql+=" TEL like '%'||?||'%' or  ";
			params.add(input);
		}
		sql+=" p.NAME like '%'||?||'%'  or p.PINYIN like '%'";
		params.add(input);
		// Example: for input "zs" the condition becomes PINYIN like '%' || ' Z' || '%' || ' S' ||
		// '%'. Each character, uppercased and preceded by a space, must then appear in that order.
		for (int i = 0; i < carr.length; i++) {
			sql+="||?||'%'";
			params.add(" " + String.valueOf(carr[i]).toUpperCase());
		}
		sql+=" or m2.PID is not null";
		// the m2 join placeholder comes first in the statement
		params.add(0, input);
		sql+=" )";

		// Example: for "1234" the parameters are [input for m2, input for TEL, input for NAME, "
		// 1", " 2", " 3", " 4"], matching the placeholders from left to right.
		Cursor cursor = super.execSql(sql, params.toArray());

		ArrayList<ContactP> datas = new ArrayList<ContactP>();
		while (cursor.moveToNext()) {
			ContactP p = new ContactP();
			p.setPid(cursor.getString(0));
			p.setName(cursor.getString(1));
			p.setUserid(cursor.getString(2));
			p.setTel(cursor.getString(3));
			p.setPinyin(cursor.getString(4));
			// An ISMSPERSON value above zero sets the MeiShi contact flag.
			p.setMeiShiContact(cursor.getInt(5)>0);
			datas.add(p);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Joins each name row (INFOID -100000) of the contact table to the same PID's USERID row
	 * (-99999) and to its rows with INFOID -1, -6 or -7 as TEL. Results are sorted by name, rows
	 * without TEL are dropped, and a PID appears once per matching phone.
	 */
	public ArrayList<ContactP> getContactListInnerLine() {
		// Parsing the stored corp id throws NumberFormatException if it is not numeric. Every
		// returned contact gets this corpid, not a value from the query.
		int corpid = Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId());
		String sql = "select a.PID,a.INFO as NAME,b.INFO as USERID,c.INFO as TEL,a.PINYIN "
				+ " from contact a "
				+ " left join contact b on a.PID = b.PID and b.INFOID=-99999"
				+ " left join contact c on a.PID = c.PID and c.INFOID in (-1,-6,-7) "
				+ " where a.INFOID=-100000 and TEL is not null and TEL <>'' order by a.INFO";
		Cursor cursor = super.execSql(sql);
		ArrayList<ContactP> datas = new ArrayList<ContactP>();
		while (cursor.moveToNext()) {
			ContactP p = new ContactP();
			p.setCorpid(corpid);
			p.setPid(cursor.getString(0));
			p.setName(cursor.getString(1));
			p.setUserid(cursor.getString(2));
			p.setTel(cursor.getString(3));
			p.setPinyin(cursor.getString(4));
			datas.add(p);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Works like the inner-line query, except TEL comes from any row whose INFOID is none of -1,
	 * -6, -7, -100000 or -99999.
	 */
	public ArrayList<ContactP> getContactListOuterLine() {
		int corpid = Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId());
		String sql = "select a.PID,a.INFO as NAME,b.INFO as USERID,c.INFO as TEL,a.PINYIN "
				+ " from contact a "
				+ " left join contact b on a.PID = b.PID and b.INFOID=-99999"
				+ " left join contact c on a.PID = c.PID and c.INFOID not in (-1,-6,-7) and c.INFOID not in (-100000,-99999) "
				+ " where a.INFOID=-100000 and TEL is not null and TEL <>'' order by a.INFO";
		Cursor cursor = super.execSql(sql);
		ArrayList<ContactP> datas = new ArrayList<ContactP>();
		while (cursor.moveToNext()) {
			ContactP p = new ContactP();
			p.setCorpid(corpid);
			p.setPid(cursor.getString(0));
			p.setName(cursor.getString(1));
			p.setUserid(cursor.getString(2));
			p.setTel(cursor.getString(3));
			p.setPinyin(cursor.getString(4));
			datas.add(p);
		}
		cursor.close();
		return datas;
	}
	/**
	 * Returns the first MUCHINFO row whose INFO equals the given text, searching all corps and
	 * books, or null when none matches.
	 */
	public Contact getContactByTel(String info) {
		String sql = "select pid,infoid,info from MuchInfo where  info=?";
		Cursor cursor = super.execSql(sql, new String[] { String.valueOf(info) });
		Contact c = null;
		if (cursor.moveToFirst()) {
			c = new Contact();
			c.setPid(cursor.getInt(0));
			c.setInfoid(cursor.getInt(1));
			c.setInfo(cursor.getString(2));
		}
		cursor.close();
		return c;
	}
	/**
	 * Returns the first non-zero USERID for this pid as text, or null. The Contact only holds the
	 * value.
	 */
	public String getUseridByPid(String pid) {
		String sql = "select USERID from Person where USERID is not null and USERID <>0 and  pid=?";
		Cursor cursor = super.execSql(sql, new String[] { String.valueOf(pid) });
		Contact c = null;
		if (cursor.moveToFirst()) {
			c = new Contact();
			c.setInfo(cursor.getString(0));
		}
		cursor.close();
		return c!=null?c.getInfo():null ;
	}
	/**
	 * Collects every non-null, non-zero USERID and also skips values that read back as empty
	 * strings.
	 */
	public List<String> listUserid() {
		List<String> datas = new ArrayList<String>();
		String sql = "select USERID from Person where  USERID is not null and USERID <>0";
		Cursor cursor = super.execSql(sql);
		while (cursor.moveToNext()) {
			String userid = cursor.getString(0);
			if(userid!=null && !"".equals(userid))
				datas.add(userid);
		}
		cursor.close();
		return datas;
	}
	/**
	 * The pid goes straight into the SQL as a number. Returns an empty string, not null, when no
	 * person matches.
	 */
	public String getNameByPid(int pid) {
		String sql = "select NAME from Person where PID=" + pid;
		String name = "";
		Cursor c = super.execSql(sql);
		if (c.moveToFirst()) {
			name = c.getString(0);
		}
		c.close();
		return name;
	}
	/**
	 * Returns the first non-empty INFO with INFOID -3 for this PID, or null when there is none.
	 */
	public String getFjhByPid(int pid) {
		String sql = "select INFO from Muchinfo where INFO is not null and INFO <>'' and INFOID = -3 and PID=" + pid;
		String fjh = null;
		Cursor c = super.execSql(sql);
		if (c.moveToFirst()) {
			fjh = c.getString(0);
		}
		c.close();
		return fjh;
	}
	/**
	 * Unlike the String overload, a stored text "null" is also returned as null.
	 */
	public String getUseridByPid(int pid) {
		String sql = "select USERID from Person where USERID is not null and USERID <>0 and  pid=" + pid;
		String userid = null;
		Cursor c = super.execSql(sql);
		if (c.moveToFirst()) {
			userid = c.getString(0);
			if ("null".equals(userid)) {
				userid = null;
			}
		}
		c.close();
		return userid;
	}
	/**
	 * A null userid is bound through String.valueOf as the text "null". Returns the first matching
	 * PID, or null.
	 */
	public String getPidByUserid(String userid) {
		String sql = "select PID from Person where Userid=?";
		String pid = null;
		Cursor c = super.execSql(sql, new String[] { String.valueOf(userid) });
		if (c.moveToFirst()) {
			pid = c.getString(0);
		}
		c.close();
		return pid;
	}
	/**
	 * Returns every BTNTYPE 1 INFO for this PID as strings in cursor order. The list is empty when
	 * there are none.
	 */
	public List getPhonesByPid(int pid) {
		List datas = new ArrayList();
		String sql = "select INFO from MuchInfo where PID=? and BTNTYPE=1";
		Cursor cursor = super.execSql(sql, new Object[] { String.valueOf(pid) });
		while (cursor.moveToNext()) {
			datas.add(cursor.getString(0));
		}
		cursor.close();
		return datas;
	}
	/**
	 * A search variant that also returns CORPID, BOOKID and DIRID. It matches the phone for any
	 * all-digit input, matches pinyin characters without a leading space, and does not search
	 * other MUCHINFO entries. Null or empty input returns an empty list.
	 */
	public List<ContactP> searchContactList2(String input) {
		if(input==null||"".equals(input)){
			ArrayList<ContactP> datas = new ArrayList<ContactP>();
			return datas;
		}

		List<Object> params = new ArrayList<Object>();
		char[] carr = input.toCharArray();
		String sql = "select p.PID,p.NAME,p.USERID,m1.INFO as TEL ,p.PINYIN,p.ISMSPERSON,p.CORPID,p.BOOKID,l.DIRID"
				+ " from PERSON p left join MUCHINFO m1 on p.CORPID = m1.CORPID and p.BOOKID = m1.BOOKID and p.PID = m1.PID"
				+ " and m1.BTNTYPE=1 "
				+ " left join PERSONLINK l on p.CORPID = l.CORPID and p.BOOKID = l.BOOKID and p.PID =l.PID "
				+ " where TEL is not null and TEL<>'' and (";
		if(input.length()>=1 && StringUtil.isNumeric(input)){
			sql+=" TEL like '%'||?||'%' or";
			params.add(input);
		}
		sql+=" p.NAME like '%'||?||'%' or p.PINYIN like '%'";
		params.add(input);
		for (int i = 0; i < carr.length; i++) {
			sql+="||?||'%'";
			// Example: "zs" gives PINYIN like '%Z%S%'.
			params.add(String.valueOf(carr[i]).toUpperCase());
		}

		sql+=")";

		Cursor cursor = super.execSql(sql, params.toArray());

		ArrayList<ContactP> datas = new ArrayList<ContactP>();
		while (cursor.moveToNext()) {
			ContactP p = new ContactP();
			p.setPid(cursor.getString(0));
			p.setName(cursor.getString(1));
			p.setUserid(cursor.getString(2));
			p.setTel(cursor.getString(3));
			p.setPinyin(cursor.getString(4));
			p.setMeiShiContact(cursor.getInt(5)>0);
			p.setCorpid(cursor.getInt(6));
			p.setBookid(cursor.getInt(7));
			p.setDirid(cursor.getInt(8));
			datas.add(p);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Searches only persons linked to a BOOKDIR entry whose IDINDEX starts with idIndex and whose
	 * DIRID is not 0. Other MUCHINFO entries are matched through a PID subquery instead of a join.
	 */
	public List<ContactP> searchContactListByDir(String input,String idIndex) {
		if(input==null||"".equals(input)){
			ArrayList<ContactP> datas = new ArrayList<ContactP>();
			return datas;
		}

		List<Object> params = new ArrayList<Object>();
		char[] carr = input.toCharArray();
		String sql = "select p.PID,p.NAME,p.USERID,m1.INFO as TEL ,p.PINYIN,p.ISMSPERSON from PERSON p "
				+ " left join MUCHINFO m1 on p.CORPID = m1.CORPID and p.BOOKID = m1.BOOKID and p.PID = m1.PID"
				+ " and m1.BTNTYPE=1  "
				+ " left join PERSONLINK l on p.CORPID = l.CORPID and p.BOOKID = l.BOOKID and p.PID =l.PID "
				+ "  "
				+ " left join BOOKDIR b on p.CORPID =b.CORPID and p.BOOKID = b.BOOKID  and b.DIRID = l.DIRID "
				+ " where "
				+ " TEL is not null and TEL <>'' and  "
				+" b.DIRID<>0 and b.IDINDEX like ?||'%' and ";
		// This value is added first because the IDINDEX placeholder comes before all the search
		// placeholders in the statement.
		params.add(String.valueOf(idIndex));
		sql+=" (";
		if(input.length()>=3 && StringUtil.isNumeric(input)){
			sql+=" TEL like '%'||?||'%' or  ";
			params.add(input);
		}
		sql+=" p.NAME like '%'||?||'%'  or p.PINYIN like '%'";
		params.add(input);
		for (int i = 0; i < carr.length; i++) {
			sql+="||?||'%'";
			params.add(" " + String.valueOf(carr[i]).toUpperCase());
		}
		// The subquery's placeholder is last in the statement. Example for "123": [idIndex, "123",
		// "123", " 1", " 2", " 3", "123"].
		sql+=" or p.PID in (select PID from MUCHINFO where BTNTYPE<>1 and INFO like '%'||?||'%')";
		params.add(input);
		sql+=" )";
		Cursor cursor = super.execSql(sql, params.toArray());
		ArrayList<ContactP> datas = new ArrayList<ContactP>();
		while (cursor.moveToNext()) {
			ContactP p = new ContactP();
			p.setPid(cursor.getString(0));
			p.setName(cursor.getString(1));
			p.setUserid(cursor.getString(2));
			p.setTel(cursor.getString(3));
			p.setPinyin(cursor.getString(4));
			p.setMeiShiContact(cursor.getInt(5)>0);
			datas.add(p);
		}
		cursor.close();
		return datas;
	}
	
}
