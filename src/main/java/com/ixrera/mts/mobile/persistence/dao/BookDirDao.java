/*
 * Reads and edits the BOOKDIR directory tree, together with the PERSONLINK table that ties a PID
 * to directories. A directory is addressed by CORPID, BOOKID and DIRID and points to its parent
 * through PARENTID, while IDINDEX holds a comma-delimited path used to find descendants. Some
 * methods take the corp id as an argument; others read it as a string from the application's
 * shared preferences. Reads build BookDir or Node objects column by column, in select order.
 */
package com.ixrera.mts.mobile.persistence.dao;

import android.database.Cursor;

import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mtsm.tree.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvelia.mtsm.ui.MtsmApplication;

public class BookDirDao extends AbstractBaseDao<BookDir> {

	/**
	 * Fills only parent id, dir id and name. Every other BookDir field keeps its default.
	 */
	public List<BookDir> listAllDir(int corpid) {
		String sql = "select PARENTID,DIRID,NAME from BOOKDIR where CORPID="
				+ corpid;
		Cursor c = super.execSql(sql, new Object[0]);
		List<BookDir> bdList = new ArrayList<BookDir>();
		while (c.moveToNext()) {
			BookDir t = new BookDir();
			t.setParentid(c.getInt(0));
			t.setDirid(c.getInt(1));
			t.setName(c.getString(2));
			bdList.add(t);
		}
		c.close();
		return bdList;
	}
	
	/**
	 * The corp id is read from shared preferences. DIRID > 1 leaves out the DIRID 1 rows that
	 * getFirstShow returns.
	 */
	public List<BookDir> getBookList() {
		String corpId = MtsmApplication.getSharePreferenceUtil().getCorpId();
		String sql = "select PARENTID,DIRID,NAME from BOOKDIR where CORPID= ? and DIRID > 1";
		Cursor c = super.execSql(sql,new String[]{corpId});
		List<BookDir> bdList = new ArrayList<BookDir>();
		while (c.moveToNext()) {
			BookDir t = new BookDir();
			t.setParentid(c.getInt(0));
			t.setDirid(c.getInt(1));
			t.setName(c.getString(2));
			bdList.add(t);
		}
		c.close();
		return bdList;
	}

	/**
	 * dels is pasted verbatim into the IN list, so it must already be comma-separated ID values.
	 * For example, "3,7" produces "ID in (3,7)". The statement is also printed to standard output.
	 */
	public void delBookDirList(int corpid, String dels) {
		String sql = "delete from BOOKDIR where CORPID=" + corpid + " and ID in ("
				+ dels + ")";
		System.out.println(sql);
		super.execSql(sql, new Object[0]);
	}

	public void clearCorpDatas(int corpid) {
		String sql = "delete from BOOKDIR where CORPID = " + corpid;
		super.execSql(sql, new Object[0]);
	}
	
	/**
	 * Returns null when no row matches, otherwise the first one. ID and IDINDEX are read as
	 * strings.
	 */
	public BookDir getBookDir(int corpid, int bookid, int dirid){
		BookDir book = null;
		String sql = "select ID,CORPID,BOOKID,PARENTID,DIRID,NAME,IDINDEX from BOOKDIR where CORPID = ? and BOOKID = ? and DIRID=?";
		Cursor c = super.execSql(sql, new Object[]{String.valueOf(corpid), String.valueOf(bookid), String.valueOf(dirid)});
		if(c.moveToFirst()){
			book = new BookDir();
			book.setId(c.getString(0));
			book.setCorpid(c.getInt(1));
			book.setBookid(c.getInt(2));
			book.setParentid(c.getInt(3));
			book.setDirid(c.getInt(4));
			book.setName(c.getString(5));
			book.setIdindex(c.getString(6));
			
		}
		c.close();
		return book;
	}

