/*
 * Reads and deletes address-book people stored in the PERSON table and maps cursor rows onto
 * Person, PersonInfo, New_Address_Bean and ContactP objects, with every query going through
 * execSql inherited from AbstractBaseDao. Many queries left-join PERSONLINK for a person's
 * directory, MUCHINFO for contact values picked by BTNTYPE or INFOID, and BOOKDIR for the
 * directory's IDINDEX string. Several list methods split people by comparing PID with the
 * consumer_id_increment integer resource. When nothing matches, single-value lookups return null,
 * an empty string, an empty object or "-1", depending on the method, so callers must check each
 * one's own sentinel. getNamebyPhoneNum chains MuchInfoDao, this class and PhoneContactsDao.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.contacts.PhoneContactsDao;
import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mts.mobile.persistence.model.PersonInfo;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.ContactP;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * Holds no state of its own, so each method runs its own query and builds fresh result objects.
 */
public class PersonDao extends AbstractBaseDao<Person> {
	
	/**
	 * 获取指定的PERSON
	 * @param corpid
	 * @param bookid
	 * @param pid
	 * @return
	 */
	public Person getPerson(int corpid,int bookid,int pid){
		// PID is selected but not read, because the arguments already give corpid, bookid and pid.
		// Only NAME and USERID come from the row, and null is returned when no row matches all
		// three keys.
		String sql = "select PID,NAME,USERID from PERSON where CORPID=? and BOOKID=? and PID=?";
		Cursor cursor = super.execSql(sql, new String[]{String.valueOf(corpid),String.valueOf(bookid),String.valueOf(pid)});
		if(cursor.moveToFirst()){
			Person person = new Person();
			person.setCorpid(corpid);
			person.setBookid(bookid);
			person.setPid(pid);
			person.setName(cursor.getString(1));
			person.setUserid(cursor.getInt(2));
			cursor.close();
			return person;
		}
		return null;
	}
	
	public Person getPerson(int pid){
		// Looks a person up by PID alone, so if several PERSON rows share the PID, only the first
		// row the cursor returns is used.
		String sql = "select CORPID,BOOKID,NAME,USERID from PERSON where PID=?";
		Cursor cursor = super.execSql(sql, new String[]{String.valueOf(pid)});
		if(cursor.moveToFirst()){
			Person person = new Person();
			person.setCorpid(cursor.getInt(0));
			person.setBookid(cursor.getInt(1));
			person.setPid(pid);
			person.setName(cursor.getString(2));
			person.setUserid(cursor.getInt(3));
			cursor.close();
			return person;
		}
		return null;
	}
	
	/**
	 * 根据PID查找出联系人名称
	 * @param pid
	 * @return
	 */
	public String getPersonNameByPid(String pid){
		// A null or empty PID gives an empty string without touching the database. A PID with no
		// matching row also gives an empty string, never null.
		if(pid == null || pid.isEmpty()){
			return "";
		}
		String sql = "select NAME from PERSON where PID=?";
		Cursor cursor = super.execSql(sql, new String[]{pid});
		String name = "";
		if(cursor.moveToFirst()){
			name = cursor.getString(0);
			cursor.close();
			return name;
		}
		return name;
	}
	
	/**
	 * 根据PID查找出联系人所在的companyID
	 * @param pid
	 * @return
	 */
	public String getCORPIDNameByPid(String pid){
		// Despite the method name, the value returned is CORPID read as a string, and NAME is not
		// used. Unlike getPersonNameByPid, a miss returns null rather than an empty string.
		String sql = "select CORPID,NAME from PERSON where PID=?";
		Cursor cursor = super.execSql(sql, new String[]{pid});
		String name = "";
		if(cursor.moveToFirst()){
			name = cursor.getString(0);
			cursor.close();
			return name;
		}
		return null;
	}
	
	public String getSendPersonList(){
		// Only people with a PID below consumer_id_increment and a positive USERID are listed.
		String sql = "select USERID from PERSON where PID < ? and userid > 0 ";
		Cursor cursor = super.execSql(sql, new Object[]{UIUtils.getInteger(R.integer.consumer_id_increment)});
		String string = "";
		// Builds a comma-terminated list, skipping the user id "8003". For example, rows 12, 8003
		// and 15 give "12,15,". No rows give an empty string.
		while(cursor.moveToNext()){
			final String userid = cursor.getString(0);
			if(!"8003".equals(userid)){
				string += userid+",";
			}
		}
		cursor.close();
		return string;
		
	}
	
