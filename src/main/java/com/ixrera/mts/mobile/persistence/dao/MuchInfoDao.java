/*
 * Reads and deletes MUCHINFO rows, each an info value for a person (PID) within a corp and book,
 * often joined with ADINFOTYPE for the type name and button type. Every query goes through the
 * inherited execSql with String arguments, walks the returned Cursor, copies columns by position
 * into MuchInfo objects and closes the cursor before returning. The single-value lookups return an
 * empty string instead of null when nothing matches.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.MuchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Table-specific queries on top of AbstractBaseDao; it holds no state of its own.
 */
public class MuchInfoDao extends AbstractBaseDao<MuchInfo>{

	public MuchInfoDao() {
		super();
	}
	
	public void clearCorpDatas(int corpid){
		// Deletes every MUCHINFO row of the corp, across all books and persons.
		String sql="delete from MUCHINFO where CORPID = "+corpid;
		this.execSql(sql, new Object[]{});
	}
	
	/**
	 * Removes all rows of one person in every corp and book, with pid bound as a parameter.
	 */
	public void clearPersonDatas(String pid){
		String sql="delete from MUCHINFO where PID =?";
		this.execSql(sql, new Object[]{pid});
	}
	
	/**
	 * dels is pasted into the IN list as text, so callers pass ids already joined by commas, for
	 * example "3,5,8"; the statement is printed to standard output before it runs.
	 */
	public void delMuchInfoList(int corpid,String dels){
		String sql="delete from MUCHINFO where CORPID="+corpid+" and ID in ("+dels+")";
		System.out.println(sql);
		this.execSql(sql, new Object[]{});
	}
	
	/**
	 * Inner join, so rows whose INFOID has no ADINFOTYPE entry, or whose INFO is empty, are
	 * dropped; column indexes 0 to 4 follow the select list.
	 */
	public List<MuchInfo> listMuchInfoByPid(int corpid,int bookid,int pid){
		String sql="select  m.PID,m.INFOID,t.NAME,m.INFO,m.BTNTYPE from MUCHINFO m " +
				" join ADINFOTYPE t on m.CORPID = t.CORPID and m.INFOID = t.INFOID " +
				" where m.CORPID=? and m.BOOKID=? and m.PID = ? and m.INFO <> ''";
		Cursor cursor=this.execSql(sql, new String[]{String.valueOf(corpid),String.valueOf(bookid),String.valueOf(pid)});
		List<MuchInfo> infos=new ArrayList<MuchInfo>();
		while(cursor.moveToNext()){
			MuchInfo info=new MuchInfo();
			info.setPid(cursor.getInt(0));
			info.setInfoid(cursor.getInt(1));
			info.setInfotypename(cursor.getString(2));
			info.setInfo(cursor.getString(3));
			info.setBtntype(cursor.getInt(4));
			infos.add(info);
		}
		cursor.close();
		return infos;
	}
	
	/**
	 * Starts from ADINFOTYPE and keeps the MUCHINFO filters in the ON clause, so every BTNTYPE=1
	 * type of the corp appears even when the person has no value, with INFO then null.
	 */
	public List listMuchInfo(int corpid,int bookid,int pid){
		String sql="select b.CORPID,b.BOOKID,b.PID,a.INFOID,b.INFO,a.BTNTYPE,a.NAME  from ADINFOTYPE a "
				+ "left join MUCHINFO b on a.CORPID = b.CORPID and a.INFOID = b.INFOID and "
				+ " b.CORPID = ? and b.BOOKID=? and b.PID=? "
				+ " where  a.BTNTYPE=1 and a.CORPID=? order by b.INFOID ";
		// corpid is bound twice: once for the join condition and once for the WHERE filter on the
		// type table.
		Cursor cur=this.execSql(sql, new String[]{String.valueOf(corpid),String.valueOf(bookid),String.valueOf(pid),String.valueOf(corpid)});
		List datas=new ArrayList();
		while(cur.moveToNext()){
			MuchInfo mInfo=new MuchInfo();
			// Keys come from the arguments, not the row, so types the person has not filled in
			// still come back with corp, book and pid set.
			mInfo.setCorpid(corpid);
			mInfo.setBookid(bookid);
			mInfo.setPid(pid);
			mInfo.setInfoid(cur.getInt(3));
			mInfo.setInfo(cur.getString(4));
			mInfo.setBtntype(cur.getInt(5));
			mInfo.setInfotypename(cur.getString(6));
			datas.add(mInfo);
		}
		cur.close();
		return datas;
	}
	
