/*
 * Shows the company accounts stored in the local MyCorpDate table as a list, and lets the user
 * open, delete or add an account. LoadCorpList rebuilds the shared listCorp from a full table
 * query and then tells the adapter to redraw. It runs on every onResume, and again when the add
 * screen returns RESULT_OK. Tapping a row passes that row's corpid, userid and password to
 * LogMtscActivity. A row's delete text removes matching rows from the table, reloads the list and
 * clears the user id saved in the "mtsm_sp" preferences.
 */
package org.obvelia.mtsm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.db.SqliteGlobal;
import com.ixrera.mts.mobile.persistence.model.MyCorpDate;
import com.ixrera.mtsm2.mobile.DownloadingDataUI;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

import org.obvelia.mtsm.ui.LogMtscActivity;
import org.obvelia.mtsm.ui.Receiver;

public class MyCorpActivity extends Activity implements OnClickListener {
	/**
	 * Holds MyCorpDate objects in query order; the adapter and the row click both index into it by
	 * position, so it is only replaced by LoadCorpList, which notifies the adapter afterwards.
	 */
	private List listCorp;
	private ListView lvlistCorp;
	private ListAdapter corpadapter;
	private LayoutInflater inflater = null;
	SqliteGlobal database = null;
	SQLiteDatabase db = null;
	
	private SharePreferenceUtil spChache;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉窗口标题
		// Must follow requestWindowFeature, because Android rejects window feature requests once
		// content has been set.
		setContentView(R.layout.activity_my_corp);
		inflater=LayoutInflater.from(this);
		spChache = new SharePreferenceUtil(this, "mtsm_sp");
		
		lvlistCorp=(ListView)findViewById(R.id.listView1);
		findViewById(R.id.iv_addcrop).setOnClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		
		database = new SqliteGlobal(this);
		db = database.getReadableDatabase();
		
		// Starts empty and is first filled in onResume, which Android always calls after onCreate.
		listCorp=new ArrayList();
		
		corpadapter=new ListAdapter();
		lvlistCorp.setAdapter(corpadapter);
		
