/*
 * Reads one on/off setting from the server and lets the user change and submit it, using two radio
 * buttons. onCreate creates the views and a Handler before it starts the load thread, so the
 * handler exists by the time the worker posts to it. Each worker (soapLoad for reading, subConfig
 * for writing) calls FacadeImpl off the main thread and reports back only through an integer
 * message code. The handler hides the shared loading dialog and then either checks a button or
 * shows a toast. loadingDialog is shared by the load and submit paths.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.util.DialogUtil;
import com.yiqiao.app.R;

public class WrkSchSettingUI extends MyActivity implements View.OnClickListener{

	private Context mContext;
	/**
	 * Created in initView for the load and replaced in onClick for each submit; every handler
	 * branch hides it, and finish dismisses whichever one the field holds at that moment.
	 */
	private Dialog loadingDialog;
	private RadioGroup wrkGroup;
	private RadioButton wrkOn;
	private RadioButton wrkOff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_setting_iswrk);
		mContext=this;
		initView();
		initHandler();
		// The server read runs here, and its result reaches the UI only through the handler
		// message.
		new Thread(soapLoad).start();
	}
	
	@Override
	public void finish() {
		// Dismissing, not just hiding, lets the dialog's window close together with the activity.
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
		super.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submit:
			// A new dialog is built on each submit press, and the submit result message hides it.
			loadingDialog=DialogUtil.getLoadingDialog(WrkSchSettingUI.this, "正在提交...");
			loadingDialog.show();
			new Thread(subConfig).start();
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	
	/**
	 * 访问服务端获取配置
	 */
	private Runnable soapLoad=new Runnable(){
		@Override
		public void run() {
			IFacade service=new FacadeImpl();
			int isWrk=service.getIsWrkSchValue();
			// -1 is the only value treated as a read failure; any other value goes in arg1, and
			// the handler maps 0 to "off" and everything else to "on" (for example 1 or 2 both
			// check wrkOn).
			if(isWrk==-1){
				handler.sendEmptyMessage(HANDLER_LOAD_DATA_FAULT);
			}
			else{
				Message msg=new Message();
				msg.arg1=isWrk;
				msg.what=HANDLER_LOAD_DATA_SUCCESS;
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * 访问服务端提交配置
	 */
	private Runnable subConfig=new Runnable(){
		@Override
		public void run() {
			IFacade service=new FacadeImpl();
			boolean isWrk=false;
			// Reads the checked button from the worker thread; if neither button is checked it
			// reports a submit fault without calling the server.
			int chkId=wrkGroup.getCheckedRadioButtonId();
			switch(chkId){
			case R.id.wrkon:
				isWrk=true; break;
			case R.id.wrkoff:
				isWrk=false; break;
			default:
				handler.sendEmptyMessage(HANDLER_SUBMIT_FAULT);
				return ;
			}
			// The true/false result of the update call alone decides which message is sent.
			boolean res=service.updIsWrkSch(isWrk);
			if(res){
				handler.sendEmptyMessage(HANDLER_SUBMIT_SUCCESS);
			}
			else{
				handler.sendEmptyMessage(HANDLER_SUBMIT_FAULT);
			}
		}
	};	
	
	private void initView() {
		loadingDialog=DialogUtil.getLoadingDialog(WrkSchSettingUI.this, "设置读取中...");
		loadingDialog.show();
		wrkGroup=(RadioGroup)findViewById(R.id.iswrkgroup);
		wrkOn=(RadioButton)findViewById(R.id.wrkon);
		wrkOff=(RadioButton)findViewById(R.id.wrkoff);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}
	
	private Handler handler;
	/**
	 * A Handler built with the no-argument constructor binds to the looper of the calling thread,
	 * which here is the main thread from onCreate, so handleMessage can touch views.
	 */
	private void initHandler() {
		handler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_LOAD_DATA_SUCCESS:
					loadingDialog.hide();
					int isWrk=msg.arg1;
					// Only an exact 0 selects wrkOff.
					if(isWrk==0){
						wrkOff.setChecked(true);
					}
					else{
						wrkOn.setChecked(true);
					}
					break;
				case HANDLER_LOAD_DATA_FAULT:
					loadingDialog.hide();
					Toast.makeText(mContext,"远程读取设置失败",Toast.LENGTH_LONG).show();
					break;
				case HANDLER_SUBMIT_SUCCESS:
					loadingDialog.hide();
					Toast.makeText(mContext,"提交完毕",Toast.LENGTH_LONG).show();
					break;
				case HANDLER_SUBMIT_FAULT:
					loadingDialog.hide();
					Toast.makeText(mContext,"提交失败",Toast.LENGTH_LONG).show();
					break;
				}
			};
		};
	}
	
	/**
	 * Private message codes shared between the two worker runnables and the handler; the values
	 * matter only in that they are distinct.
	 */
	private final int HANDLER_LOAD_DATA_SUCCESS=101;
	private final int HANDLER_LOAD_DATA_FAULT=102;
	private final int HANDLER_SUBMIT_SUCCESS=103;
	private final int HANDLER_SUBMIT_FAULT=104;
}