	/**
	 * Starts from MUCHINFO, so only values the person actually has are returned; the type name and
	 * button type come from a matching ADINFOTYPE row in the same book.
	 */
	public List listPersonMuchInfo(int corpid,int bookid,int pid){
		String sql="select b.CORPID,b.BOOKID,b.PID,a.INFOID,b.INFO,a.BTNTYPE,a.NAME  from MUCHINFO b "
				+ "left join ADINFOTYPE a on a.CORPID = b.CORPID and a.INFOID = b.INFOID and  a.BOOKID =b.BOOKID "
				+ " where b.CORPID=? and b.PID=? and b.BOOKID =? order by b.INFOID ";
		// The order of the bound values is corpid, pid, bookid, matching the WHERE clause rather
		// than the method signature.
		Cursor cur=this.execSql(sql, new String[]{String.valueOf(corpid),String.valueOf(pid),String.valueOf(bookid)});
		List datas=new ArrayList();
		while(cur.moveToNext()){
			MuchInfo mInfo=new MuchInfo();
			mInfo.setCorpid(corpid);
			mInfo.setBookid(bookid);
			mInfo.setPid(pid);
			mInfo.setInfoid(cur.getInt(3));
			mInfo.setInfo(cur.getString(4));
			mInfo.setBtntype(cur.getInt(5));
			mInfo.setInfotypename(cur.getString(6));
			datas.add(mInfo);
		}
		cur.close();
		return datas;
	}
	
	public List listMuchInfoNotSub(int corpid,int bookid,int pid){
		String sql="select b.CORPID,b.BOOKID,b.PID,a.INFOID,b.INFO,a.BTNTYPE,a.NAME  from ADINFOTYPE a "
				+ "left join MUCHINFO b on a.CORPID = b.CORPID and a.INFOID = b.INFOID and "
				+" b.CORPID = ? and b.BOOKID=? and b.PID=? "
				+ " where  a.BTNTYPE=1 and a.INFOID not in (-1,-6,-7) and b.INFO is not null and b.INFO<>'' and a.BOOKID=? order by b.INFOID ";
		// bookid is bound twice, for MUCHINFO in the join and for ADINFOTYPE.BOOKID in the WHERE
		// clause.
		Cursor cur=this.execSql(sql, new String[]{String.valueOf(corpid),String.valueOf(bookid),String.valueOf(pid),String.valueOf(bookid)});
		List datas=new ArrayList();
		while(cur.moveToNext()){
			MuchInfo mInfo=new MuchInfo();
			mInfo.setCorpid(corpid);
			mInfo.setBookid(bookid);
			mInfo.setPid(pid);
			mInfo.setInfoid(cur.getInt(3));
			mInfo.setInfo(cur.getString(4));
			mInfo.setBtntype(cur.getInt(5));
			mInfo.setInfotypename(cur.getString(6));
			datas.add(mInfo);
		}
		cur.close();
		return datas;
	}
	
	/**
	 * Like listMuchInfoNotSub2 but with no button type or INFOID filter, so it returns every
	 * non-empty value of the person.
	 */
	public List<MuchInfo> listMuchInfo2(int corpid,int bookid,int pid){
		String sql="select b.CORPID,b.BOOKID,b.PID,a.INFOID,b.INFO,a.BTNTYPE,a.NAME  from ADINFOTYPE a "
				+ "left join MUCHINFO b on a.CORPID = b.CORPID and a.INFOID = b.INFOID and "
				+ " b.CORPID = ? and b.BOOKID=? and b.PID=? "
				+ " where   b.INFO is not null and b.INFO<>'' order by b.INFOID ";
		Cursor cur=this.execSql(sql, new String[]{String.valueOf(corpid),String.valueOf(bookid),String.valueOf(pid)});
		List<MuchInfo> datas=new ArrayList<MuchInfo>();
		while(cur.moveToNext()){
			MuchInfo mInfo=new MuchInfo();
			mInfo.setCorpid(corpid);
			mInfo.setBookid(bookid);
			mInfo.setPid(pid);
			mInfo.setInfoid(cur.getInt(3));
			mInfo.setInfo(cur.getString(4));
			mInfo.setBtntype(cur.getInt(5));
			mInfo.setInfotypename(cur.getString(6));
			datas.add(mInfo);
		}
		cur.close();
		return datas;
	}
	
