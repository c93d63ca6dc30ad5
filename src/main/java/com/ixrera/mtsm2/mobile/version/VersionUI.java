/*
 * Shows the release notes of versions newer than the installed one and, on confirmation, starts
 * the package download. onCreate reads the target Version from the vObj extra and fetches the
 * version list on a worker thread, which posts LOAD_OK to a main-thread handler that fills the
 * text view. The OK button runs Update.doInBackground on a new thread with a URL built from the
 * server host and the version's file name, then closes the activity.
 */
package com.ixrera.mtsm2.mobile.version;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yiqiao.app.R;

import java.util.List;

public class VersionUI extends Activity implements View.OnClickListener{
	private String TAG=this.getClass().getSimpleName();
	private Context mcontext;
	private Version version;
	private List versions;
	private StringBuffer sb;
	private TextView content;
	private ProgressDialog progressDialog;
	private Update update;
	
	private Handler handler;
	private final int LOAD_OK=201;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mcontext=this;
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.sl_update_dialog);
        
        sb=new StringBuffer("");

        // Created on the main thread in onCreate, so messages from the fetch thread are handled
        // where the text view may be touched.
        handler=new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case LOAD_OK:{
						if (versions!=null) {
							for (int i = 0; i < versions.size(); i++) {
								Version version=(Version)versions.get(i);
								// Stops at the first entry not newer than the installed code, so
								// the list must be newest first; with installed code 5 and codes
								// 7, 6, 5, 4 only 7 and 6 are shown.
								if (version.getVersionCode()<=VersionUtil.getVerCode(mcontext)) {
									break;
								}
								sb.append("版本号:");
								sb.append(version.getVersionName());
								sb.append("\n");
								sb.append("发布日期：");
								sb.append(version.getVersionDate());
								sb.append("\n");

								sb.append("更新内容：");

								sb.append(version.getVersionContent());
								sb.append("\n");
								sb.append("\n");
							}
						}
						// When fetching failed, versions is null and the text is set empty.
						content.setText(sb.toString());
						break;
					}
							
				}
				
			}
		};
        
        Button ok_btn=(Button)findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(this);
        Button cancel_btn=(Button)findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        
        content=(TextView)findViewById(R.id.content);
        
        version=(Version)getIntent().getSerializableExtra("vObj");
        
        new Thread(vContent).start();
        
        progressDialog = new ProgressDialog(mcontext);

        progressDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载安装包......");
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setSecondaryProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // This later call wins, leaving the dialog cancelable.
        progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
				@Override public void onCancel(DialogInterface dialog) { 
					try {
						if (update != null) {
							// cancel does not stop a doInBackground call made directly on another
							// thread; clearing setupContinue is what keeps the installer from
							// opening.
							update.cancel(true);
							update.setupContinue = false;
						}
						finish();
					} catch (Exception e) {
						
					}
				} 
			}); 
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.ok_btn:
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					update = new Update(progressDialog, mcontext);
					String url=VersionHttp.serverVersionHost()+version.getVersionFile();
					Log.i(TAG, url);
					
					// Called directly rather than through execute, so the download runs on this
					// plain thread and no other AsyncTask callbacks run.
					update.doInBackground(url);
				}
			}).start();
			
			finish();
			break;
		case R.id.cancel_btn:
			finish();
			break;
		}
    }
    
  
	
	private Runnable vContent = new Runnable() {
		public void run() {
			versions=VersionHttp.getVersionList();
			handler.sendEmptyMessage(LOAD_OK);
			
		}
	};
	
	
}