	public List<PersonInfo> listPersonInfo(int corpid,int bookid,int dirid,int ismsperson){
		// The subquery t counts each person's BTNTYPE=1 MUCHINFO rows, and m joins only when that
		// count is below 2. A person with exactly one such row gets its INFO. A person with three
		// gets INFOCNT 3, INFO null and still a single row. People with no BTNTYPE=1 row are
		// dropped by the INFOCNT conditions.
		String sql = "select p.CORPID,p.BOOKID,p.PID,p.NAME,t.INFOCNT,m.INFO,p.USERID,l.DIRID,p.PINYIN,p.ISMSPERSON from PERSON p " +
				" left join PERSONLINK l on p.CORPID = l.CORPID and p.BOOKID = l.BOOKID and p.PID = l.PID " +
				" left join (select CORPID,BOOKID,PID,COUNT(INFOID) as INFOCNT from MUCHINFO where BTNTYPE=1 group by CORPID,BOOKID,PID ) t on p.CORPID = t.CORPID and p.BOOKID = t.BOOKID and p.PID = t.PID"+
				" left join MUCHINFO m on m.BTNTYPE=1 and  p.CORPID = m.CORPID and p.BOOKID = m.BOOKID and p.PID = m.PID and t.INFOCNT<2" +
				" where t.INFOCNT is not null and t.INFOCNT <>0 and p.CORPID=? and p.BOOKID=? and l.DIRID=? and p.PID ";
		// The PID comparison is appended as text. With ismsperson 0 the list keeps PIDs above
		// consumer_id_increment, and with any other value it keeps PIDs below it, so a PID equal
		// to the increment is never listed.
		if(ismsperson == 0){
			sql += ">"+UIUtils.getInteger(R.integer.consumer_id_increment);
		}else{
			sql += "<"+UIUtils.getInteger(R.integer.consumer_id_increment);
		}
		sql += " order by p.PID ASC";
		// Because l.DIRID must equal the argument, people without a PERSONLINK row in that
		// directory are excluded even though the join is a left join.
		Cursor cursor = super.execSql(sql, new Object[]{String.valueOf(corpid),String.valueOf(bookid),String.valueOf(dirid)});
		List<PersonInfo> datas = new ArrayList<PersonInfo>();
		while(cursor.moveToNext()){
			PersonInfo pi = new PersonInfo();
			pi.setCorpid(cursor.getInt(0));
			pi.setBookid(cursor.getInt(1));
			pi.setPid(cursor.getInt(2));
			pi.setName(cursor.getString(3));
			pi.setInfocnt(cursor.getInt(4));
			pi.setInfo(cursor.getString(5));
			pi.setUserid(cursor.getInt(6));
			pi.setDirid(cursor.getInt(7));
			pi.setPinyin(cursor.getString(8));
			// ISMSPERSON maps to true only when it equals 1. Any other value, including SQL null
			// (read as 0), gives false.
			pi.setMsPerson(cursor.getInt(9) == 1);
			datas.add(pi);
		}
		cursor.close();
		return datas;
		
		
	}
	
	public List<PersonInfo> listNewPersonInfo(int corpid,int bookid,int dirid,int ismsperson){
		// Column 4 repeats CORPID and is never read, and infocnt is fixed at 1, so columns 5 to 9
		// sit at the same positions as in listPersonInfo. INFO comes from the MUCHINFO row with
		// INFOID -3 and is null when that row is absent.
		String sql = "select p.CORPID,p.BOOKID,p.PID,p.NAME,p.CORPID,m.INFO,p.USERID,l.DIRID,p.PINYIN,p.ISMSPERSON from PERSON p " +
				" left join PERSONLINK l on p.CORPID = l.CORPID and p.BOOKID = l.BOOKID and p.PID = l.PID " +
				" left join MUCHINFO m on m.INFOID=-3 and  p.CORPID = m.CORPID and p.BOOKID = m.BOOKID and p.PID = m.PID " +
				" where "+" p.CORPID=? and p.BOOKID=? and l.DIRID=? and p.PID ";
		if(ismsperson == 0){
			sql += ">"+UIUtils.getInteger(R.integer.consumer_id_increment);
		}else{
			sql += "<"+UIUtils.getInteger(R.integer.consumer_id_increment);
		}
		// Newest PIDs come first here, whereas listPersonInfo sorts ascending.
		sql += " order by p.PID DESC";
		Cursor cursor = super.execSql(sql, new Object[]{String.valueOf(corpid),String.valueOf(bookid),String.valueOf(dirid)});
		List<PersonInfo> datas = new ArrayList<PersonInfo>();
		while(cursor.moveToNext()){
			PersonInfo pi = new PersonInfo();
			pi.setCorpid(cursor.getInt(0));
			pi.setBookid(cursor.getInt(1));
			pi.setPid(cursor.getInt(2));
			pi.setName(cursor.getString(3));
			pi.setInfocnt(1);
			pi.setInfo(cursor.getString(5));
			pi.setUserid(cursor.getInt(6));
			pi.setDirid(cursor.getInt(7));
			pi.setPinyin(cursor.getString(8));
			pi.setMsPerson(cursor.getInt(9) == 1);
			datas.add(pi);
		}
		cursor.close();
		return datas;
	}
	
