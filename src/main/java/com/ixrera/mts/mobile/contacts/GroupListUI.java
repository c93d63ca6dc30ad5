/*
 * Shows the contact groups stored through ContactGroupDao as a searchable list inside the shared
 * mm_pref title frame. loadData refills groupItems in place, and the adapter holds that same list,
 * so each reload or keystroke in the search box rebuilds the rows from the store and filters them
 * by the typed text. The right title button opens GroupAddUI for a result under ADD_GROUP. A
 * RESULT_OK reply triggers another loadData, so a newly added group appears.
 */
package com.ixrera.mts.mobile.contacts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.ContactGroupDao;
import com.ixrera.mts.mobile.persistence.model.ContactGroup;
import com.ixrera.mts.mobile.ui.MMImageButton;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListUI extends MyActivity {
	
	Context mContext = null;
	/* Title */
	private LinearLayout content;
	private LayoutInflater inflater;
	private View content_v;
	private MMImageButton leftBtn;  
	private MMImageButton rightBtn; 
	private TextView title;    
	private BtnOnClickListener listener;
	
	private ListView group_lv;
	private TextView empty_tv;
	/**
	 * Backing list handed to GroupListAdapter; it is cleared and refilled but never replaced, so
	 * the adapter keeps seeing the same instance.
	 */
	private ArrayList<GroupListItem> groupItems = new ArrayList<GroupListItem>();
	private AutoCompleteTextView search_tv;
	private GroupListAdapter group_adapter;
	private static final int DIALOG_KEY = 0;
	
	/**
	 * Request code that onActivityResult matches to recognise the reply from GroupAddUI.
	 */
	private final int ADD_GROUP = 101;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
	
		/* UI Title */
		setContentView(R.layout.mm_pref);
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		content = (LinearLayout) findViewById(R.id.content_lv);
		content_v = inflater.inflate(R.layout.contact_group, null);
		// The inflated group layout must be attached before the lookups below, because the
		// activity's findViewById only searches views already in its window.
		content.addView(content_v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		initUITitle();
		
		
		/* UI */
		search_tv = (AutoCompleteTextView)findViewById(R.id.contact_group_search_tv);
		empty_tv = (TextView)findViewById(R.id.contact_group_empty_tv);
		
		group_lv = (ListView)findViewById(R.id.contact_group_listview);
		
		group_adapter = new GroupListAdapter(this, groupItems);
		group_lv.setAdapter(group_adapter);
		
		group_lv.setTextFilterEnabled(true);
		
		search_tv.addTextChangedListener(mTextWatcher);
		
		// Runs after the adapter is set and search_tv is found, because loadData reads the search
		// text and notifies group_adapter.
		loadData();
		
		group_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				startActivity(new Intent(mContext, GroupListUI.class));
			}
		});
	}
	
	private void initUITitle(){
		leftBtn = (MMImageButton)findViewById(R.id.title_left);
		rightBtn = (MMImageButton)findViewById(R.id.title_right);
		title = (TextView)findViewById(R.id.title);
		
		title.setText(R.string.groupcontacts); //通讯录_分组
		
		
		
		leftBtn = (MMImageButton)findViewById(R.id.title_left);
		rightBtn = (MMImageButton)findViewById(R.id.title_right);
		title = (TextView)findViewById(R.id.title);
		
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.mm_title_btn_back);//重设置背景?
		leftBtn.setTitle(R.string.app_back);
		
		rightBtn.setVisibility(View.VISIBLE);   
		rightBtn.setImageFlag(true);
		rightBtn.setTitleLogo(getResources().getDrawable(R.drawable.mm_title_btn_add_contact));
		
		listener = new BtnOnClickListener();
		rightBtn.setOnClickListener(listener);
		leftBtn.setOnClickListener(listener);
	}
	
	/**
	 * Title buttons: the right one opens the add-group screen and the left one closes this
	 * activity; any other id is ignored.
	 */
	public class BtnOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_right:
				startActivityForResult(new Intent(mContext,GroupAddUI.class),ADD_GROUP);
				break;
			case R.id.title_left:
					finish();
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case ADD_GROUP:
			if(resultCode == RESULT_OK){
				loadData();
			}
			break;
		}
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}
		public void beforeTextChanged(CharSequence s, int start, int before,
				int after) {
		}
		// Each change to the search text reloads from the store instead of filtering the current
		// rows, so deleting characters brings hidden groups back. The empty label shows only when
		// nothing matched.
		public void onTextChanged(CharSequence s, int start, int before,
				int after) {
					loadData();
					if(groupItems.size() == 0){
						empty_tv.setVisibility(View.VISIBLE);
					}else{
						empty_tv.setVisibility(View.GONE);
					}
					
					group_adapter.notifyDataSetChanged();
		}
	};
	
	private void loadData(){
		ContactGroupDao dao = new ContactGroupDao();
		List<ContactGroup> groups = dao.getList();
		// Trimmed so that input made only of whitespace counts as no filter.
		String key = search_tv.getText().toString().trim();
		groupItems.clear();
		for(int i=0;i<groups.size();i++){
			ContactGroup g = groups.get(i);
			// Matching is a case-sensitive substring test: with key "Sales", "East Sales" is kept
			// and "sales team" is skipped. A group with a null name is dropped only while a key is
			// set.
			if(key.length()>0 && (g.getName() == null || !g.getName().contains(key))){
				continue;
			}
			GroupListItem item = new GroupListItem();
			item.setGid(g.getGid());
			item.setName(g.getName());
			item.setCorpid(g.getCorpid());
			item.setUserid(g.getUserid());
			
			groupItems.add(item);
		}
		
		group_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds an indeterminate, cancelable progress dialog for DIALOG_KEY and returns null for any
	 * other id.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog;
		
		switch(id) {
		case DIALOG_KEY:
			dialog = new ProgressDialog(this);
			dialog.setMessage("数据获取中...请稍候");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			break;
		default:
			dialog = null;
		}
		
		return dialog;
	}
}