	/**
	 * Same as listMuchInfoNotSub without the ADINFOTYPE.BOOKID filter, so it takes three bound
	 * values instead of four.
	 */
	public List listMuchInfoNotSub2(int corpid,int bookid,int pid){
		String sql="select b.CORPID,b.BOOKID,b.PID,a.INFOID,b.INFO,a.BTNTYPE,a.NAME  from ADINFOTYPE a "
				+ "left join MUCHINFO b on a.CORPID = b.CORPID and a.INFOID = b.INFOID and "
				+" b.CORPID = ? and b.BOOKID=? and b.PID=? "
				+ " where  a.BTNTYPE=1 and a.INFOID not in (-1,-6,-7) and b.INFO is not null and b.INFO<>'' order by b.INFOID ";
		Cursor cur=this.execSql(sql, new String[]{String.valueOf(corpid),String.valueOf(bookid),String.valueOf(pid)});
		List datas=new ArrayList();
		while(cur.moveToNext()){
			MuchInfo mInfo=new MuchInfo();
			mInfo.setCorpid(corpid);
			mInfo.setBookid(bookid);
			mInfo.setPid(pid);
			mInfo.setInfoid(cur.getInt(3));
			mInfo.setInfo(cur.getString(4));
			mInfo.setBtntype(cur.getInt(5));
			mInfo.setInfotypename(cur.getString(6));
			datas.add(mInfo);
		}
		cur.close();
		return datas;
	}
	
	/**
	 * Returns null when no row matches; BTNTYPE is read from MUCHINFO here, not from the type
	 * table.
	 */
	public MuchInfo getMuchInfo(int corpid,int bookid,int pid,int infoid){
		String sql="select a.CORPID,b.BOOKID,b.PID,a.INFOID,b.INFO,b.BTNTYPE,a.NAME from ADINFOTYPE a "
				+ "left join  MUCHINFO b on a.CORPID = b.CORPID and a.INFOID = b.INFOID "
				+ "where b.CORPId=? and b.BOOKID=? and b.PID=? and b.INFOID=?";
		Cursor cur = this.execSql(sql,new String[]{String.valueOf(corpid),String.valueOf(bookid),String.valueOf(pid),String.valueOf(infoid)});
		MuchInfo mInfo=null;
		// Only the first row is used if several match.
		if(cur.moveToNext()){
			mInfo=new MuchInfo();
			mInfo.setCorpid(corpid);
			mInfo.setBookid(bookid);
			mInfo.setPid(pid);
			mInfo.setInfoid(infoid);
			mInfo.setInfo(cur.getString(4));
			mInfo.setBtntype(cur.getInt(5));
			mInfo.setInfotypename(cur.getString(6));
		}
		cur.close();
		return mInfo;
	}
	/**
	 * Not limited to a corp, book or person, so it collects the values of all rows with that
	 * button type.
	 */
	public ArrayList<String> getInfoByBtnType(String btnType){
		ArrayList<String> data = new ArrayList<String>();
		String sql = "select INFO from MUCHINFO where BTNTYPE=?";
		Cursor cur = this.execSql(sql, new String[]{btnType});
		while(cur.moveToNext()){
			data.add(cur.getString(0));
		}
		cur.close();
		return data;
	}
	/**
	 * 根据pid查询手机号码
	 * @param pid
	 * @return number
	 */
	public String getNumberByPid(String pid){
		// Without a corp or book filter, a person with several matching rows yields whichever one
		// the query returns first.
		String sql = "select INFO from MUCHINFO where PID=? and INFOID=-3";
		Cursor cur = this.execSql(sql, new String[]{String.valueOf(pid)});
		// Gives back an empty string when there is no match.
		String pidNumber=cur.moveToFirst()? cur.getString(0) : "";
		cur.close();
		return pidNumber;
	}
	/**
	 * 根据号码查询pid
	 * @param num
	 * @return
	 */
	public String getPidByNumber(String num){
		// Matches num against INFO of any info type, not only INFOID -3.
		String sql = "select PID from MUCHINFO where INFO=?";
		Cursor cur = this.execSql(sql, new String[]{num});
		String pid=cur.moveToFirst()? cur.getString(0) : "";
		cur.close();
		return pid;
	}
	/**
	 * 根据号码查询注册用户的pid
	 * @param num
	 * @return
	 */
	public String getRegistPidByNumber(String num){
		// Same lookup as getPidByNumber, limited to rows with BOOKID 0.
		String sql = "select PID from MUCHINFO where INFO=? and BOOKID=0";
		Cursor cur = this.execSql(sql, new String[]{num});
		String pid=cur.moveToFirst()? cur.getString(0) : "";
		cur.close();
		return pid;
	}
	
	public String getMuchInfoByPid(int corpid, int bookid, int pid) {
		String sql="select b.INFO from MUCHINFO b "
				+ " where b.CORPId=? and b.BOOKID=? and b.PID=? and b.BTNTYPE=1 and b.INFOID=? ";
		// INFOID is bound as the fixed string "-3"; the query also requires BTNTYPE=1 on the
		// MUCHINFO row.
		Cursor cur = this.execSql(sql,new String[]{String.valueOf(corpid),String.valueOf(bookid),String.valueOf(pid),"-3"});
		String phoone =cur.moveToFirst()? cur.getString(0) : "";
		cur.close();
		return phoone;
	}
}