	/**
	 * 根据房间类型获取房间列表
	 * @param corpid
	 * @param bookid
	 * @param dirid
	 * @param ismsperson
     * @return
     */
	public List<PersonInfo> listHotelRommByRoomType(int corpid,int bookid,int dirid,int ismsperson, String roomType){
		// Joins MUCHINFO twice: u is the INFOID -2 row, which must equal roomType, and m is the
		// INFOID -3 row that supplies INFO. A person with no INFOID -2 row never matches, because
		// u.INFO is then null.
		String sql = "select p.CORPID,p.BOOKID,p.PID,p.NAME,p.CORPID,m.INFO,p.USERID,l.DIRID,p.PINYIN,p.ISMSPERSON from PERSON p " +
				" left join PERSONLINK l on p.CORPID = l.CORPID and p.BOOKID = l.BOOKID and p.PID = l.PID " +
				" left join MUCHINFO u on u.INFOID=-2 and p.CORPID = u.CORPID and p.BOOKID = u.BOOKID and p.PID = u.PID " +
				" left join MUCHINFO m on m.INFOID=-3 and p.CORPID = m.CORPID and p.BOOKID = m.BOOKID and p.PID = m.PID " +
				" where "+" p.CORPID=? and p.BOOKID=? and l.DIRID=? and u.INFO =? and p.PID  ";
		if(ismsperson == 0){
			sql += ">"+UIUtils.getInteger(R.integer.consumer_id_increment);
		}else{
			sql += "<"+UIUtils.getInteger(R.integer.consumer_id_increment);
		}
		sql += " order by p.PID DESC";
		// roomType is bound as the fourth parameter, after corpid, bookid and dirid, matching the
		// order of the placeholders.
		Cursor cursor = super.execSql(sql, new Object[]{String.valueOf(corpid),String.valueOf(bookid),String.valueOf(dirid), roomType});

		List<PersonInfo> datas = new ArrayList<PersonInfo>();
		while(cursor.moveToNext()){
			PersonInfo pi = new PersonInfo();
			{
				pi.setCorpid(cursor.getInt(0));
				pi.setBookid(cursor.getInt(1));
				pi.setPid(cursor.getInt(2));
				pi.setName(cursor.getString(3));
				pi.setInfocnt(1);
				pi.setInfo(cursor.getString(5));
				pi.setUserid(cursor.getInt(6));
				pi.setDirid(cursor.getInt(7));
				pi.setPinyin(cursor.getString(8));
				pi.setMsPerson(cursor.getInt(9) == 1);
				datas.add(pi);
			}
		}
		cursor.close();
		return datas;
	}
	
	public List<PersonInfo> listNewPersonInfoInMeeting(int corpid,int bookid,int dirid,int ismsperson){
		// m joins every BTNTYPE=1 row without the count filter, so a person with two such rows
		// appears twice, once for each INFO value.
		String sql = "select p.CORPID,p.BOOKID,p.PID,p.NAME,p.CORPID,m.INFO,p.USERID,l.DIRID,p.PINYIN,p.ISMSPERSON from PERSON p " +
				" left join PERSONLINK l on p.CORPID = l.CORPID and p.BOOKID = l.BOOKID and p.PID = l.PID " +
				" left join MUCHINFO m on m.BTNTYPE=1 and  p.CORPID = m.CORPID and p.BOOKID = m.BOOKID and p.PID = m.PID "
				+ " where "+" p.CORPID=? and p.BOOKID=? and l.DIRID=? and p.PID ";
		if(ismsperson == 0){
			sql += ">"+UIUtils.getInteger(R.integer.consumer_id_increment);
		}else{
			sql += "<"+UIUtils.getInteger(R.integer.consumer_id_increment);
		}
		sql += " order by p.PID DESC";
		Cursor cursor = super.execSql(sql, new Object[]{String.valueOf(corpid),String.valueOf(bookid),String.valueOf(dirid)});
		List<PersonInfo> datas = new ArrayList<PersonInfo>();
		while(cursor.moveToNext()){
			PersonInfo pi = new PersonInfo();
			pi.setCorpid(cursor.getInt(0));
			pi.setBookid(cursor.getInt(1));
			pi.setPid(cursor.getInt(2));
			pi.setName(cursor.getString(3));
			pi.setInfocnt(1);
			pi.setInfo(cursor.getString(5));
			pi.setUserid(cursor.getInt(6));
			pi.setDirid(cursor.getInt(7));
			pi.setPinyin(cursor.getString(8));
			pi.setMsPerson(cursor.getInt(9) == 1);
			datas.add(pi);
		}
		cursor.close();
		return datas;
	}

