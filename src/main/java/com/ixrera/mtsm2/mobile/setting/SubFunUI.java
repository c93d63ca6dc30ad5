/*
 * Shows the current user's extension function settings. On create, a worker thread loads a SubFun
 * and a SubInfo for the number held in shared preferences. A LOADING_OK message then fills the
 * texts and toggle images on the UI thread. Tapping a toggle flips its bit in sf, swaps the image
 * at once, and starts a worker that sends the new value to the service; the call's result is not
 * checked. Other rows open separate setting screens.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.util.DialogUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;

public class SubFunUI extends MyActivity implements View.OnClickListener{
	
	/**
	 * Written by the load thread and read by the handler and the click handlers; null until
	 * loading finishes, and still null if the service returned none.
	 */
	private SubFun sf;
	
	/**
	 * Only used to decide whether the voice mailbox row is made visible.
	 */
	private SubInfo info;
	
	private Dialog loadingDialog;
	
	private SharePreferenceUtil mSpUtil;
	
	private TextView tx1,tx2;
	
	private ImageView miandarao,liuyanlanjie;
	
	private LinearLayout yyxl;
	
	private Handler handler;
	
	private final int LOADING_OK = 101;

	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_shezhi_fjgn);
		findViewById(R.id.back).setOnClickListener(this);
		tx1 = (TextView) findViewById(R.id.tx1);
		tx2 = (TextView) findViewById(R.id.tx2);
		miandarao = (ImageView) findViewById(R.id.miandarao);
		liuyanlanjie = (ImageView) findViewById(R.id.liuyanlanjie); 
		findViewById(R.id.ll4).setOnClickListener(this);
		findViewById(R.id.ll5).setOnClickListener(this);
		yyxl = (LinearLayout) findViewById(R.id.yyyx_ll);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) { 
				case LOADING_OK:
					// A null sf means reading the settings failed; the toggles then stay inert,
					// because their click cases break on null.
					if(sf!=null){ 
						tx1.setText(sf.getPreview());
						tx2.setText(sf.getRecord());
						if(sf.isDnd()){ 
							miandarao.setImageResource(R.drawable.setting_on);
						}else{
							miandarao.setImageResource(R.drawable.setting_off);	
						}
						
						if(sf.isLiuyanLanjie()){ 
							liuyanlanjie.setImageResource(R.drawable.setting_on);
						}else{
							liuyanlanjie.setImageResource(R.drawable.setting_off);	
						} 
						// The voice mailbox row is made visible only when SubInfo was loaded.
						if(info!=null){
							yyxl.setVisibility(View.VISIBLE);
						} 
						loadingDialog.dismiss();
					}else{
						loadingDialog.dismiss();
						Toast.makeText(SubFunUI.this, "当前分机设置读取失败。", Toast.LENGTH_LONG).show();
					}
					break; 
				}
			}
		};
		// Must be assigned before the load thread starts, because load reads the user number from
		// it.
		mSpUtil=MtsmApplication.getInstance().getSpUtil();
		//免打扰
		miandarao.setOnClickListener(this);
		//留言览阅 
		liuyanlanjie.setOnClickListener(this); 
		findViewById(R.id.yyyx_ll).setOnClickListener(this);
		loadingDialog=DialogUtil.getLoadingDialog(this, "数据读取中...");
		loadingDialog.show();
		new Thread(load).start();
	}
	
	private Runnable load = new Runnable(){
		@Override
		public void run() {
			IFacade service = new FacadeImpl();
			sf = service.getSubFunction(mSpUtil.getUserFjh()); 
			info = service.getSubInfo(mSpUtil.getUserFjh()); 
			// Sent whether or not the lookups returned null; the handler decides what to show.
			handler.sendEmptyMessage(LOADING_OK);
		}
	  
	  };
 
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back:
			finish();
			break; 
		case R.id.miandarao:
			if(sf==null) break;
		    // Local state is flipped first, because upd1 reads sf when it runs to choose the value
		    // it sends.
		    if(sf.isDnd()){
		    	 sf.setDnd(false);
		    	 miandarao.setImageResource(R.drawable.setting_off);	
		    	 miandarao.invalidate();
		    }else{
		    	sf.setDnd(true);
		    	miandarao.setImageResource(R.drawable.setting_on);
		    	miandarao.invalidate();
		    } 
			new Thread(upd1).start();
			break;
		case R.id.liuyanlanjie:
			if(sf==null) break;
			if(sf.isLiuyanLanjie()){
				sf.setLieyanLanjie(false);
		    	liuyanlanjie.setImageResource(R.drawable.setting_off);	
		    	liuyanlanjie.invalidate();
		    }else{
		    	sf.setLieyanLanjie(true);
		    	liuyanlanjie.setImageResource(R.drawable.setting_on);
		    	liuyanlanjie.invalidate();
		    } 
			new Thread(upd2).start();
			break;
		case R.id.ll4:
			 // The same local intent variable is reused by the following cases.
			 Intent intent= new Intent(this,ManyouUI.class);
        	  startActivity(intent);
			break;
		case R.id.ll5:
			intent= new Intent(this,CallDivertUI.class);
      	  	startActivity(intent);
			break;
		case R.id.yyyx_ll:
			intent= new Intent(this,VoiceMailBoxUI.class);
      	  	startActivity(intent);
			break;
		}
	}
	
	Runnable upd1 = new Runnable(){
		@Override
		public void run() {
			IFacade service = new FacadeImpl();
			if(sf.isDnd()){
				 service.updSubDND(mSpUtil.getUserFjh(),true);
			}else{
				 service.updSubDND(mSpUtil.getUserFjh(),false);
			}
		}
	};
	
	Runnable upd2 = new Runnable(){
		@Override
		public void run() {
			IFacade service = new FacadeImpl();
			if(sf.isLiuyanLanjie()){
				 service.updSubMail(mSpUtil.getUserFjh(),true);
				 // Receiver.startsupcall receives the same flag that was just sent for the mail
				 // setting.
				 Receiver.startsupcall(true);
			}else{
				 service.updSubMail(mSpUtil.getUserFjh(),false); 
				 Receiver.startsupcall(false);
			}
		}
	};
	
}
