/*
 * Lists the app entries, one row per name with its icon, and opens the automatic-call task screen
 * when the entry at position 1 is tapped. onCreate turns the two parallel arrays into maps keyed
 * "hicon" and "appname", which the SimpleAdapter binds to each row's icon and app_name views.
 */
package com.ixrera.mts.mobile.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixrera.mtsm2.mobile.MyActivity;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppActivity extends MyActivity{
	private List<Map<String, Object>> listAllApp;
	SimpleAdapter	sAdapter;
	private Context m_context;
	private String[] names = {"会议", "自动外呼","传真"};
	/**
	 * Read by the same index as names, so it needs at least as many entries; a shorter array would
	 * throw in the loop below.
	 */
	private int[] iconIds = {R.drawable.sym_presence_available, R.drawable.sym_presence_available, R.drawable.sym_presence_available};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be asked for before the content is added, which super.onCreate does.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app);
		m_context = this;

		listAllApp = new ArrayList<Map<String, Object>>();		
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> lItem = new HashMap<String, Object>();
			
			lItem.put("hicon", iconIds[i]);
			lItem.put("appname", names[i]);
			
			listAllApp.add(lItem);
		}

		// The from-keys and to-ids pair up by position: "hicon" fills R.id.icon and "appname"
		// fills R.id.app_name.
		sAdapter = new SimpleAdapter(this, listAllApp,
				R.layout.app_listv_item, new String[] { "hicon", "appname" },
				new int[] {R.id.icon, R.id.app_name });

		ListView lvAppList = (ListView) findViewById(R.id.listView1);
		lvAppList.setAdapter(sAdapter);
		lvAppList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch(position)
				{
				// Only the second row, index 1, starts a screen; taps on rows 0 and 2 match no
				// case and do nothing.
				case 1:
					startActivity(new Intent(m_context, AutoCallActivity.class));
					break;
				}
			}			
		});		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.app, menu);
		return true;
	}

}