	public PersonInfo getPersonInfo(int pid){
		// Returns the first row for the PID, or null when there is none. If the person is linked
		// to several directories, which DIRID is kept depends on the row order SQLite returns.
		String sql = "select p.CORPID,p.BOOKID,p.PID,p.NAME,p.CORPID,m.INFO,p.USERID,l.DIRID,p.PINYIN,p.ISMSPERSON from PERSON p " +
				" left join PERSONLINK l on p.CORPID = l.CORPID and p.BOOKID = l.BOOKID and p.PID = l.PID " +
				" left join MUCHINFO m on m.INFOID=-3 and  p.CORPID = m.CORPID and p.BOOKID = m.BOOKID and p.PID = m.PID " +
				" where "+" p.PID=?  ";
		sql += " order by p.PID DESC";
		Cursor cursor = super.execSql(sql, new Object[]{String.valueOf(pid)});
		PersonInfo pi = new PersonInfo();
		if (cursor.moveToFirst()){
			pi.setCorpid(cursor.getInt(0));
			pi.setBookid(cursor.getInt(1));
			pi.setPid(cursor.getInt(2));
			pi.setName(cursor.getString(3));
			pi.setInfocnt(1);
			pi.setInfo(cursor.getString(5));
			pi.setUserid(cursor.getInt(6));
			pi.setDirid(cursor.getInt(7));
			pi.setPinyin(cursor.getString(8));
			pi.setMsPerson(cursor.getInt(9) == 1);
			cursor.close();
		} else {
			cursor.close();
			pi = null;
		}
		return pi;
	}

	/**
	 * 选择联系人用到的查询
	 * @param dirid
	 * @param bookid
	 * @return
	 */
	public List<New_Address_Bean> getChoseData(int dirid,int bookid, int ismsperson){
		// dirid is placed into the LIKE pattern, so a person matches when its directory's IDINDEX
		// contains ",dirid,". For example, dirid 5 matches ",1,5,". People whose directory has no
		// BOOKDIR row are dropped, because a null IDINDEX fails LIKE.
		String sql = "select p.CORPID,p.BOOKID,p.PID,p.NAME,p.CORPID,m.INFO,p.USERID,l.DIRID,p.PINYIN,p.ISMSPERSON,b.IDINDEX from PERSON p " +
				" left join PERSONLINK l on p.CORPID = l.CORPID and p.BOOKID = l.BOOKID and p.PID = l.PID " +
				" left join MUCHINFO m on m.INFOID=-3 and  p.CORPID = m.CORPID and p.BOOKID = m.BOOKID and p.PID = m.PID " +
				" left join BOOKDIR b on l.DIRID = b.DIRID and p.BOOKID = b.BOOKID  " +
				" where b.IDINDEX LIKE '%," + dirid +",%'  and p.BOOKID =? and "+"p.PID ";
		if(ismsperson == 0){
			sql += ">"+UIUtils.getInteger(R.integer.consumer_id_increment);
		}else{
			sql += "<"+UIUtils.getInteger(R.integer.consumer_id_increment);
		}
		sql += " order by p.PID ASC";
		Cursor cursor = super.execSql(sql, new Object[]{String.valueOf(bookid)});
		List<New_Address_Bean> datas = new ArrayList<New_Address_Bean>();
		while(cursor.moveToNext()){
			New_Address_Bean bean = new New_Address_Bean();
			// show_type 1 marks the bean as a person entry. a_id carries the PID and parent_id
			// carries the linked DIRID.
			bean.setShow_type(1);
			bean.setCorpid(cursor.getInt(0));
			bean.setBookid(cursor.getInt(1));
			bean.setA_id(cursor.getInt(2));
			bean.setName(cursor.getString(3));
			bean.setPhoneNum(cursor.getString(5));
			bean.setParent_id(cursor.getInt(7));
			bean.setId_index(cursor.getString(10));
			String index = bean.getId_index();
			// Level is the number of comma-separated pieces minus one. String.split keeps a
			// leading empty piece but drops trailing ones, so ",1,5," splits into "", "1", "5" and
			// gives level 2.
			if(index != null){
				String indexs[] = index.split(",");
				bean.setLevel(indexs.length-1);
			}
			datas.add(bean);
			
			
		
			
		}
		cursor.close();
		return datas;

	}
	