	/**
	 * 获取子类别列表，按SEQ降序、DIRID升序排列
	 */
	public List<BookDir> listSubDir(int corpid, int bookid, int dirid) {
		// Children are the rows whose PARENTID equals the given dirid, so a leaf directory gives
		// an empty list.
		String sql = "select ID,CORPID,BOOKID,PARENTID,DIRID,NAME,IDINDEX,SEQ from BOOKDIR where CORPID = ? and BOOKID = ? and PARENTID=? order by SEQ DESC,DIRID ASC";
		Cursor c = super.execSql(sql, new Object[] { String.valueOf(corpid), String.valueOf(bookid),String.valueOf(dirid) });
		List<BookDir> bookDirs = new ArrayList<BookDir>();
		while (c.moveToNext()) {
			BookDir book = new BookDir();
			book.setId(c.getString(0));
			book.setCorpid(c.getInt(1));
			book.setBookid(c.getInt(2));
			book.setParentid(c.getInt(3));
			book.setDirid(c.getInt(4));
			book.setName(c.getString(5));
			book.setIdindex(c.getString(6));
			book.setSeq(c.getInt(7));
			bookDirs.add(book);
		}
		c.close();
		return bookDirs;
	}
	
	/*
	 * 找出指定bookid下dirid的所有下级目录（IDINDEX中包含dirid，不含dirid自身）
	 */
	public List<BookDir> getChoseData(int dirid, int bookid){
		// The dirid must appear in IDINDEX with a comma on each side. For example, dirid 5 matches
		// ",1,5,9," but not ",15,", so an entry at either end only matches if IDINDEX also starts
		// and ends with a comma. IS NOT drops the directory itself. This query does not filter on
		// CORPID.
		String sql = "select ID,CORPID,BOOKID,PARENTID,DIRID,NAME,IDINDEX,SEQ from BOOKDIR WHERE IDINDEX LIKE '%,"+String.valueOf(dirid)+",%' and DIRID  IS NOT "+String.valueOf(dirid)+" and BOOKID = "+String.valueOf(bookid);
		Cursor c = super.execSql(sql, new Object[0]);
		List<BookDir> bookdir = new ArrayList<BookDir>();
		while (c.moveToNext()) {
			BookDir book = new BookDir();
			book.setId(c.getString(0));
			book.setCorpid(c.getInt(1));
			book.setBookid(c.getInt(2));
			book.setParentid(c.getInt(3));
			book.setDirid(c.getInt(4));
			book.setName(c.getString(5));
			book.setIdindex(c.getString(6));
			book.setSeq(c.getInt(7));
			bookdir.add(book);
		}
		c.close();
		return bookdir;
	}
	
	/*
	 * 找到pid下所有的虚拟分组
	 */
	public ArrayList<BookDir> getBookDirByPid(String pid){
		// The WHERE on p.PID throws away the null-extended rows of the left join, so only
		// directories with a PERSONLINK row for this pid are returned. Each matching link yields
		// one row.
		String sql = "select b.ID,b.CORPID,b.BOOKID,b.PARENTID,b.DIRID,b.NAME,b.IDINDEX,b.SEQ from BOOKDIR b left join PERSONLINK p on b.CORPID = p.CORPID and b.DIRID = p.DIRID and b.BOOKID = p.BOOKID where p.PID=? order by b.SEQ DESC,b.DIRID ASC";
		Cursor c = super.execSql(sql, new Object[]{pid});
		ArrayList<BookDir> bookdir = new ArrayList<BookDir>();
		while (c.moveToNext()) {
			BookDir book = new BookDir();
			book.setId(c.getString(0));
			book.setCorpid(c.getInt(1));
			book.setBookid(c.getInt(2));
			book.setParentid(c.getInt(3));
			book.setDirid(c.getInt(4));
			book.setName(c.getString(5));
			book.setIdindex(c.getString(6));
			book.setSeq(c.getInt(7));
			bookdir.add(book);
		}
		c.close();
		return bookdir;
	}
	
	
	/*
	 * 找到pid所在的所有分组的bookid、dirid及分组名称
	 */
	public List<Node> getDirDataByPid(String pid){
		// Here PERSONLINK drives the join, so a link whose directory is absent still yields a
		// Node, with a null group_text. The Node id is the DIRID as a string, and the name sits in
		// a map under "group_text". This join does not compare CORPID.
		String sql = "select p.BOOKID,p.DIRID,b.NAME from PERSONLINK p left join BOOKDIR b on b.DIRID = p.DIRID and b.BOOKID = p.BOOKID where p.PID=?";
		Cursor c = super.execSql(sql, new Object[]{String.valueOf(pid)});
		List<Node> bookdir = new ArrayList<Node>();
		while (c.moveToNext()) {
			Node book = new Node();
			Map<String, String> curGroupMap = new HashMap<String, String>();
			curGroupMap.put("group_text", c.getString(2));
			book.setObj(curGroupMap);
			book.setBookid(c.getInt(0));
			book.setId(c.getString(1));
			bookdir.add(book);
		}
		c.close();
		return bookdir;
	}
	
