/*
 * Lists the user's groups and lets the user open, add and delete them. LoadGroup reads the groups
 * on a worker thread, posts a refill of groupDatas and then sends LOAD_CONTACT_SUCCESS to the
 * main-thread handler. Adding and deleting go through InputDialog and DeleteDialog started for a
 * result; onActivityResult writes the change through the DAOs on the main thread and then starts
 * LoadGroup again. A long press records the chosen group's id in del_grpid, which the DELETE_GROUP
 * result later reads.
 */
package com.ixrera.mtsm2.mobile.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrera.mts.mobile.persistence.dao.Group1Dao;
import com.ixrera.mts.mobile.persistence.dao.GroupMemberDao;
import com.ixrera.mts.mobile.persistence.model.Group1;
import com.ixrera.mtsm2.mobile.ContactToolBar;
import com.ixrera.mtsm2.mobile.GroupAdapter;
import com.ixrera.mtsm2.mobile.GroupMemberUI;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.ui.DeleteDialog;
import com.ixrera.mtsm2.mobile.ui.InputDialog;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class GroupUI extends MyActivity implements View.OnClickListener{
	/**
	 * ADD_GROUP and DELETE_GROUP are request codes that tell onActivityResult which dialog
	 * returned; LOAD_CONTACT_SUCCESS is the handler's message.
	 */
	private final int LOAD_CONTACT_SUCCESS = 201;
	private final int ADD_GROUP = 101;

	private final int DELETE_GROUP = 103;

	private ListView lvGroup;
	private GroupAdapter groupAdpter;
	private ArrayList<Group1> groupDatas;//群组列表数据
	private Handler handler;
	private SharePreferenceUtil mSpUtil;
	private int corpId;
	private Context context;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.sl_groupcontact);
        mSpUtil = MtsmApplication.getInstance().getSpUtil();
        
        findViewById(R.id.back).setOnClickListener(this);
        
        corpId = getIntent().getIntExtra("corpId",Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId()));
        findViewById(R.id.add).setOnClickListener(this);
		lvGroup = (ListView)findViewById(R.id.groupcontact_listview);
		// This is the list handed to the adapter; LoadGroup clears and refills this same object
		// rather than assigning a new one, and the handler then only calls notifyDataSetChanged.
		groupDatas = new ArrayList<Group1>();
		groupAdpter = new GroupAdapter(this,groupDatas);
		lvGroup.setAdapter(groupAdpter);
		lvGroup.setCacheColorHint(0);
		
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView lv = (ListView)parent;
				Group1 group = (Group1)lv.getItemAtPosition(position);
				
				// The tapped group is passed whole as a serializable extra under "group".
				Intent intent = new Intent(context, GroupMemberUI.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("group", group);
				intent.putExtras(bundle);
				startActivity(intent);
			}

        });
		
		lvGroup.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, DeleteDialog.class);
				ListView lv = (ListView)parent;
				Group1 group = (Group1)lv.getItemAtPosition(position);
				// Kept in a field because the dialog's answer arrives later in onActivityResult; a
				// newer long press overwrites it.
				del_grpid = group.getGroupid();
				intent.putExtra("title", group.getName());
				startActivityForResult(intent, DELETE_GROUP);
				
				// Returning true consumes the long press, so the group is not also opened.
				return true;
			}
        });
		
        handler = new Handler(){
	    	@Override
	        public void handleMessage(Message msg){
	            switch (msg.what){
	                case LOAD_CONTACT_SUCCESS:
	                	groupAdpter.notifyDataSetChanged();
	                    break;	                    
	                default:    
	                    break;    
	            }
	        }    
        };
        ContactToolBar.init(this);
        new Thread(new LoadGroup()).start();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A dialog closed with any other result code changes nothing.
		if (resultCode == Activity.RESULT_OK){
			switch (requestCode)  
	        {
	        case ADD_GROUP:
	        	String input = data.getStringExtra("input");
	        	// A missing or blank name is ignored; the name is trimmed before it is saved.
	        	if(null == input || "".equals(input.trim())){
	        		break;
	        	}
	        	Group1  group = new Group1();
	        	// The new group's id is the current time in milliseconds.
	        	group.setGroupid(System.currentTimeMillis());
	        	
	        	group.setName(input.trim());
	        	// The stored pinyin is the upper-cased conversion of the trimmed name.
	        	String py = HanziToPinyin.getPinYin(input.trim()).toUpperCase();
	        	group.setPinyin(py);
	        	Group1Dao dao = new Group1Dao();
	        	dao.saveOrUpdate(group);
	        	new Thread(new LoadGroup()).start();
	        	break;
	        case DELETE_GROUP:
	        	Group1Dao dao1 = new Group1Dao();
	        	// The group row goes first, then its member rows, both by the id saved at the long
	        	// press; the list is then reloaded.
	        	dao1.delGroup(del_grpid);
	        	GroupMemberDao gmdao = new GroupMemberDao();
	        	gmdao.delGroupMember(del_grpid);
	        	new Thread(new LoadGroup()).start();
	        	
	        	break;
	        default:    
	        	        
	        	break;    
			}
	        
	        
		}
	}
    
    /**
     * Id of the group chosen for deletion, set by the long-press listener.
     */
    private long del_grpid;
    
	@Override
	public void onClick(View v) {
		switch (v.getId())  
        {
		case R.id.back:
			this.finish();
			break;
        case R.id.add:
        	Intent intent = new Intent(context, InputDialog.class);
        	intent.putExtra("hint", "输入群名称");
        	startActivityForResult(intent,ADD_GROUP);
        	break;
        default:    
        	        
        	break;    
        }  

	}
	
	private class LoadGroup implements Runnable{
		

		@Override
		public void run() {
			Group1Dao gdao = new Group1Dao();
			final List<Group1> datas = gdao.listGroup();
			// The adapter's own list is cleared and refilled on the UI thread, right before the
			// handler receives LOAD_CONTACT_SUCCESS and redraws it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					groupDatas.clear();
					for (Group1 g:datas) {
						groupDatas.add(g);
					}
				}
			});
			handler.sendEmptyMessage(LOAD_CONTACT_SUCCESS);
		}
	}
}
