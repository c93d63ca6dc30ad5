/*
 * Lets the user type a name and create a new contact group. The commit button sends the name to
 * the server on a worker thread. On success it sets RESULT_OK and syncs the groups, otherwise it
 * sets RESULT_CANCELED, and in both cases it then closes the screen. A blank name closes the
 * screen at once with RESULT_CANCELED, while the back and cancel buttons close it without setting
 * a result.
 */
package com.ixrera.mts.mobile.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrera.mts.mobile.ui.MMImageButton;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.yiqiao.app.R;

public class GroupAddUI extends MyActivity {
	
	Context mContext = null;
	
	private LinearLayout content;
	
	private View content_v;
	
	private EditText name_et;
	
	private Button cancel_btn,commit_btn;
	
	private LayoutInflater inflater;
	
	private MMImageButton leftBtn, rightBtn;
	
	private BtnOnClickListener listener;
	
	private TextView title;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.mm_pref);
		listener = new BtnOnClickListener();
		inflater = (LayoutInflater )this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content = (LinearLayout)findViewById(R.id.content_lv);
		content_v = inflater.inflate(R.layout.contact_group_add, null);
		// The form layout must be added to the page before the findViewById calls below can find
		// its fields.
		content.addView(content_v,LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		name_et = (EditText)findViewById(R.id.contact_group_add_tv);
		cancel_btn = (Button)findViewById(R.id.contact_group_add_cancel_btn);
		commit_btn = (Button)findViewById(R.id.contact_group_add_commit_btn);
		cancel_btn.setOnClickListener(listener);
		commit_btn.setOnClickListener(listener);
		// initUITitle runs after the listener is created, because it attaches that listener to the
		// back button.
		initUITitle();
	}
	
	private void initUITitle(){
		leftBtn = (MMImageButton)findViewById(R.id.title_left);
		rightBtn = (MMImageButton)findViewById(R.id.title_right);
		title = (TextView)findViewById(R.id.title);
	
		title.setText("新建群");
					
		leftBtn = (MMImageButton)findViewById(R.id.title_left);
		rightBtn = (MMImageButton)findViewById(R.id.title_right);
		title = (TextView)findViewById(R.id.title);        
		
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.mm_title_btn_back);
		leftBtn.setTitle(R.string.app_back);
		
		rightBtn.setVisibility(View.VISIBLE);
		// The right button is shown with a transparent background and gets no click listener.
		rightBtn.setBackgroundResource(android.R.color.transparent);
	
		leftBtn.setOnClickListener(listener);
	}
	
	
	public class BtnOnClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_left:
			{
				finish();
				break;
			}
			case R.id.contact_group_add_cancel_btn : {
				finish();
				break;
			}
			case R.id.contact_group_add_commit_btn : {
				String name = name_et.getText().toString();
				// A name made only of spaces counts as empty.
				if (name == null || "".equals(name.trim())) {
					setResult(Activity.RESULT_CANCELED);
					finish();
					break;
				}
				
				// The untrimmed name is sent, so surrounding spaces are kept, and this network
				// call runs on a worker thread; the screen closes once the server has answered.
				new Thread(new Runnable() {
					public void run() {
						int result = ContactsUtil.addGroup(name);
						if (result == 0) {
							setResult(Activity.RESULT_OK);
							// The group sync runs on this worker thread, after the result is set
							// and before the screen is closed.
							Tools.sychGroup();
						} else {
							setResult(Activity.RESULT_CANCELED);
						}
						// finish is posted to the UI thread, and only after the network work above
						// has finished.
						runOnUiThread(new Runnable() {
							public void run() {
								finish();
							}
						});
					}
				}).start();
				break;
			}
			}
		}
	 }
	
}
