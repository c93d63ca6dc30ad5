/*
 * Shows one directory level of a company address book and lets the user move down into
 * subdirectories and back up. onCreate resolves the corp and directory ids from the intent, builds
 * a ContactAdapter that shares this activity's two letter maps, and starts LoadCorpTxl on a worker
 * thread. LoadCorpTxl reads subdirectories and people through the DAOs, builds the rows with
 * letter headers, and hands them to the main-thread handler, which shows the list. The back key
 * and backDir climb to the parent using the last visited directory id kept in shared preferences,
 * and a broadcast receiver can close the screen or end the progress display.
 */
package com.ixrera.mtsm2.mobile.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.persistence.model.PersonInfo;
import com.ixrera.mtsm2.mobile.ContactAdapter;
import com.ixrera.mtsm2.mobile.ContactP;
import com.ixrera.mtsm2.mobile.ContactToolBar;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.ui.SideBar;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvelia.mtsm.ui.MtsmApplication;

public class CorpContactUI extends MyActivity implements View.OnClickListener{
	private final int LOAD_CONTACT_SUCCESS = 201;
	private final int TOP = 202;
	
	/**
	 * Letter maps shared with the adapter built in onCreate: the first is keyed by the initial
	 * character, the second maps a letter string to the list position of its header row. They are
	 * final and are only refilled in place, never replaced.
	 */
	private final Map pinyinIndexMap = new HashMap();
	private final Map pinyinPositionMap = new HashMap();
	private ListView lvContact;
	private RelativeLayout progressLayout;
	private ContactAdapter contactAdpter;
	private ArrayList<ContactP> contactDatas;//企业通讯录列表数据
	private Handler handler;
	private SharePreferenceUtil mSpUtil;
	private int corpId;
	private Map<String, Object> parentRes;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_corpcontact);
        mSpUtil = MtsmApplication.getInstance().getSpUtil();
        handler = new Handler(){
	    	@Override
	        public void handleMessage(Message msg){
	            switch (msg.what){
	                case LOAD_CONTACT_SUCCESS:
	                	progressLayout.setVisibility(View.GONE);
	                	contactAdpter.setDataSet(contactDatas);
	    				lvContact.setVisibility(View.VISIBLE);
	                    break;	                    
	                case TOP:
	                	CorpContactUI.this.finish();
	                	
	                	break;
	                default:    
	                    break;    
	            }
	            
	        }    
        };
        
        // Receivers registered this way get broadcasts on the main thread, so onReceive cannot
        // touch progressLayout or lvContact before this onCreate has assigned them.
        registerReceiver();
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        progressLayout = (RelativeLayout)findViewById(R.id.progressLayout);
        // Without a corpId extra, the corp id stored in shared preferences is used, parsed as an
        // int.
        corpId = getIntent().getIntExtra("corpId",Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId()));
		lvContact = (ListView)findViewById(R.id.corpcontact_listview);
		contactDatas = new ArrayList<ContactP>();
		int dirId=getIntent().getIntExtra("dirId", 1);
		parentRes=(Map<String, Object>)getIntent().getSerializableExtra("parentRes");
		BookDir dir=new BookDirDao().getBookDir(corpId, -1, dirId);
		// An unknown directory falls back to 1, and LoadCorpTxl never lists id 1 but sends TOP
		// instead, so a missing directory ends with this screen closing.
		if (null==dir) dirId=1;
		contactAdpter = new ContactAdapter(this,null,corpId,-1,dirId,pinyinIndexMap,pinyinPositionMap,parentRes);
		lvContact.setAdapter(contactAdpter);
		lvContact.setCacheColorHint(0);
		SideBar pinyin_bar = (SideBar)findViewById(R.id.hxt_pinyinbar);
		pinyin_bar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangeListener());
		TextView pinyin_tv = (TextView)findViewById(R.id.hxt_pinyin_tv);
		pinyin_bar.setTextView(pinyin_tv);
		
		progressLayout.setVisibility(View.VISIBLE);
		lvContact.setVisibility(View.GONE);
		ContactToolBar.init(this);
        new Thread(new LoadCorpTxl(dirId)).start();
    }
	
	/**
	 * finish can be reached from the back button, the back key, TOP and the load-start broadcast;
	 * unregisterReceiver throws IllegalArgumentException once the receiver is gone, so a repeated
	 * call is swallowed here.
	 */
	public void finish() {
		super.finish();
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	};
	
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The screen closes when the adapter points at a book other than -1 or at directory 1;
			// otherwise backDir climbs one level on a worker thread, since it reads through
			// BookDirDao.
			if (contactAdpter.getBookId()!=-1||contactAdpter.getDirId()==1) {
				this.finish();
			} else {
				new Thread(backDir).start();
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			Bundle bundle = new Bundle();
			bundle.putInt("dirId", contactAdpter.getDirId());
			Intent intent = new Intent(CorpContactUI.this,SearchContactUI.class);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		case R.id.back:
			this.finish();
			break;
		}
	}
    
	private class LoadCorpTxl implements Runnable{
		int dirid;

		public LoadCorpTxl(int dirId) {
			super();
			this.dirid = dirId;
		}

		@Override
		public void run() {
			if (dirid!=1) {
			contactAdpter.setDirId(dirid);
			// Saved so that backDir knows which directory is showing when the back key is pressed.
			MtsmApplication.getSharePreferenceUtil().setLastVisitedDirId(dirid);
			System.out.println("LoadCorpTxl start");
			// The list and both letter maps are built on this thread and handed over on the main
			// thread once complete, so the adapter never sees a partial reload.
			final ArrayList<ContactP> datas = new ArrayList<ContactP>();
			final Map indexMap = new HashMap();
			final Map positionMap = new HashMap();
			
			// 返回上级目录的条目
			ContactP backCp = new ContactP();
			backCp.setType(202);
			backCp.setParentRes(parentRes);
			datas.add(backCp);
			// Rows come in a fixed order: the return row at index 0, then one type 203 row per
			// subdirectory, then the people.
			List<BookDir> dirs = new BookDirDao().listSubDir(corpId, -1, dirid);
			for (int i=0;i<dirs.size();i++) {
				BookDir dir = dirs.get(i);
				ContactP cp = new ContactP();
				cp.setCorpid(dir.getCorpid());
				cp.setBookid(dir.getBookid());
				cp.setDirid(dir.getDirid());
				cp.setName(dir.getName());
				cp.setType(203);
				datas.add(cp);
			}
			
			List<PersonInfo> personInfos = new PersonDao().listPersonInfo(corpId, -1, dirid, 1);
			for (PersonInfo pi:personInfos) {
				ContactP cp = new ContactP();
				// A person with more than one info entry gets type 3 and no phone; otherwise type
				// 2 carries the single info value as tel.
				if(pi.getInfocnt()>1){
					cp.setType(3);
				}else{
					cp.setType(2);
					cp.setTel(pi.getInfo());
				}
				cp.setName(pi.getName());
				cp.setCorpid(pi.getCorpid());
				cp.setBookid(pi.getBookid());
				cp.setDirid(pi.getDirid());
				cp.setPid(String.valueOf(pi.getPid()));
				cp.setPinyin(pi.getPinyin());
				cp.setMeiShiContact(pi.isMsPerson());
				cp.setUserid(String.valueOf(pi.getUserid()));	
				// A header row goes in before the first person whose pinyin starts with a new
				// character. Example: return row at 0 and two subdirectories at 1 and 2, then
				// people "BAI", "BAO", "CHEN" give header B at 3 with 3 recorded, BAI at 4, BAO at
				// 5, header C at 6, CHEN at 7. A character that reappears later gets no second
				// header.
				if(!indexMap.containsKey(cp.getPinyin().charAt(0))){
					indexMap.put(cp.getPinyin().charAt(0), String.valueOf(cp.getPinyin().charAt(0)));
					ContactP pyCp = new ContactP();
					pyCp.setName(String.valueOf(cp.getPinyin().charAt(0)));
					pyCp.setTel(String.valueOf(cp.getPinyin().charAt(0)));
					pyCp.setType(100);
					datas.add(pyCp);
					positionMap.put(pyCp.getName(), datas.size()-1);
				}
				datas.add(cp);
			}
			System.out.println("LoadCorpTxl end");
			// The posted swap and the message below go to the same queue in this order, so
			// contactDatas and the maps are already replaced when the handler calls setDataSet.
			handler.post(new Runnable() {
				@Override
				public void run() {
					contactDatas = datas;
					// Cleared and refilled rather than reassigned because the adapter received
					// these same map objects in onCreate.
					pinyinIndexMap.clear();
					pinyinIndexMap.putAll(indexMap);
					pinyinPositionMap.clear();
					pinyinPositionMap.putAll(positionMap);
				}
			});
			handler.sendEmptyMessage(LOAD_CONTACT_SUCCESS);
			
			}else {
				handler.sendEmptyMessage(TOP);
			}
		}
	}
	
	private class OnTouchingLetterChangeListener implements SideBar.OnTouchingLetterChangedListener{

		@Override
		public void onTouchingLetterChanged(String s) {
			// Searches forward from the touched letter to 'Z' for the first letter with a header,
			// then backward to 'A', then tries "#". Example: with headers only at B and F,
			// touching D jumps to F, and touching Y reaches F through the backward pass.
			char start = s.charAt(0);
			boolean ok = false;
			for (;start<='Z';start++) {
				if (pinyinPositionMap.containsKey(String.valueOf(start))) {
					int pos = (Integer) pinyinPositionMap.get(String.valueOf(start));
					lvContact.setSelection(pos);
					ok=true;
					break;
				}
			}
			if (!ok) {
				start = s.charAt(0);
				for (;start>='A';start--) {
					if (pinyinPositionMap.containsKey(String.valueOf(start))){
						int pos = (Integer) pinyinPositionMap.get(String.valueOf(start));
						lvContact.setSelection(pos);
						return;
					}
				}
				if (!ok) {
					if (pinyinPositionMap.containsKey("#")){
						int pos = (Integer) pinyinPositionMap.get("#");
						lvContact.setSelection(pos);
					}
				}
			}
		}
	}
	
  private Runnable backDir=new Runnable() {

		@Override
		public void run() {
	     // Reads the id LoadCorpTxl stored; if it is 1 or the directory cannot be found, nothing
	     // happens. A parent of 1 closes the screen, and any other parent is loaded like a new
	     // directory.
	     int currentDirid = MtsmApplication.getSharePreferenceUtil().getLastVisitedDirId();
	     if (currentDirid!=1) {
	      BookDir bookDir = new BookDirDao().getBookDir(corpId, -1, currentDirid);
	      if (null!=bookDir) {
	       if (bookDir.getParentid()==1) {
	        handler.sendEmptyMessage(TOP);
	       } else {
	        new Thread(new LoadCorpTxl(bookDir.getParentid())).start();
	       }
	      }
	     }
		}
	};
	
	   private void registerReceiver() {
	    	IntentFilter myIntentFilter = new IntentFilter();
	    	myIntentFilter.addAction("CORP_CONTACT_LOAD_STOP");
	    	myIntentFilter.addAction("CORP_CONTACT_LOAD_START");
	    	registerReceiver(receiver, myIntentFilter);
	    }
	    
	    private BroadcastReceiver receiver = new BroadcastReceiver() {
	    	@Override
	        public void onReceive(Context context, Intent intent) {
	    		String action = intent.getAction();
	    		if (action.equals("CORP_CONTACT_LOAD_START")) {//开始加载时,关闭当前页面
	    			System.out.println("CORP_CONTACT_LOAD_START");
	    			CorpContactUI.this.finish();
				} else if (action.equals("CORP_CONTACT_LOAD_STOP")) {
					// Only visibility changes here; the adapter keeps whatever data it already
					// has.
					progressLayout.setVisibility(View.GONE);
    				lvContact.setVisibility(View.VISIBLE);
				}
	        }
	    };
}
