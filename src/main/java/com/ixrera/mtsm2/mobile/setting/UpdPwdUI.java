/*
 * Changes the login password. On submit, three checks run in order: the old password must match
 * the stored one, the two new entries must be equal, and the length must be 6 to 12. The first
 * check that fails shows a toast and stops. When all pass, a worker calls updPwd with the new
 * password and the login id. A handler message then reports the result. On success the new
 * password is saved locally, so the next old-password check compares against it.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.util.DialogUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;

public class UpdPwdUI extends MyActivity implements View.OnClickListener{
	
	private EditText old_mm,new_mm1,new_mm2;
	
	private Context mcontext;
	
	private SharePreferenceUtil mSpUtil;
	private final int SUBMIT_SUCCES = 201;
	
	private final int SUBMIT_FALSE = 202;
	private Dialog connectDialog;
	
	/**
	 * Field initializer, so the handler is bound to the thread constructing the activity and
	 * handles messages there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUBMIT_SUCCES:
			  	Toast.makeText(mcontext, "修改成功!", Toast.LENGTH_LONG).show();
			  	// The field is read again when the message is handled, so the stored text is
			  	// whatever it holds at that moment.
			  	mSpUtil.setPassword(new_mm1.getText().toString());
			  	connectDialog.dismiss();
			  break;
			case SUBMIT_FALSE:
			  	Toast.makeText(mcontext, "修改失败!", Toast.LENGTH_LONG).show();
			  	connectDialog.dismiss();
			  break;
			}
		}
	};
	
	private Runnable submit = new Runnable(){
		   
			@Override
			public void run() {
			   IFacade service = new FacadeImpl();
			   String newMm = new_mm1.getText().toString();
			   int res = service.updPwd(newMm, mSpUtil.getLoginId());
			   // Only 0 counts as success; any other return value reports failure.
			   if(res==0){
				   handler.sendEmptyMessage(SUBMIT_SUCCES);
			   }else{
				   handler.sendEmptyMessage(SUBMIT_FALSE);
			   }
			}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext = this;
		setContentView(R.layout.sl_shezhi_mm);
		mSpUtil = MtsmApplication.getInstance().getSpUtil();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		
		Button subBtn  = (Button) findViewById(R.id.submit);
		subBtn.setOnClickListener(this);
		
		old_mm = (EditText) findViewById(R.id.old_mm);
		new_mm1 = (EditText) findViewById(R.id.new_mm1);
		new_mm2 = (EditText) findViewById(R.id.new_mm2);
	}

	@Override
	public void onClick(View v) {
		 switch(v.getId()){
		 case R.id.back:
			  finish();
			  break;
		 case R.id.submit:
			  old_mm.clearFocus();
			  new_mm1.clearFocus();
			  new_mm2.clearFocus();
			  String oldMM = old_mm.getText().toString();
			  // Compared against the locally stored password, not the service.
			  if(!oldMM.equals(mSpUtil.getPassword())){
				  Toast.makeText(mcontext, "旧密码错误!", Toast.LENGTH_LONG).show();
			  }else{
				  String newMM1 = new_mm1.getText().toString(); 
				  String newMM2 = new_mm2.getText().toString();
				  if(!newMM1.equals(newMM2)){
					 Toast.makeText(mcontext, "两次输入的新密码不一致!", Toast.LENGTH_LONG).show();
				  }else{
					  // Length is checked after equality: 5 characters is rejected, 6 through 12
					  // pass, and 13 is rejected.
					  if(newMM1.length()<6 || newMM1.length()>12){
						  Toast.makeText(mcontext, "设置密码的长度为6到12位!", Toast.LENGTH_LONG).show();
					  }else{
						   connectDialog=DialogUtil.getLoadingDialog(this, "正在提交...");
						   connectDialog.show();
						   //调用提交信息
						   new Thread(submit).start();
					  }
				  }
			  }
			  break;
		 }
	}
 
}