	public List<PersonInfo> listPersonInfo(int corpid,int bookid){
		// Same counting join as the directory variant, but without PERSONLINK, so each qualifying
		// person appears once for the whole book. Column positions shift: PINYIN is column 7 and
		// ISMSPERSON is column 8.
		String sql = "select p.CORPID,p.BOOKID,p.PID,p.NAME,t.INFOCNT,m.INFO,p.USERID,p.PINYIN,p.ISMSPERSON from PERSON p" +
				" left join (select CORPID,BOOKID,PID,COUNT(INFOID) as INFOCNT from MUCHINFO where BTNTYPE=1 group by CORPID,BOOKID,PID ) t on p.CORPID = t.CORPID and p.BOOKID = t.BOOKID and p.PID = t.PID"+
				" left join MUCHINFO m on m.BTNTYPE=1 and  p.CORPID = m.CORPID and p.BOOKID = m.BOOKID and p.PID = m.PID and t.INFOCNT<2" +
				" where t.INFOCNT is not null and t.INFOCNT <>0 and p.CORPID=? and p.BOOKID=? ";
		// Only for this one corpid, the list is narrowed to people whose ISMSPERSON is 1.
		if (corpid == 991000399) {
			sql += " and p.ISMSPERSON=1"; // 短消息人员
		}
		sql += " order by p.PINYIN";
		Cursor cursor = super.execSql(sql, new Object[]{String.valueOf(corpid),String.valueOf(bookid)});
		List<PersonInfo> datas = new ArrayList<PersonInfo>();
		while(cursor.moveToNext()){
			PersonInfo pi = new PersonInfo();
			pi.setCorpid(cursor.getInt(0));
			pi.setBookid(cursor.getInt(1));
			pi.setPid(cursor.getInt(2));
			pi.setName(cursor.getString(3));
			pi.setInfocnt(cursor.getInt(4));
			pi.setInfo(cursor.getString(5));
			pi.setUserid(cursor.getInt(6));
			// With no directory joined, dirid is always set to 1.
			pi.setDirid(1);
			pi.setPinyin(cursor.getString(7));
			pi.setMsPerson(cursor.getInt(8) == 1);
			
			datas.add(pi);
		}
		cursor.close();
		return datas;
	}
	
	
	/**
	 * 根据CORPID 清除该公司的所有通讯录信息
	 * @param corpid 
	 */
	public void clearCorpDatas(int corpid) {
		// Removes only PERSON rows for the company. PERSONLINK and MUCHINFO rows are not touched
		// by this method.
		String sql = "delete from PERSON where CORPID = " + corpid;
		super.execSql(sql, new Object[]{});
		
	}
	