		lvlistCorp.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the clicked position, which is a direct index into listCorp because the
				// adapter serves that list in order.
				MyCorpDate corpData = (MyCorpDate) listCorp.get(arg2);
				if(corpData!=null) {
					Intent intent=new Intent(MyCorpActivity.this,LogMtscActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("corpid", corpData.getcorpId()); 
					bundle.putString("userid", corpData.getuserId()); 
					bundle.putString("password", corpData.getpasswd()); 
					intent.putExtras(bundle);
					startActivity(intent); 
				}
			}
		});
	}
	
	private void openLastUser() {
		spChache = new SharePreferenceUtil(this, "mtsm_sp");
		
		String userid = spChache.getUserId();
		if(userid.isEmpty() == false) {
			LoginInfoDao regDao =new LoginInfoDao();
			
			String sql = "update MyCorpDate set isLogined=1,corpName=? where CORPID = ? AND USERID=?";
			db.execSQL(sql, new Object[] { spChache.getCorpName(), spChache.getCorpId(), spChache.getUserId() });
			
			Intent main =new Intent(getApplicationContext(),DownloadingDataUI.class);
			Receiver.clearLoginUI();
			spChache.setreloadapp(true);
			Receiver.isautoLogin =true;
			startActivity(main);
			finish();
		}
	}
	
	private void LoadCorpList() {
		listCorp.clear();
		// With every argument null, this selects all columns of all rows with no filter or sort
		// order.
		Cursor c = db.query("MyCorpDate", null, null, null, null, null, null);
		try {
			// On an empty table moveToFirst returns false, so the list stays cleared and the
			// adapter still shows an empty list.
			if (c.moveToFirst()) {
				for (int i = 0; i < c.getCount(); i++) {
					c.moveToPosition(i);
					MyCorpDate g = new MyCorpDate();
					g.setcorpId(c.getString(c.getColumnIndex("CORPID")));	
					g.setuserId(c.getString(c.getColumnIndex("USERID")));	
					g.setpasswd(c.getString(c.getColumnIndex("PASSWD")));	
					g.setcorpName(c.getString(c.getColumnIndex("CORPNAME")));
					g.setwebPort(c.getInt(c.getColumnIndex("WEBPORT")));
					g.setmtsid(c.getString(c.getColumnIndex("MTSID")));
					g.setserverIP(c.getString(c.getColumnIndex("SERVERIP")));
					// getView uses this value to pick the icon: 0 gives corp_nologin and any other
					// value gives corp_logined.
					g.setisLogined(c.getInt(c.getColumnIndex("ISLOGINED")));
					listCorp.add(g);
				}
			}
		} catch (Exception e) {

		} finally {
			// The cursor is closed even when a column read throws, and any rows added before the
			// throw are still displayed.
			c.close();
		}
		corpadapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.goback:
				finish();
				break;
			case R.id.iv_addcrop:
				// MyCorpAddActivity checks and saves a new company and answers RESULT_OK.
				Intent intent=new Intent(this,MyCorpAddActivity.class);
				intent.putExtra("add", true);
				// Request code 0 is never checked in onActivityResult, so any RESULT_OK triggers a
				// reload.
				startActivityForResult(intent,0);
			default :
				break;
		}
	}
	
	@Override
	protected void onResume() {
		// Reloading here picks up rows changed while another screen was on top, for example after
		// returning from LogMtscActivity.
		LoadCorpList();
		super.onResume();
	}
	
	@Override
	protected
	void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		if (resultCode == RESULT_OK) {
			// Android calls onActivityResult just before onResume on return, so an accepted add
			// reloads the list here and again in onResume.
			LoadCorpList();
		}
	}
	
	class ListAdapter extends BaseAdapter  {
		@Override
		public int getCount() {
			return listCorp==null ? 0:listCorp.size();
		}
		@Override
		public Object getItem(int position) {
			return listCorp==null ? null:listCorp.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated and its children are looked up only once, then cached in
			// the tag; recycled views reuse the cached holder.
			if (convertView == null) { 
				convertView = inflater.inflate(R.layout.sl_corplist_item, null);
				holder = new ViewHolder(); 
				holder.corpname = (TextView)convertView.findViewById(R.id.corpname);
				holder.corpid = (TextView)convertView.findViewById(R.id.corpid);
				holder.del = (TextView)convertView.findViewById(R.id.del);
				holder.ivisLog = (ImageView)convertView.findViewById(R.id.iv_islogin);			
				convertView.setTag(holder); 
			} else { 
				holder = (ViewHolder) convertView.getTag(); 
			}
			
			final MyCorpDate corpData = (MyCorpDate) listCorp.get(position);
			holder.corpname.setText(corpData.getcorpName());
			holder.corpid.setText(corpData.getcorpId());
			if(corpData.getisLogined()==0)
				holder.ivisLog.setBackgroundResource(R.drawable.corp_nologin);
			else
				holder.ivisLog.setBackgroundResource(R.drawable.corp_logined);
			
			// The listener is set on every bind so that it captures this position's corpData; a
			// recycled view drops the listener of its previous row.
			holder.del.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	LoginInfoDao regDao =new LoginInfoDao();
                	
                	String sql = "delete from MyCorpDate where CORPID = ? AND USERID=?";
        			// Matches on both CORPID and USERID, so every stored row with that pair is
        			// removed, not only the row that was shown.
        			db.execSQL(sql, new Object[] { corpData.getcorpId(), corpData.getuserId() });
        			
        			LoadCorpList();
        			// The saved user id is emptied after any delete, no matter which account was
        			// removed.
        			spChache.setUserId("");
                }
            }); 
			return convertView;
		}
	}

	private final class ViewHolder {
		public TextView corpname;
		public TextView corpid;
		public TextView del;
		public ImageView ivisLog;
	}
	
}
