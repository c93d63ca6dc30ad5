/*
 * Rebuilds a contact list in place when a directory row is clicked: a back row, one row per
 * sub-directory, then the directory's people, with a letter header inserted before the first
 * person of each new pinyin initial. The list, the two pinyin maps and the adapter are shared with
 * the caller, which sees the result after notifyDataSetChanged. The ContactUse4 value chooses the
 * person query and whether the visited dir id is saved. The two constructors differ only in the
 * parentRes map handed to sub-directory rows.
 */
package com.ixrera.mtsm2.mobile.contact;

import android.content.Context;
import android.view.View;

import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.persistence.model.PersonInfo;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.ContactP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 通讯录树中，litemlayout时的一些点击事件，用map保留元素在listView中的位置，方便直接定位，快速定位字母表
 */
public class BookDirClickListener implements View.OnClickListener{

	private ArrayList<ContactP> elementList;
	private Context context;
	private int corpId;
	private int bookId;
	private int dirId;
	
	private Map pinyinIndexMap;
	
	private Map pinyinPositionMap;
	
	/**
	 * Chooses the person source and whether the last visited dir is remembered; a null type gives
	 * a list with no people.
	 */
	private ContactUse4 type;
	
	private BaseContactAdapter viewAdapter;
	
	/**
	 * When false, a click on dir 1 only sends the load start broadcast and leaves the list alone.
	 */
	private boolean loadBaseDir;
	
	private Map<String, Object> parentRes;
	
	/**
	 * 通过在使用时传不同的type来连接各个页面
	 */
	public enum ContactUse4 {
		USE4CALL, USE4SELECT
	}
	
	/**
	 * Leaves parentRes null, so sub-directory rows built by this listener carry a null parentRes.
	 */
	public BookDirClickListener(Context mContext, 
			ArrayList<ContactP> dirList, 
			BaseContactAdapter adapter,
			int corpid,
			int bookid,
			int dirid,
			Map pinyinIndexMap,
			Map pinyinPositionMap,
			ContactUse4 type,
			boolean loadBaseDir){
		
		context = mContext;
		elementList = dirList;
		viewAdapter = adapter;
		corpId = corpid;
		bookId = bookid;
		dirId = dirid;
		
		this.pinyinIndexMap = pinyinIndexMap;
		this.pinyinPositionMap = pinyinPositionMap;
		
		this.type = type;
		this.loadBaseDir = loadBaseDir;
		
	}
	
	public BookDirClickListener(Context mContext, 
			ArrayList<ContactP> dirList, 
			BaseContactAdapter adapter,
			int corpid,
			int bookid,
			int dirid,
			Map pinyinIndexMap,
			Map pinyinPositionMap,
			ContactUse4 type,
			boolean loadBaseDir,
			Map<String, Object> parentRes){
		
		context = mContext;
		elementList = dirList;
		viewAdapter = adapter;
		corpId = corpid;
		bookId = bookid;
		dirId = dirid;
		
		this.pinyinIndexMap = pinyinIndexMap;
		this.pinyinPositionMap = pinyinPositionMap;
		
		this.type = type;
		this.loadBaseDir = loadBaseDir;
		this.parentRes = parentRes;
		
	}
	
	public void backDir(){
		BookDirDao bookDirDao = new BookDirDao();
		bookDirDao.getBookDir(corpId, bookId, dirId);
	}
	