	public List<Person> listDirPersons(int corpid,int bookid,int dirid){
		// The WHERE clause filters on PERSONLINK columns, so only people linked to the given
		// directory are returned, ordered by PID.
		String sql = "select p.CORPID,p.BOOKID,p.PID,p.NAME,p.USERID,l.DIRID,p.PINYIN from PERSON p " +
				" left join PERSONLINK l on p.CORPID = l.CORPID and p.BOOKID = l.BOOKID and p.PID = l.PID " +
				" where l.CORPID = ? and l.BOOKID=? and l.DIRID=? order by p.PID";
		Cursor cursor = super.execSql(sql, new Object[]{String.valueOf(corpid),String.valueOf(bookid),String.valueOf(dirid)});
		List<Person> persons = new ArrayList<Person>();
		while(cursor.moveToNext()){
			Person p = new Person();
			p.setCorpid(cursor.getInt(0));
			p.setBookid(cursor.getInt(1));
			p.setPid(cursor.getInt(2));
			p.setName(cursor.getString(3));
			p.setUserid(cursor.getInt(4));
			p.setDirid(cursor.getInt(5));
			p.setPinyin(cursor.getString(6));
			persons.add(p);
		}
		cursor.close();
		return persons;
	}
	public List<ContactP> listDirPersonsContact(int corpid,int bookid,int dirid){
		// i.BTNTYPE=1 in the WHERE clause means people without such a MUCHINFO row are skipped. A
		// person with several such rows gives one ContactP per row, each with that row's INFO as
		// the phone.
		String sql = "select p.CORPID,p.BOOKID,p.PID,p.NAME,p.USERID,l.DIRID,p.PINYIN,i.INFO from PERSON p " +
				" left join PERSONLINK l on p.CORPID = l.CORPID and p.BOOKID = l.BOOKID and p.PID = l.PID " +
				" left join MUCHINFO i on p.CORPID = i.CORPID and p.BOOKID = i.BOOKID and p.PID = i.PID " +
				" where l.CORPID = ? and l.BOOKID=? and l.DIRID=? and i.BTNTYPE=1 order by p.PID";
		Cursor cursor = super.execSql(sql, new Object[]{String.valueOf(corpid),String.valueOf(bookid),String.valueOf(dirid)});
		List<ContactP> persons = new ArrayList<ContactP>();
		while(cursor.moveToNext()){
			ContactP p = new ContactP();
			p.setCorpid(cursor.getInt(0));
			p.setBookid(cursor.getInt(1));
			// ContactP stores PID and USERID as strings, so those columns are read with getString.
			p.setPid(cursor.getString(2));
			p.setName(cursor.getString(3));
			p.setUserid(cursor.getString(4));
			p.setDirid(cursor.getInt(5));
			p.setPinyin(cursor.getString(6));
			p.setTel(cursor.getString(7));
			persons.add(p);
		}
		cursor.close();
		return persons;
	}
	
	public List<ContactP> listDirPersonsContact2(int corpid,int bookid){
		// Covers the whole book without PERSONLINK, sorts by PINYIN and sets dirid to 1 for every
		// contact.
		String sql = "select p.CORPID,p.BOOKID,p.PID,p.NAME,p.USERID,p.PINYIN,i.INFO from PERSON p " +
				" left join MUCHINFO i on p.CORPID = i.CORPID and p.BOOKID = i.BOOKID and p.PID = i.PID " +
				" where p.CORPID = ? and p.BOOKID=? and i.BTNTYPE=1 order by p.PINYIN";
		Cursor cursor = super.execSql(sql, new Object[]{String.valueOf(corpid),String.valueOf(bookid)});
		List<ContactP> persons = new ArrayList<ContactP>();
		while(cursor.moveToNext()){
			ContactP p = new ContactP();
			p.setCorpid(cursor.getInt(0));
			p.setBookid(cursor.getInt(1));
			p.setPid(cursor.getString(2));
			p.setName(cursor.getString(3));
			p.setUserid(cursor.getString(4));
			p.setDirid(1);
			p.setPinyin(cursor.getString(5));
			p.setTel(cursor.getString(6));
			persons.add(p);
		}
		cursor.close();
		return persons;
	}
	
