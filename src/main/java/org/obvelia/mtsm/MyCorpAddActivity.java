/*
 * Collects a company id, user id and password, checks them locally, then verifies them with
 * LoginService on a background thread. On success it stores a new MyCorpDate row. The worker
 * reports its outcome to handler through message codes. handler then shows a toast, or finishes
 * with RESULT_OK so that MyCorpActivity reloads its list. onClick copies the fields into corpid,
 * userid and secret before starting the thread, which reads them.
 */
package org.obvelia.mtsm;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.ixrera.mts.iface.LoginService;
import com.ixrera.mts.mobile.db.SqliteGlobal;
import com.ixrera.mtsm2.mobile.MtsUser;
import com.ixrera.mtsm2.mobile.contact.ClearEditText;
import com.ixrera.util.T;
import com.yiqiao.app.R;

import java.net.SocketTimeoutException;

public class MyCorpAddActivity extends Activity implements OnClickListener
{
	private String corpid = "";
	private String userid = "";
	private String secret ="";
	/**
	 * Message codes sent from checkuseraccount to handler; they only need to be distinct from one
	 * another.
	 */
	final int MSG_GET_LOGSVR_SUCC = 3;
	final int MSG_GET_LOGSVR_FAIL = 4;
	final int MSG_ADM_LOGSVR_NOUSER = 105;
	final int MSG_GET_LOGSVR_TIMEOUT = 108;
	
	
	private ClearEditText edt_corpid;
	private ClearEditText edt_userid;
	private ClearEditText edt_loginpwd1;

	private SqliteGlobal database = null;
	private SQLiteDatabase db = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		setContentView(R.layout.activity_my_corp_add);
		
		// Set up the login form.
		findViewById(R.id.btn_save_corpinfo).setOnClickListener(this);
		edt_corpid = (ClearEditText) findViewById(R.id.et_corpid);
		edt_userid = (ClearEditText) findViewById(R.id.et_userid);
		edt_loginpwd1 = (ClearEditText) findViewById(R.id.et_loginPwd1);
		
		database = new SqliteGlobal(this);
		db = database.getReadableDatabase();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.my_corp_add, menu);
		return true;
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

			case R.id.btn_save_corpinfo:
				corpid = edt_corpid.getText().toString();
				userid = edt_userid.getText().toString();
				secret = edt_loginpwd1.getText().toString();
				
				// Only the length is checked here: "12345678" (8 characters) shows the prompt, and
				// the text is parsed as a number later.
				if(corpid.length()!=9) {
					T.showLong(this, R.string.logininputcorpid);
					return;
				}
				if(userid.length()<=0) {
					T.showLong(this, R.string.logininputuserid);
					return;
				}
				if(secret.length()<=0) {
					T.showLong(this, R.string.logininputpwd);
					return;
				}
				
				// Runs the network check off the main thread; each valid tap starts a new thread.
				new Thread(checkuseraccount).start();
				
				break;
			default:
				{}
		}
	}
	
	/**
	 * Checks the account with the server and stores it on success.
	 */
	Runnable checkuseraccount = new Runnable()
	{
		@SuppressWarnings("unchecked")
		public void run()
		{
			Object[] result = null;
			try {
				// A nine-digit corp id always fits in an int, since 999999999 is below 2147483647.
				result = LoginService.getAdmUser(Integer.parseInt(corpid), Integer.parseInt(userid));
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_GET_LOGSVR_TIMEOUT);
				return;
			}
			
			// result[0] is the success flag, and result[1] is read as the MtsUser only when that
			// flag is true.
			boolean res = (Boolean) result[0];
			if (!res)
			{
				handler.sendEmptyMessage(MSG_GET_LOGSVR_FAIL);
			}
			else
			{
				MtsUser muser = (MtsUser) result[1];
				if(muser==null)
				{
					handler.sendEmptyMessage(MSG_ADM_LOGSVR_NOUSER);
				}
				else
				{
					// The row takes its web port and IP from the server reply, with an empty name
					// and MTS id and ISLOGINED "0", so the list shows it with the corp_nologin
					// icon.
					ContentValues cv = new ContentValues();
					cv.put("CORPID", corpid);
					cv.put("USERID", userid);
					cv.put("PASSWD", secret);
					cv.put("CORPNAME", "");
					cv.put("WEBPORT", muser.getWebport());
					cv.put("MTSID", "");
					cv.put("SERVERIP", muser.getIp());
					cv.put("ISLOGINED", "0");

					// The insert finishes before SUCC is sent, so the reload that follows in the
					// caller sees the new row.
					db.insert("MyCorpDate", null, cv);
					
					handler.sendEmptyMessage(MSG_GET_LOGSVR_SUCC);
				}
			}
		}
	};

	/**
	 * msg handler
	 */
	Handler handler = new Handler()
	{
		// The Handler is created with no arguments during activity construction, so it is bound to
		// the main looper and may safely touch UI here.
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_GET_LOGSVR_SUCC:
				Intent intent = new Intent();
				// The intent is empty because only the result code matters to MyCorpActivity.
				MyCorpAddActivity.this.setResult(RESULT_OK, intent);
				MyCorpAddActivity.this.finish();
				break;
				case MSG_GET_LOGSVR_FAIL:
				// A server refusal and a missing user both show the same account-error toast, and
				// the screen stays open for another try.
				case MSG_ADM_LOGSVR_NOUSER:
					Toast.makeText(MyCorpAddActivity.this, "账号输入有误，请重新输入！", Toast.LENGTH_LONG).show();
					break;
				case MSG_GET_LOGSVR_TIMEOUT:
					Toast.makeText(MyCorpAddActivity.this, "网络错误，请检查网络", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};
}