	/**
	 * Parameters arrive in a different order from the columns. The bind array reorders them to
	 * dirid, bookid, parentid, corpid, name, id. The corp id comes from shared preferences.
	 * IDINDEX and SEQ are not set here.
	 */
	public void addBookDir(int dirId,String name,int id,int pID,int bookid){
		String corpId = MtsmApplication.getSharePreferenceUtil().getCorpId();
		String sql= "insert into BOOKDIR(dirid,bookid,parentid,corpid,name,id) values (?,?,?,?,?,?)";
	     super.execSql(sql,
	    		new Object[] {dirId, bookid, pID,corpId,name,id});
	}

	/**
	 * Matches on DIRID and BOOKID only, so it deletes the directory in every corp. Child rows are
	 * left in place.
	 */
	public void deleteBookDir(int dirId,int bookid){
		String sql= "delete from BOOKDIR where DIRID = ? and BOOKID =?";
	     super.execSql(sql,
	    		new Object[] {dirId, bookid});
	}
	
	/**
	 * Renames every row with this DIRID and BOOKID, whatever its corp.
	 */
	public void editBookDir(int dirId,String name,int bookid){
		String sql= "update BOOKDIR set NAME = ? where DIRID = ? and BOOKID =?";
	     super.execSql(sql,
	    		new Object[] {name, dirId, bookid});
	}
	
	/**
	 * The pid counts as admin when at least one PERSONLINK row has DIRID -1 for it.
	 */
	public boolean isAdmin(String pid) {
		String sql = "select * FROM PERSONLINK where DIRID = -1 and PID =?";
		Cursor cursor = super.execSql(sql, new String[]{pid});
		return cursor.moveToFirst();
	}
	
	public ArrayList<BookDir> getFirstShow(int corpID){
		// DIRID is fixed at 1, so the result is effectively ordered by SEQ descending.
		String sql = "select ID,CORPID,BOOKID,PARENTID,DIRID,NAME,IDINDEX,SEQ from BOOKDIR where CORPID=? and DIRID=1 order by SEQ DESC,DIRID ASC";
		Cursor c = super.execSql(sql, new String[]{String.valueOf(corpID)});
		ArrayList<BookDir> dirs = new ArrayList<BookDir>();
		while (c.moveToNext()) {
			BookDir book = new BookDir();
			book.setId(c.getString(0));
			book.setCorpid(c.getInt(1));
			book.setBookid(c.getInt(2));
			book.setParentid(c.getInt(3));
			book.setDirid(c.getInt(4));
			book.setName(c.getString(5));
			book.setIdindex(c.getString(6));
			book.setSeq(c.getInt(7));
			dirs.add(book);
		}
		c.close();
		return dirs;
	}
	/**
	 * The corp id is passed as a string. All of the corp's directories come back with every column
	 * and in no set order.
	 */
	public List<BookDir> listCorpDirs(String corpid){
		String sql = "select ID,CORPID,BOOKID,PARENTID,DIRID,NAME,IDINDEX,SEQ from BOOKDIR where CORPID=?";
		Cursor c = super.execSql(sql, new Object[]{corpid});
		List<BookDir> bookdir = new ArrayList<BookDir>();
		while (c.moveToNext()) {
			BookDir book = new BookDir();
			book.setId(c.getString(0));
			book.setCorpid(c.getInt(1));
			book.setBookid(c.getInt(2));
			book.setParentid(c.getInt(3));
			book.setDirid(c.getInt(4));
			book.setName(c.getString(5));
			book.setIdindex(c.getString(6));
			book.setSeq(c.getInt(7));
			bookdir.add(book);
		}
		c.close();
		return bookdir;
	}

}