	/**
	 * 删除多个人员通讯录名单
	 * @param corpid
	 * @param dels
	 */
	public void delPersonList(int corpid,String dels){
		// Each comma-separated id is trimmed and bound to its own placeholder. For example, "3,
		// 7,9" gives "ID in (?,?,?)" with arguments "3", "7", "9". An empty dels string still
		// yields one placeholder bound to "".
		String[] ids = dels.split(",");
		Object[] args = new Object[ids.length];
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			args[i] = ids[i].trim();
		}
		// Rows are matched on the ID column inside the company, and corpid is concatenated into
		// the SQL text as a number.
		String sql = "delete from PERSON where CORPID="+corpid+" and ID in ("+placeholders+")";
		System.out.println(sql);
		super.execSql(sql, args);
	}

	/**
	 * 删除人员通讯录名单
	 * @param pid
	 */
	public void delPerson(String pid) {
		String sql = "delete from PERSON where PID=?";
		System.out.println(sql);
		// Deletes every PERSON row with this PID, whatever its company or book.
		super.execSql(sql, new Object[]{pid});
	};

	/**
	 * 根据PID获得人员信息
	 * @param pID
	 * @return
	 */
	public Person getPersonByPID(String pID) {
		String sql = "select USERID,CORPID,NAME,BOOKID from PERSON where PID=?";
		Cursor cursor = super.execSql(sql, new String[]{pID});
		// A missing row returns an empty Person, not null, so callers cannot tell a miss by a null
		// check.
		Person person = new Person();
		if(cursor.moveToFirst()){
			person.setUserid(cursor.getInt(0));
			person.setCorpid(cursor.getInt(1));
			person.setName(cursor.getString(2));
			person.setBookid(cursor.getInt(3));
			// Integer.valueOf throws NumberFormatException for a non-numeric pID, but this line is
			// reached only when a row was found.
			person.setPid(Integer.valueOf(pID));
			cursor.close();
		}
		
		return person;
	}
	
	public Person getPersonByUserID(String userID) {
		// The phone number comes from the INFOID -3 MUCHINFO row and is null when that row is
		// missing. BOOKID is not read, so the returned Person leaves it unset.
		String sql = "select p.USERID,p.CORPID,p.NAME,m.INFO,p.PID from PERSON p left join MUCHINFO m on p.CORPID = m.CORPID and p.BOOKID = m.BOOKID" +
				" and p.PID = m.PID and m.INFOID= -3 where p.USERID=?";
		Cursor cursor = super.execSql(sql, new String[]{userID});
		Person person = new Person();
		if(cursor.moveToFirst()){
			person.setUserid(cursor.getInt(0));
			person.setCorpid(cursor.getInt(1));
			person.setName(cursor.getString(2));
			person.setPhonenum(cursor.getString(3));
			person.setPid(cursor.getInt(4));
			cursor.close();
		}
		return person;
	}

	/**
	 * 根据USERID获得PID
	 * @param userID
     * @return
     */
	public String getPIDByUser(String userID) {
		// The first matching PID is returned, and "-1" signals that no person has this user id.
		String sql = "select PID from PERSON where userID =?";
		Cursor cursor = super.execSql(sql, new String[]{userID});
		if(cursor.moveToFirst()){
			String pid = cursor.getString(0);
			cursor.close();
			return pid;
		}
		
		return "-1";
	}

	/**
	 * 根据PID获得BOOKID
	 * @param PID
	 * @return
	 */
	public String getBookidByPID(String PID) {
		// Like getPIDByUser, a miss returns the string "-1" rather than null.
		String sql = "select BOOKID from PERSON where PID =?";
		Cursor cursor = super.execSql(sql, new String[]{PID});
		if(cursor.moveToFirst()){
			String bookId = cursor.getString(0);
			cursor.close();
			return bookId;
		}
		
		return "-1";
	}

	/**
	 * 根据PID获得USERID
	 * @param PID
	 * @return
	 */
	public String getUserIDByPID(String PID) {
		// USERID is returned as text, and "-1" means no PERSON row has this PID.
		String sql = "select USERID from PERSON where PID=?";
		Cursor cursor = super.execSql(sql, new String[]{PID});
		if(cursor.moveToFirst()){
			String userId = cursor.getString(0);
			cursor.close();
			return userId;
		}
		
		return "-1";
	}

	/**
	 * 根据电话号码查询名字
	 * @param num
	 * @return
	 */
	public String getNamebyPhoneNum(String num) {
		// First maps the number to a PID through MuchInfoDao. Only when that gives null or an
		// empty string are the phone's system contacts searched.
		MuchInfoDao muchInfoDao = new MuchInfoDao();
		String pidByNumber = muchInfoDao.getPidByNumber(num);
		String result = null;  // 结果
		if(pidByNumber == null || pidByNumber.isEmpty()) {
			// 查找不到联系人 去系统的联系人的表格中查找
			result = PhoneContactsDao.getContactNameByPhoneNumber(UIUtils.getContext(), num);
		} else {
			result = getPersonNameByPid(pidByNumber); // 该方法会自动检测是否有匹配的数据
		}
		// A null result falls back to the number itself. A PID found in MUCHINFO without a PERSON
		// row yields an empty string, which is returned instead of the number.
		return result == null ? num : result;
	}

	/**
	 * 获取person的bean(this)
	 * @param corpID
	 * @param bookID
	 * @param pID
     * @return
     */
	public New_Address_Bean getPersonBean(String corpID ,String bookID,String pID){

		// The three string keys are bound as parameters, and the row supplies the name, the INFOID
		// -3 value as the phone number, the linked DIRID and that directory's IDINDEX.
		String sql = "select p.NAME,m.INFO,l.DIRID,b.IDINDEX from PERSON p" +
				" left join PERSONLINK l on p.CORPID = l.CORPID and p.BOOKID = l.BOOKID and p.PID = l.PID" +
				" left join MUCHINFO m on m.INFOID=-3 and  p.CORPID = m.CORPID and p.BOOKID = m.BOOKID and p.PID = m.PID" +
				" left join BOOKDIR b on l.DIRID = b.DIRID and p.BOOKID = b.BOOKID" +
				" where p.CORPID=? and p.BOOKID=? and p.PID=?";

		Cursor cursor = super.execSql(sql, new Object[]{corpID,bookID,pID});
		New_Address_Bean bean = null;
		if(cursor.moveToFirst()){
			//name, phoneNum = tel , parent_id, id_index
			try{
				// The bean is created before the parsing steps, so a non-numeric corpID, bookID or
				// pID throws, is caught, and the method returns null. The cursor is still closed
				// afterwards.
				bean=new New_Address_Bean();
				bean.setShow_type(1);
				bean.setCorpid(Integer.parseInt(corpID));
				bean.setBookid(Integer.parseInt(bookID));
				bean.setA_id(Integer.parseInt(pID));
				bean.setName(cursor.getString(0));
				bean.setPhoneNum(cursor.getString(1));
				bean.setParent_id(cursor.getInt(2));
				bean.setId_index(cursor.getString(3));
				String index = bean.getId_index();
				if(index != null){
					String indexs[] = index.split(",");
					bean.setLevel(indexs.length-1);
				}
			}catch (Exception e){
				bean = null;
			}

		}
		cursor.close();
		return bean;
	}

	/**
	 * 根据corpID 和 PID 获取this bean
	 * @param corpID
	 * @param pID
     * @return
     */
	public New_Address_Bean getPersonBean(String corpID ,String pID){

		// Works like the three-key version but without a book filter, so BOOKID is read from the
		// row. If the person exists in several books, the first row decides.
		String sql = "select p.NAME,m.INFO,l.DIRID,b.IDINDEX,p.BOOKID from PERSON p" +
				" left join PERSONLINK l on p.CORPID = l.CORPID and p.BOOKID = l.BOOKID and p.PID = l.PID" +
				" left join MUCHINFO m on m.INFOID=-3 and  p.CORPID = m.CORPID and p.BOOKID = m.BOOKID and p.PID = m.PID" +
				" left join BOOKDIR b on l.DIRID = b.DIRID and p.BOOKID = b.BOOKID" +
				" where p.CORPID=? " +" and p.PID=?";

		Cursor cursor = super.execSql(sql, new Object[]{corpID,pID});
		New_Address_Bean bean = null;
		if(cursor.moveToFirst()){
			//name, phoneNum = tel , parent_id, id_index
			try{
				bean=new New_Address_Bean();
				bean.setShow_type(1);
				bean.setCorpid(Integer.parseInt(corpID));
				bean.setBookid(cursor.getInt(4));
				bean.setA_id(Integer.parseInt(pID));
				bean.setName(cursor.getString(0));
				bean.setPhoneNum(cursor.getString(1));
				bean.setParent_id(cursor.getInt(2));
				bean.setId_index(cursor.getString(3));
				String index = bean.getId_index();
				if(index != null){
					String indexs[] = index.split(",");
					bean.setLevel(indexs.length-1);
				}
			}catch (Exception e){
				bean = null;
			}

		}
		cursor.close();
		return bean;
	}

	/**
	 * 获取酒店服务员的子号
	 * @return
	 */
	public ArrayList<String> getHotelServiceSubNum() {
		ArrayList<String> data = new ArrayList<>();
		String sql = "select p.NAME,m.INFO from MUCHINFO m" +
				" left join PERSON p on p.CORPID = m.CORPID and p.BOOKID = m.BOOKID and p.PID = m.PID" +
				" where p.CORPID=? and m.BOOKID=?  and m.INFOID=? order by m.INFO";

		// The company comes from the shared preferences held by MtsmApplication, while BOOKID and
		// INFOID are fixed strings bound as parameters.
		String corpId = MtsmApplication.getSharePreferenceUtil().getCorpId();
		String bookID = "-6";	// 酒店服务中心
		String infoID = "-1";	// 子号
		Cursor cursor = super.execSql(sql, new String[]{corpId, bookID, infoID});
		// Only INFO, the second column, is collected, and the order follows the text sort on
		// m.INFO. NAME is selected but not used.
		while(cursor.moveToNext()) {
			data.add(cursor.getString(1));
		}

		cursor.close();
		return data;
	}
}
