/*
 * Stores an address tree of directory and person rows in the NEW_ADDRESS_BEAN table and reads it
 * back as New_Address_Bean lists. Every query maps each cursor row into a bean with the same
 * column-by-name pattern. Children of a directory are found through the comma-separated ID_INDEX
 * path together with LEVEL and BOOKID filters. getSelectDatas builds beans from the PERSON,
 * PERSONLINK and MUCHINFO tables rather than from this table. The database is picked once, in the
 * constructor, from the logged-in corp and user.
 */
package com.ixrera.mtsm.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixrera.mts.mobile.db.SqliteHelper;
import com.ixrera.mts.mobile.persistence.dao.AbstractBaseDao;
import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class New_Address_BeanDao extends AbstractBaseDao<AD_GROUP> {

	/**
	 * Bound to the corp and user read at construction time, so a DAO created before a login change
	 * keeps using the earlier user's database.
	 */
	private SqliteHelper sqliteHelper;
	public New_Address_BeanDao() {
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		String corpid = mSpUtil.getCorpId();
		String userid = mSpUtil.getUserId();
		// One helper per corp/user pair, so each account gets its own store.
		this.sqliteHelper = SqliteHelper.getInstance(corpid, userid);
	}


	public void setData(List<New_Address_Bean> data){
		SQLiteDatabase db = this.sqliteHelper.getWriterHandler();
		// REPLACE drops any existing row that conflicts on a unique or primary key and inserts the
		// new one, so saving the same list twice does not fail.
		String sql = "replace into NEW_ADDRESS_BEAN(ID,SHOW_TYPE, A_ID, BOOKID,LEVEL,ID_INDEX,PARENT_ID,NAME,PHONENUM,CORPID) VALUES (?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement stat = db.compileStatement(sql);
		// One transaction for the whole batch makes all rows commit together and avoids a commit
		// per row; an empty list commits nothing.
		db.beginTransaction();
		for (int i = 0;i<data.size();i++){
			New_Address_Bean b = data.get(i);
			// A null ID is stored as SQL NULL, which deleteOtherData later treats as removable.
			if(b.getId() != null){
				stat.bindString(1,b.getId());
			}else{
				stat.bindNull(1);
			}
			// Every column is rebound on each pass, so no value from the previous bean carries
			// over on the reused statement.
			stat.bindLong(2, b.getShow_type());
			stat.bindLong(3, b.getA_id());
			stat.bindLong(4, b.getBookid());
			stat.bindLong(5, b.getLevel());
			// A null ID_INDEX or NAME is stored as an empty string rather than NULL.
			stat.bindString(6, b.getId_index()==null?"":b.getId_index());
			stat.bindLong(7, b.getParent_id());
			stat.bindString(8, b.getName()==null?"":b.getName());
			if(b.getPhoneNum() != null){
				stat.bindString(9, b.getPhoneNum());
			}else{
				stat.bindNull(9);
			}
			stat.bindLong(10, b.getCorpid());
			stat.executeInsert();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public List<New_Address_Bean> getDatas(){
		List<New_Address_Bean> datas = new ArrayList<New_Address_Bean>();
		// Reads the whole table, with no filter and no ordering.
		String sql = "select * from NEW_ADDRESS_BEAN";
		Cursor c = super.execSql(sql);
		while (c.moveToNext()) {
			New_Address_Bean b = new New_Address_Bean();
			b.setShow_type(c.getInt(c.getColumnIndex("SHOW_TYPE")));
			b.setA_id(c.getInt(c.getColumnIndex("A_ID")));
			b.setBookid(c.getInt(c.getColumnIndex("BOOKID")));
			b.setId_index(c.getString(c.getColumnIndex("ID_INDEX")));
			b.setParent_id(c.getInt(c.getColumnIndex("PARENT_ID")));
			b.setLevel(c.getInt(c.getColumnIndex("LEVEL")));
			b.setName(c.getString(c.getColumnIndex("NAME")));
			b.setPhoneNum(c.getString(c.getColumnIndex("PHONENUM")));
			b.setCorpid(c.getInt(c.getColumnIndex("CORPID")));
			datas.add(b);
		}
		c.close();
		return datas;
	}

	public List<New_Address_Bean> getFirstShowDatas(){
		List<New_Address_Bean> datas = new ArrayList<New_Address_Bean>();
		// LEVEL 1 rows are the top of the tree.
		String sql = "select * from NEW_ADDRESS_BEAN where LEVEL = 1";
		Cursor c = super.execSql(sql);
		while (c.moveToNext()) {
			New_Address_Bean b = new New_Address_Bean();
			b.setShow_type(c.getInt(c.getColumnIndex("SHOW_TYPE")));
			b.setA_id(c.getInt(c.getColumnIndex("A_ID")));
			b.setBookid(c.getInt(c.getColumnIndex("BOOKID")));
			b.setId_index(c.getString(c.getColumnIndex("ID_INDEX")));
			b.setParent_id(c.getInt(c.getColumnIndex("PARENT_ID")));
			b.setLevel(c.getInt(c.getColumnIndex("LEVEL")));
			b.setName(c.getString(c.getColumnIndex("NAME")));
			b.setPhoneNum(c.getString(c.getColumnIndex("PHONENUM")));
			b.setCorpid(c.getInt(c.getColumnIndex("CORPID")));
			datas.add(b);
		}
		c.close();
		return datas;
	}

	public List<New_Address_Bean> getFirstShowDatasForChose(){
		List<New_Address_Bean> datas = new ArrayList<New_Address_Bean>();
		// The same top-level rows as getFirstShowDatas, minus books -2 and 1.
		String sql = "select * from NEW_ADDRESS_BEAN where LEVEL = 1 and BOOKID NOT IN ( -2, 1 )";
		Cursor c = super.execSql(sql);
		while (c.moveToNext()) {
			New_Address_Bean b = new New_Address_Bean();
			b.setShow_type(c.getInt(c.getColumnIndex("SHOW_TYPE")));
			b.setA_id(c.getInt(c.getColumnIndex("A_ID")));
			b.setBookid(c.getInt(c.getColumnIndex("BOOKID")));
			b.setId_index(c.getString(c.getColumnIndex("ID_INDEX")));
			b.setParent_id(c.getInt(c.getColumnIndex("PARENT_ID")));
			b.setLevel(c.getInt(c.getColumnIndex("LEVEL")));
			b.setName(c.getString(c.getColumnIndex("NAME")));
			b.setPhoneNum(c.getString(c.getColumnIndex("PHONENUM")));
			b.setCorpid(c.getInt(c.getColumnIndex("CORPID")));
			datas.add(b);
		}
		c.close();
		return datas;
	}

	public List<New_Address_Bean> getFirstShowDatasForChoseByPid(String pid){

		List<New_Address_Bean> datas=new ArrayList<New_Address_Bean>();
		List<New_Address_Bean> result=new ArrayList<New_Address_Bean>();
		// First pass: the SHOW_TYPE 1 rows whose A_ID is pid, outside books -2 and 1.
		String sql = "select * from NEW_ADDRESS_BEAN where A_ID =? and BOOKID NOT IN ( -2, 1 ) and SHOW_TYPE =1";
		Cursor c = super.execSql(sql, new String[]{pid});
		while (c.moveToNext()) {
			New_Address_Bean b = new New_Address_Bean();
			b.setShow_type(c.getInt(c.getColumnIndex("SHOW_TYPE")));
			b.setA_id(c.getInt(c.getColumnIndex("A_ID")));
			b.setBookid(c.getInt(c.getColumnIndex("BOOKID")));
			b.setId_index(c.getString(c.getColumnIndex("ID_INDEX")));
			b.setParent_id(c.getInt(c.getColumnIndex("PARENT_ID")));
			b.setLevel(c.getInt(c.getColumnIndex("LEVEL")));
			b.setName(c.getString(c.getColumnIndex("NAME")));
			b.setPhoneNum(c.getString(c.getColumnIndex("PHONENUM")));
			b.setCorpid(c.getInt(c.getColumnIndex("CORPID")));
			datas.add(b);
		}
		c.close();
		// Second pass, for each first-pass row: SHOW_TYPE 0 rows in the same book whose A_ID
		// equals that row's PARENT_ID. For example, a match with PARENT_ID 7 and BOOKID 3 yields
		// the rows with A_ID 7, BOOKID 3. Only these rows are returned, and two matches with the
		// same parent add that parent twice.
		for (int i = 0; i < datas.size(); i++) {
			// Each pass reassigns c, and each pass closes its own cursor before the next one.
			String sql2 = "select * from NEW_ADDRESS_BEAN where A_ID =? and BOOKID = ?and SHOW_TYPE =0";
			c = super.execSql(sql2, new String[]{String.valueOf(datas.get(i).getParent_id()), String.valueOf(datas.get(i).getBookid())});
			while (c.moveToNext()) {
				New_Address_Bean b = new New_Address_Bean();
				b.setShow_type(c.getInt(c.getColumnIndex("SHOW_TYPE")));
				b.setA_id(c.getInt(c.getColumnIndex("A_ID")));
				b.setBookid(c.getInt(c.getColumnIndex("BOOKID")));
				b.setId_index(c.getString(c.getColumnIndex("ID_INDEX")));
				b.setParent_id(c.getInt(c.getColumnIndex("PARENT_ID")));
				b.setLevel(c.getInt(c.getColumnIndex("LEVEL")));
				b.setName(c.getString(c.getColumnIndex("NAME")));
				b.setPhoneNum(c.getString(c.getColumnIndex("PHONENUM")));
				b.setCorpid(c.getInt(c.getColumnIndex("CORPID")));
				result.add(b);
			}
			c.close();
		}
		if(c!=null) {
			c.close();
		}
		return result;
	}

	/**
	 * 只显示部门的选择
	 */
	public List<New_Address_Bean> getFirstShowDatasForChoseOnlyDepartmeny(){
		List<New_Address_Bean> datas = new ArrayList<New_Address_Bean>();
		// Top-level rows of SHOW_TYPE 0 only, outside books -2 and 1.
		String sql = "select * from NEW_ADDRESS_BEAN where LEVEL = 1 and BOOKID NOT IN ( -2, 1 ) and SHOW_TYPE = 0";
		Cursor c = super.execSql(sql);
		while (c.moveToNext()) {
			New_Address_Bean b = new New_Address_Bean();
			b.setShow_type(c.getInt(c.getColumnIndex("SHOW_TYPE")));
			b.setA_id(c.getInt(c.getColumnIndex("A_ID")));
			b.setBookid(c.getInt(c.getColumnIndex("BOOKID")));
			b.setId_index(c.getString(c.getColumnIndex("ID_INDEX")));
			b.setParent_id(c.getInt(c.getColumnIndex("PARENT_ID")));
			b.setLevel(c.getInt(c.getColumnIndex("LEVEL")));
			b.setName(c.getString(c.getColumnIndex("NAME")));
			b.setPhoneNum(c.getString(c.getColumnIndex("PHONENUM")));
			b.setCorpid(c.getInt(c.getColumnIndex("CORPID")));
			datas.add(b);
		}
		c.close();
		return datas;
	}
	public void deleteData(){
		// Clears every row of every corp and book.
		String sql = "delete from NEW_ADDRESS_BEAN ";
		sqliteHelper.getWriterHandler().execSQL(sql);
	}

	public void deleteOtherData(){
		// AND binds tighter than OR, so four separate cases are deleted: BOOKID -2 or 1; BOOKID -1
		// with A_ID -10; BOOKID -1 with PARENT_ID -10; and any row with no ID.
		String sql = "delete from NEW_ADDRESS_BEAN where BOOKID IN (-2,1) OR BOOKID ='-1' AND A_ID ='-10'  OR BOOKID ='-1' AND PARENT_ID ='-10' OR ID IS NULL ";
		sqliteHelper.getWriterHandler().execSQL(sql);
	}

	public List<New_Address_Bean> getDataByDirid(int dirid,int currentlevel,int bookid){
		List<New_Address_Bean> datas = new ArrayList<New_Address_Bean>();
		// The commas around dirid make dirid 5 match ",1,5,9," but not ",15,", so a path only
		// matches if it carries commas at both ends. IS NOT, unlike !=, keeps rows whose A_ID is
		// NULL and drops the directory itself. With dirid 5, currentlevel 2 and bookid 3, only
		// LEVEL 3 rows of book 3 come back.
		String sql = "select * from NEW_ADDRESS_BEAN where ID_INDEX LIKE '%,"+String.valueOf(dirid)+",%' and A_ID  IS NOT "+String.valueOf(dirid)+" and  LEVEL = "+String.valueOf(currentlevel+1)+" and BOOKID = "+String.valueOf(bookid);
		Cursor c = super.execSql(sql);
		while (c.moveToNext()) {
			New_Address_Bean b = new New_Address_Bean();
			b.setShow_type(c.getInt(c.getColumnIndex("SHOW_TYPE")));
			b.setA_id(c.getInt(c.getColumnIndex("A_ID")));
			b.setBookid(c.getInt(c.getColumnIndex("BOOKID")));
			b.setId_index(c.getString(c.getColumnIndex("ID_INDEX")));
			b.setParent_id(c.getInt(c.getColumnIndex("PARENT_ID")));
			b.setLevel(c.getInt(c.getColumnIndex("LEVEL")));
			b.setName(c.getString(c.getColumnIndex("NAME")));
			b.setPhoneNum(c.getString(c.getColumnIndex("PHONENUM")));
			b.setCorpid(c.getInt(c.getColumnIndex("CORPID")));
			datas.add(b);
		}
		c.close();
		return datas;
	}
	/**
	 * 获取该目录下一级的数据，bookid为-1时排除A_ID为-10的项
	 */
	public List<New_Address_Bean> getDataByDiridWithoutGroup(int dirid,int currentlevel,int bookid){
		List<New_Address_Bean> datas = new ArrayList<New_Address_Bean>();
		String sql;
		// Only book -1 gets the extra A_ID -10 exclusion; other books run the same query as
		// getDataByDirid.
		if(-1 == bookid){
			sql = "select * from NEW_ADDRESS_BEAN where ID_INDEX LIKE '%,"+String.valueOf(dirid)+",%' and A_ID  IS NOT "+String.valueOf(dirid)+" and  LEVEL = "+String.valueOf(currentlevel+1)+" and BOOKID = "+String.valueOf(bookid) + " and A_ID IS NOT -10";
		} else {
			sql = "select * from NEW_ADDRESS_BEAN where ID_INDEX LIKE '%,"+String.valueOf(dirid)+",%' and A_ID  IS NOT "+String.valueOf(dirid)+" and  LEVEL = "+String.valueOf(currentlevel+1)+" and BOOKID = "+String.valueOf(bookid);
		}

		Cursor c = super.execSql(sql);
		while (c.moveToNext()) {
			New_Address_Bean b = new New_Address_Bean();
			b.setShow_type(c.getInt(c.getColumnIndex("SHOW_TYPE")));
			b.setA_id(c.getInt(c.getColumnIndex("A_ID")));
			b.setBookid(c.getInt(c.getColumnIndex("BOOKID")));
			b.setId_index(c.getString(c.getColumnIndex("ID_INDEX")));
			b.setParent_id(c.getInt(c.getColumnIndex("PARENT_ID")));
			b.setLevel(c.getInt(c.getColumnIndex("LEVEL")));
			b.setName(c.getString(c.getColumnIndex("NAME")));
			b.setPhoneNum(c.getString(c.getColumnIndex("PHONENUM")));
			b.setCorpid(c.getInt(c.getColumnIndex("CORPID")));
			datas.add(b);
		}
		c.close();
		return datas;
	}
	public List<New_Address_Bean> getDataByDirid(int dirid,int currentlevel,int bookid,int showType){
		List<New_Address_Bean> datas = new ArrayList<New_Address_Bean>();
		// Same child lookup as the three-argument getDataByDirid, further limited to one
		// SHOW_TYPE.
		String sql = "select * from NEW_ADDRESS_BEAN where ID_INDEX LIKE '%,"+String.valueOf(dirid)+",%' and A_ID  IS NOT "+String.valueOf(dirid)+" and  LEVEL = "+String.valueOf(currentlevel+1)+" and BOOKID = "+String.valueOf(bookid)+" and SHOW_TYPE = "+String.valueOf(showType);
		Cursor c = super.execSql(sql);
		while (c.moveToNext()) {
			New_Address_Bean b = new New_Address_Bean();
			b.setShow_type(c.getInt(c.getColumnIndex("SHOW_TYPE")));
			b.setA_id(c.getInt(c.getColumnIndex("A_ID")));
			b.setBookid(c.getInt(c.getColumnIndex("BOOKID")));
			b.setId_index(c.getString(c.getColumnIndex("ID_INDEX")));
			b.setParent_id(c.getInt(c.getColumnIndex("PARENT_ID")));
			b.setLevel(c.getInt(c.getColumnIndex("LEVEL")));
			b.setName(c.getString(c.getColumnIndex("NAME")));
			b.setPhoneNum(c.getString(c.getColumnIndex("PHONENUM")));
			b.setCorpid(c.getInt(c.getColumnIndex("CORPID")));
			datas.add(b);
		}
		c.close();
		return datas;
	}
	public List<New_Address_Bean> getChoseData(int dirid,int bookid){
		List<New_Address_Bean> datas = new ArrayList<New_Address_Bean>();
		// No LEVEL filter, so every row whose path contains dirid comes back, at any depth below
		// it.
		String sql = "select * from NEW_ADDRESS_BEAN where ID_INDEX LIKE '%,"+String.valueOf(dirid)+",%' and A_ID  IS NOT "+String.valueOf(dirid)+" and BOOKID = "+String.valueOf(bookid);
		Cursor c = super.execSql(sql);
		while (c.moveToNext()) {
			New_Address_Bean b = new New_Address_Bean();
			b.setShow_type(c.getInt(c.getColumnIndex("SHOW_TYPE")));
			b.setA_id(c.getInt(c.getColumnIndex("A_ID")));
			b.setBookid(c.getInt(c.getColumnIndex("BOOKID")));
			b.setId_index(c.getString(c.getColumnIndex("ID_INDEX")));
			b.setParent_id(c.getInt(c.getColumnIndex("PARENT_ID")));
			b.setLevel(c.getInt(c.getColumnIndex("LEVEL")));
			b.setName(c.getString(c.getColumnIndex("NAME")));
			b.setPhoneNum(c.getString(c.getColumnIndex("PHONENUM")));
			b.setCorpid(c.getInt(c.getColumnIndex("CORPID")));
			datas.add(b);
		}
		c.close();
		return datas;
	}
	public ArrayList<New_Address_Bean> getSelectDatas(ArrayList<String> pids){
		ArrayList<New_Address_Bean> datas = new ArrayList<New_Address_Bean>();//返回结果
		Cursor cursor = null;
		String sql;  //查询字符串
		// An empty pids list runs no query and returns an empty list.
		for (int i = 0; i < pids.size(); i++) { //遍历时把pid更新进去
			String corpid = MtsmApplication.getSharePreferenceUtil().getCorpId();  //获取当前登陆的企业CorpId
			// Column positions matter: 1 is BOOKID, 2 PID, 3 NAME, 5 the MUCHINFO INFO with INFOID
			// -3, and 7 the PERSONLINK DIRID. A person linked to several directories yields one
			// bean per link.
			sql = "select p.CORPID,p.BOOKID,p.PID,p.NAME,p.CORPID,m.INFO,p.USERID,l.DIRID,p.PINYIN,p.ISMSPERSON from PERSON p "
					+" left join PERSONLINK l on p.CORPID = l.CORPID and p.BOOKID = l.BOOKID and p.PID = l.PID "
					+" left join MUCHINFO m on m.INFOID=-3 and  p.CORPID = m.CORPID and p.BOOKID = m.BOOKID and p.PID = m.PID "
					+" where  p.CORPID=? and p.PID=? ";

			cursor = super.execSql(sql, new Object[]{corpid, pids.get(i)});//执行查询操作
			while (cursor.moveToNext()) {
				New_Address_Bean p = new New_Address_Bean();
				// Beans built here are always marked as show type 1.
				p.setShow_type(1);
				p.setA_id(cursor.getInt(2)); //PID
				p.setBookid(cursor.getInt(1)); //BOOKID
				p.setParent_id(cursor.getInt(7)); //DIRID
				p.setName(cursor.getString(3));
				// parseInt throws NumberFormatException if the stored corp id is not numeric.
				p.setCorpid(Integer.parseInt(corpid));
				// INFO is null when the person has no INFOID -3 row, because of the left join.
				p.setPhoneNum(cursor.getString(5));
				datas.add(p);
			}
			cursor.close();
		}
		if (cursor != null) {
			cursor.close();
		}
		return datas;
	}
	public void delData(int corpid,int show_type,String dels){
		// Prefix delete: dels "12" removes IDs "12", "123" and so on, and any % or _ inside dels
		// also acts as a LIKE wildcard.
		String sql = "delete from NEW_ADDRESS_BEAN where CORPID="+corpid+" and SHOW_TYPE="
				+show_type+" and ID LIKE ?";
		super.execSql(sql, new Object[]{dels + "%"});
	}
}