	@Override
	public void onClick(View v) {
		
		// The click is ignored when the adapter's corp, book and dir ids all equal this listener's
		// ids.
		if(viewAdapter.getCorpId() != corpId || viewAdapter.getBookId() != bookId || viewAdapter.getDirId() != dirId){
			if (dirId == 1 && !loadBaseDir) {
				BroadcastManager.corpDirContactLoadStart();
			} else {
				// Both maps are cleared with the list because their letters and indexes belong to
				// the old rows.
				elementList.clear();
				
				pinyinIndexMap.clear();
				pinyinPositionMap.clear();
				
				if (type == ContactUse4.USE4CALL) {
					//记住最后访问的目录
					MtsmApplication.getSharePreferenceUtil().setLastVisitedDirId(dirId);
				}
				viewAdapter.setDirId(dirId);
				
				//生成返回菜单
				ContactP cp4 = new ContactP();
				// Row type codes used here: 202 back row, 203 sub-directory, 2 single-number
				// person with tel set, 3 multi-number person, 100 letter header.
				cp4.setType(202);
				elementList.add(cp4);
				
				BookDirDao bookDirDao = new BookDirDao();
				List<BookDir> dirs = bookDirDao.listSubDir(corpId, bookId, dirId);
				
				Tools.dirParentLogo(corpId, dirId);
				
				for (int i = 0 ; i < dirs.size() ; i++) {
					BookDir dir = dirs.get(i);
					ContactP cp = new ContactP();
					cp.setCorpid(dir.getCorpid());
					cp.setBookid(dir.getBookid());
					cp.setDirid(dir.getDirid());
					cp.setName(dir.getName());
					cp.setParentRes(parentRes);
					cp.setType(203);
					
					elementList.add(cp);
				}
				
				if (type == ContactUse4.USE4CALL) {
					//person加载
					PersonDao personDao = new PersonDao();
					List<PersonInfo> personInfos = personDao.listPersonInfo(corpId, bookId, dirId, 1);
					
					System.out.println("BookDir click "+dirId+" persons size is "+personInfos.size());
					
					for(PersonInfo pi : personInfos){
						ContactP cp = new ContactP();
						// A person with more than one info entry gets type 3 and no tel; with one
						// entry the info value becomes the row's tel.
						if (pi.getInfocnt() > 1) {//多号码
							cp.setType(3);
						} else {//单号码
							cp.setType(2);
							cp.setTel(pi.getInfo());
						}
						
						cp.setName(pi.getName());
						cp.setCorpid(pi.getCorpid());
						cp.setBookid(pi.getBookid());
						cp.setDirid(pi.getDirid());
						cp.setPid(String.valueOf(pi.getPid()));
						cp.setUserid(String.valueOf(pi.getUserid()));
						cp.setPinyin(pi.getPinyin());
						cp.setMeiShiContact(pi.isMsPerson());
						
						// Needs a non-empty pinyin, since charAt(0) throws on an empty string.
						// Example: after the back row and two sub-dirs the list holds 3 rows, so a
						// first person with pinyin zhang adds header "z" at index 3,
						// pinyinPositionMap gets "z" to 3, and the person lands at index 4; later
						// people starting with z get no new header.
						if(!pinyinIndexMap.containsKey(cp.getPinyin().charAt(0))){
							//添加字母项
							pinyinIndexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));
							
							ContactP pyCp = new ContactP();
							pyCp.setName(String.valueOf(cp.getPinyin().charAt(0)));
							pyCp.setTel(String.valueOf(cp.getPinyin().charAt(0)));
							pyCp.setType(100);
							elementList.add(pyCp);
							//同时更新该字母的索引
							pinyinPositionMap.put(pyCp.getName(), elementList.size() - 1);
						}
						elementList.add(cp);
					}
				} else if (type == ContactUse4.USE4SELECT) {
					PersonDao personDao = new PersonDao();
					List<ContactP> persons = personDao.listDirPersonsContact(corpId, bookId, dirId);
					for (ContactP cp : persons) {
						// Every person from this query is shown as a single-number row, whatever
						// its number count.
						cp.setType(2);
						if(!pinyinIndexMap.containsKey(cp.getPinyin().charAt(0))){
							//添加字母项
							pinyinIndexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));
							
							ContactP pyCp = new ContactP();
							pyCp.setName(String.valueOf(cp.getPinyin().charAt(0)));
							pyCp.setTel(String.valueOf(cp.getPinyin().charAt(0)));
							pyCp.setType(100);
							elementList.add(pyCp);
							//同时更新该字母的索引
							pinyinPositionMap.put(pyCp.getName(), elementList.size() - 1);
						}
						elementList.add(cp);
					}
				}
				
				// The adapter is notified once, after the back row, sub-dirs, headers and people
				// are all in place; the load stop broadcast follows.
				viewAdapter.setDirId(dirId);
				viewAdapter.notifyDataSetChanged();
				BroadcastManager.corpDirContactLoadStop();
			}
		}
	}
}
