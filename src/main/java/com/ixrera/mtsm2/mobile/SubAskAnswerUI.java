/*
 * Shows one pending extension-permission request, identified by the "askId" intent extra, as a
 * read-only form and lets the user agree to it or refuse it. onCreate binds the views with every
 * checkbox hidden, shows a loading dialog and starts LoadAsk on a worker thread. LoadAsk reads the
 * request from the local DAO and the extension from IFacade, then posts a Message to the
 * main-thread handler, which fills the form or shows a toast. The agree and refuse buttons start
 * AnswerAsk, which submits the decision and posts a result code that closes the screen.
 */
package com.ixrera.mtsm2.mobile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.mobile.persistence.dao.SubnumberAskAnswerDao;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.mts.mobile.persistence.model.SubnumberAskAnswer;
import com.ixrera.util.DialogUtil;
import com.yiqiao.app.R;

import org.obvelia.net.NetUtil;

/**
 * 分机权限处理界面
 * 权限变更，暂不支持选其他
 *
 */
public class SubAskAnswerUI extends MyActivity implements View.OnClickListener {
	
	/**
	 * Kept so the worker threads can pass a Context to NetUtil.isNetConnected.
	 */
	private Context context;
	
	/**
	 * Shows the requested call class as one checked radio button; initSubnumberView makes each
	 * child unclickable, so it is display only.
	 */
	private RadioGroup subPermission;
	private CheckBox chkTonghualuyin;
	private CheckBox chkMiandarao;
	private CheckBox chkQianfeitingji;
	private CheckBox chkHujiaodaida;
	private CheckBox chkTonghuaxianshi;
	private CheckBox chkQiangcha;
	private CheckBox chkQiangchai;
	private CheckBox chkSanfang;
	private CheckBox chkMimasuo;
	private CheckBox chkYueguomiandarao;
	private CheckBox chkYueguomishu;
	private CheckBox chkJinzhiwaixianzhijiehuru;
	private CheckBox chkJinzhizhuanruwaixian;
	private CheckBox chkZhujiaopaicha;
	private CheckBox chkJinyongfenjigongneng;
	private CheckBox chkHujiaodengdai;
	
	/**
	 * Created on the main thread in onCreate, so handleMessage runs on the UI thread; LoadAsk and
	 * AnswerAsk only post codes to it and never touch views themselves.
	 */
	private Handler handler;
	/**
	 * Codes for msg.what; each one has exactly one case in handleMessage, so the values must stay
	 * distinct.
	 */
	private final int LOADING_OK = 101;
	private final int NO_NET = 102;
	private final int NO_ASKID_0 = 103;
	private final int SUBNUMBER_NULL = 104;
	private final int NO_ASK_FOUND = 105;
	private final int ANSWER_SUCCES = 106;
	private final int ANSWER_FAULT = 107;
	private final int SUBASK_DEAUED = 108;
	
	/**
	 * Sent as the status to answerSubnumberAsk2 and stored locally by updStatus; both are nonzero,
	 * which is what LOADING_OK later reads as "already handled".
	 */
	private final int AGREE = 1;
	private final int REFUSE = 2;
	/**
	 * answerAsk replaces this dialog, and the handler dismisses whichever dialog is current.
	 */
	private Dialog loadingDialog;
	
	/**
	 * Defaults to 0 when the extra is missing; LoadAsk treats 0 as a bad parameter.
	 */
	private int askId;
	private int targetDealUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.sl_subask_answer);
		
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOADING_OK:
					// These keys must match the ones LoadAsk puts into the Bundle.
					Subnumber sub = (Subnumber)msg.getData().getSerializable("sub");
					SubnumberAskAnswer answer = (SubnumberAskAnswer)msg.getData().getSerializable("answer");
					initSubnumberView(sub, answer);
					// A status of 1 or 2, written by updStatus after an earlier answer, means the
					// request was settled. The form is still shown, but both buttons are disabled.
					if(answer.getStatus() != 0 ){
						Toast.makeText(SubAskAnswerUI.this, "请求已处理。", Toast.LENGTH_LONG).show();
						findViewById(R.id.btn_refuse).setClickable(false);
						findViewById(R.id.btn_agree).setClickable(false);
					}
					loadingDialog.dismiss();
					break;
				// Posted only by AnswerAsk; the screen stays open, so the user can press a button
				// again.
				case NO_NET:
					Toast.makeText(SubAskAnswerUI.this, "无网络。", Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				// With no askId there is nothing to show, so the activity closes.
				case NO_ASKID_0:
					Toast.makeText(SubAskAnswerUI.this, "参数错误。", Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					SubAskAnswerUI.this.finish();
					break;
				// The form stays unfilled and the activity stays open.
				case SUBNUMBER_NULL:
					Toast.makeText(SubAskAnswerUI.this, "请求分机号已不存在。", Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				case NO_ASK_FOUND:
					Toast.makeText(SubAskAnswerUI.this, "未找到发起的申请。", Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				// The success, failure and already-handled outcomes all close the screen after the
				// toast.
				case ANSWER_SUCCES:
					Toast.makeText(SubAskAnswerUI.this, "提交成功。", Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					finish();
					break;
				case ANSWER_FAULT:
					Toast.makeText(SubAskAnswerUI.this, "提交失败。", Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					finish();
					break;
				case SUBASK_DEAUED:
					Toast.makeText(SubAskAnswerUI.this, "请求已由他人处理。", Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					finish();
					break;
				default:
					break;
				}
			}
		};
		
		initView();
		// Read after initView and before the thread starts, so LoadAsk gets the final value.
		askId = getIntent().getIntExtra("askId", 0);
		// The dialog is shown before the thread starts, so every handler branch has a live dialog
		// to dismiss.
		loadingDialog = DialogUtil.getLoadingDialog(this, "数据读取中...");
		loadingDialog.show();
		new Thread(new LoadAsk(askId)).start();
	}
	/**
	 * Renders the request: clazz picks a radio button, sub.getDntype picks which checkboxes
	 * appear, and bits of answer.getService tick them. Every control is then locked.
	 */
	private void initSubnumberView(Subnumber sub,SubnumberAskAnswer answer){
		// The values 1000 to 1003 map in order to sub_neixian, sub_shihua, sub_guonei and
		// sub_guoji. For example, 1002 selects sub_guonei, while any other value such as 999 falls
		// back to sub_neixian.
		if(answer.getClazz() == 1000){
			subPermission.check(R.id.sub_neixian);
		}else if(answer.getClazz() == 1001){
			subPermission.check(R.id.sub_shihua);
		}else if(answer.getClazz() == 1002){
			subPermission.check(R.id.sub_guonei);
		}else if(answer.getClazz() == 1003){
			subPermission.check(R.id.sub_guoji);
		}else{
			subPermission.check(R.id.sub_neixian);
		}
		// Blocks user clicks on each radio button; the program still checked one above.
		for(int i = 0;i <subPermission.getChildCount();i++){
			subPermission.getChildAt(i).setClickable(false);
		}
		
		// Boxes not listed for a type stay GONE from initView, and an unknown type shows none.
		// Types 1, 32 and 64 show the same 13 boxes. Type 2 shows 4. Type 4 adds hujiaodengdai and
		// mimasuo but not sanfang. Type 16 has sanfang and mimasuo but not jinyongfenjigongneng or
		// hujiaodengdai.
		switch (sub.getDntype()) {
		case 1:
			chkMiandarao.setVisibility(View.VISIBLE);
			chkJinyongfenjigongneng.setVisibility(View.VISIBLE);
			chkQianfeitingji.setVisibility(View.VISIBLE);
			chkHujiaodaida.setVisibility(View.VISIBLE);
			chkTonghuaxianshi.setVisibility(View.VISIBLE);
			chkTonghualuyin.setVisibility(View.VISIBLE);
			chkQiangcha.setVisibility(View.VISIBLE);
			chkQiangchai.setVisibility(View.VISIBLE);
			chkYueguomiandarao.setVisibility(View.VISIBLE);
			chkYueguomishu.setVisibility(View.VISIBLE);
			chkJinzhiwaixianzhijiehuru.setVisibility(View.VISIBLE);
			chkJinzhizhuanruwaixian.setVisibility(View.VISIBLE);
			chkZhujiaopaicha.setVisibility(View.VISIBLE);
			break;
		case 2:
			chkMiandarao.setVisibility(View.VISIBLE);
			chkQianfeitingji.setVisibility(View.VISIBLE);
			chkHujiaodaida.setVisibility(View.VISIBLE);
			chkTonghuaxianshi.setVisibility(View.VISIBLE);
			break;
		case 4:
			chkTonghualuyin.setVisibility(View.VISIBLE);
			chkMiandarao.setVisibility(View.VISIBLE);
			chkJinyongfenjigongneng.setVisibility(View.VISIBLE);
			chkQianfeitingji.setVisibility(View.VISIBLE);
			chkHujiaodaida.setVisibility(View.VISIBLE);
			chkTonghuaxianshi.setVisibility(View.VISIBLE);
			chkQiangcha.setVisibility(View.VISIBLE);
			chkQiangchai.setVisibility(View.VISIBLE);
			chkHujiaodengdai.setVisibility(View.VISIBLE);
			chkMimasuo.setVisibility(View.VISIBLE);
			chkYueguomiandarao.setVisibility(View.VISIBLE);
			chkYueguomishu.setVisibility(View.VISIBLE);
			chkJinzhiwaixianzhijiehuru.setVisibility(View.VISIBLE);
			chkJinzhizhuanruwaixian.setVisibility(View.VISIBLE);
			chkZhujiaopaicha.setVisibility(View.VISIBLE);
			break;
		case 16:
			chkTonghualuyin.setVisibility(View.VISIBLE);
			chkMiandarao.setVisibility(View.VISIBLE);
			chkQianfeitingji.setVisibility(View.VISIBLE);
			chkHujiaodaida.setVisibility(View.VISIBLE);
			chkTonghuaxianshi.setVisibility(View.VISIBLE);
			chkQiangcha.setVisibility(View.VISIBLE);
			chkQiangchai.setVisibility(View.VISIBLE);
			chkSanfang.setVisibility(View.VISIBLE);
			chkMimasuo.setVisibility(View.VISIBLE);
			chkYueguomiandarao.setVisibility(View.VISIBLE);
			chkYueguomishu.setVisibility(View.VISIBLE);
			chkJinzhiwaixianzhijiehuru.setVisibility(View.VISIBLE);
			chkJinzhizhuanruwaixian.setVisibility(View.VISIBLE);
			chkZhujiaopaicha.setVisibility(View.VISIBLE);
			break;
		case 32:
			chkMiandarao.setVisibility(View.VISIBLE);
			chkJinyongfenjigongneng.setVisibility(View.VISIBLE);
			chkQianfeitingji.setVisibility(View.VISIBLE);
			chkHujiaodaida.setVisibility(View.VISIBLE);
			chkTonghuaxianshi.setVisibility(View.VISIBLE);
			chkTonghualuyin.setVisibility(View.VISIBLE);
			chkQiangcha.setVisibility(View.VISIBLE);
			chkQiangchai.setVisibility(View.VISIBLE);
			chkYueguomiandarao.setVisibility(View.VISIBLE);
			chkYueguomishu.setVisibility(View.VISIBLE);
			chkJinzhiwaixianzhijiehuru.setVisibility(View.VISIBLE);
			chkJinzhizhuanruwaixian.setVisibility(View.VISIBLE);
			chkZhujiaopaicha.setVisibility(View.VISIBLE);
			break;
		case 64:
			chkMiandarao.setVisibility(View.VISIBLE);
			chkJinyongfenjigongneng.setVisibility(View.VISIBLE);
			chkQianfeitingji.setVisibility(View.VISIBLE);
			chkHujiaodaida.setVisibility(View.VISIBLE);
			chkTonghuaxianshi.setVisibility(View.VISIBLE);
			chkTonghualuyin.setVisibility(View.VISIBLE);
			chkQiangcha.setVisibility(View.VISIBLE);
			chkQiangchai.setVisibility(View.VISIBLE);
			chkYueguomiandarao.setVisibility(View.VISIBLE);
			chkYueguomishu.setVisibility(View.VISIBLE);
			chkJinzhiwaixianzhijiehuru.setVisibility(View.VISIBLE);
			chkJinzhizhuanruwaixian.setVisibility(View.VISIBLE);
			chkZhujiaopaicha.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
		
		// Each box is ticked when its single bit is set in the service mask, even if the box is
		// hidden. For example, a service value of 0x4020 ticks only tonghualuyin (0x4000) and
		// miandarao (0x20). Every mask is one bit below bit 31, so the AND result is positive
		// exactly when that bit is set.
		chkTonghualuyin.setChecked((answer.getService() & 0x4000) > 0);
		chkMiandarao.setChecked((answer.getService() & 0x20) > 0);
		chkQianfeitingji.setChecked((answer.getService() & 0x100000) > 0);
		chkHujiaodaida.setChecked((answer.getService() & 0x400000) > 0);
		chkTonghuaxianshi.setChecked((answer.getService() & 0x800000) > 0);
		chkQiangcha.setChecked((answer.getService() & 0x1000000) > 0);
		chkQiangchai.setChecked((answer.getService() & 0x2000000) > 0);
		chkSanfang.setChecked((answer.getService() & 0x8000000) > 0);
		chkMimasuo.setChecked((answer.getService() & 0x10000000) > 0);
		chkYueguomiandarao.setChecked((answer.getService() & 0x20000000) > 0);
		chkYueguomishu.setChecked((answer.getService() & 0x800) > 0);
		chkJinzhiwaixianzhijiehuru.setChecked((answer.getService() & 0x400) > 0);
		chkJinzhizhuanruwaixian.setChecked((answer.getService() & 0x1000) > 0);
		chkZhujiaopaicha.setChecked((answer.getService() & 0x80) > 0);
		chkJinyongfenjigongneng.setChecked((answer.getService() & 0x8000) > 0);
		chkHujiaodengdai.setChecked((answer.getService() & 0x4000000) > 0);
		
		// Locks every checkbox so the request is shown exactly as submitted.
		chkTonghualuyin.setClickable(false);
		chkMiandarao.setClickable(false);
		chkQianfeitingji.setClickable(false);
		chkHujiaodaida.setClickable(false);
		chkTonghuaxianshi.setClickable(false);
		chkQiangcha.setClickable(false);
		chkQiangchai.setClickable(false);
		chkSanfang.setClickable(false);
		chkMimasuo.setClickable(false);
		chkYueguomiandarao.setClickable(false);
		chkYueguomishu.setClickable(false);
		chkJinzhiwaixianzhijiehuru.setClickable(false);
		chkJinzhizhuanruwaixian.setClickable(false);
		chkZhujiaopaicha.setClickable(false);
		chkJinyongfenjigongneng.setClickable(false);
		chkHujiaodengdai.setClickable(false);
	}
	
	/**
	 * Binds the views and hides each checkbox, so initSubnumberView reveals only those that fit
	 * the extension type. It runs before LoadAsk starts, so the fields are set before any message
	 * arrives.
	 */
	private void initView(){
		subPermission = (RadioGroup)findViewById(R.id.sub_permission);
		subPermission.setOnCheckedChangeListener(subPermissionListener);
		
		chkTonghualuyin = (CheckBox)findViewById(R.id.chk_tonghualuyin);
		chkTonghualuyin.setOnCheckedChangeListener(chkListener);
		chkTonghualuyin.setVisibility(View.GONE);
		
		chkMiandarao = (CheckBox)findViewById(R.id.chk_miandarao);
		chkMiandarao.setOnCheckedChangeListener(chkListener);
		chkMiandarao.setVisibility(View.GONE);
		
		chkQianfeitingji = (CheckBox)findViewById(R.id.chk_qianfeitingji);
		chkQianfeitingji.setOnCheckedChangeListener(chkListener);
		chkQianfeitingji.setVisibility(View.GONE);
		
		chkHujiaodaida = (CheckBox)findViewById(R.id.chk_hujiaodaida);
		chkHujiaodaida.setOnCheckedChangeListener(chkListener);
		chkHujiaodaida.setVisibility(View.GONE);
		
		chkTonghuaxianshi = (CheckBox)findViewById(R.id.chk_tonghuaxianshi);
		chkTonghuaxianshi.setOnCheckedChangeListener(chkListener);
		chkTonghuaxianshi.setVisibility(View.GONE);
		
		chkQiangcha = (CheckBox)findViewById(R.id.chk_qiangcha);
		chkQiangcha.setOnCheckedChangeListener(chkListener);
		chkQiangcha.setVisibility(View.GONE);
		
		chkQiangchai = (CheckBox)findViewById(R.id.chk_qiangchai);
		chkQiangchai.setOnCheckedChangeListener(chkListener);
		chkQiangchai.setVisibility(View.GONE);
		
		chkSanfang = (CheckBox)findViewById(R.id.chk_sanfang);
		chkSanfang.setOnCheckedChangeListener(chkListener);
		chkSanfang.setVisibility(View.GONE);
		
		chkMimasuo = (CheckBox)findViewById(R.id.chk_mimasuo);
		chkMimasuo.setOnCheckedChangeListener(chkListener);
		chkMimasuo.setVisibility(View.GONE);
		
		chkYueguomiandarao = (CheckBox)findViewById(R.id.chk_yueguomiandarao);
		chkYueguomiandarao.setOnCheckedChangeListener(chkListener);
		chkYueguomiandarao.setVisibility(View.GONE);
		
		chkYueguomishu = (CheckBox)findViewById(R.id.chk_yueguomishu);
		chkYueguomishu.setOnCheckedChangeListener(chkListener);
		chkYueguomishu.setVisibility(View.GONE);
		
		chkJinzhiwaixianzhijiehuru = (CheckBox)findViewById(R.id.chk_jinzhiwaixianzhijiehuru);
		chkJinzhiwaixianzhijiehuru.setOnCheckedChangeListener(chkListener);
		chkJinzhiwaixianzhijiehuru.setVisibility(View.GONE);
		
		chkJinzhizhuanruwaixian = (CheckBox)findViewById(R.id.chk_jinzhizhuanruwaixian);
		chkJinzhizhuanruwaixian.setOnCheckedChangeListener(chkListener);
		chkJinzhizhuanruwaixian.setVisibility(View.GONE);
		
		chkZhujiaopaicha = (CheckBox)findViewById(R.id.chk_zhujiaopaicha);
		chkZhujiaopaicha.setOnCheckedChangeListener(chkListener);
		chkZhujiaopaicha.setVisibility(View.GONE);
		
		chkJinyongfenjigongneng = (CheckBox)findViewById(R.id.chk_jinyongfenjigongneng);
		chkJinyongfenjigongneng.setOnCheckedChangeListener(chkListener);
		chkJinyongfenjigongneng.setVisibility(View.GONE);
		
		chkHujiaodengdai = (CheckBox)findViewById(R.id.chk_hujiaodengdai);
		chkHujiaodengdai.setOnCheckedChangeListener(chkListener);
		chkHujiaodengdai.setVisibility(View.GONE);
		
		// Registering a click listener makes a view clickable again. The LOADING_OK branch
		// therefore disables the buttons afterwards, and that order must not be reversed.
		findViewById(R.id.btn_agree).setOnClickListener(this);
		findViewById(R.id.btn_refuse).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}
	
	private RadioGroup.OnCheckedChangeListener subPermissionListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	};
	private CompoundButton.OnCheckedChangeListener chkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		}
	};

	/**
	 * Back only closes the screen; agree and refuse both go through answerAsk with their status
	 * code.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_agree:{
			answerAsk(AGREE);
		}	break;
		case R.id.btn_refuse:{
			answerAsk(REFUSE);
		}	break;
		default:
			break;
		}
	}
	/**
	 * Shows a new loading dialog, then submits on a worker thread. Each later handler branch
	 * dismisses this dialog.
	 */
	private void answerAsk(int status){
		loadingDialog = DialogUtil.getLoadingDialog(this, "请求发送中...");
		loadingDialog.show();
		new Thread(new AnswerAsk(askId, status)).start();
	}
	/**
	 * Copies askId and the chosen status when the button is clicked, so the worker does not read
	 * activity fields.
	 */
	private class AnswerAsk implements Runnable{
		private int askId;
		private int status;
		public AnswerAsk(int askId ,int status) {
			this.askId = askId;
			this.status = status;
		}
		@Override
		public void run() {
			// Without a connection nothing is sent and local data is not touched.
			if(!NetUtil.isNetConnected(context)){
				handler.sendEmptyMessage(NO_NET);
				return;
			}
			IFacade soap = new FacadeImpl();
			// A result of 0 is success, -202 is posted as SUBASK_DEAUED, and any other value is
			// ANSWER_FAULT.
			int res = soap.answerSubnumberAsk2(askId, status);
			if(res == 0){
				SubnumberAskAnswerDao dao = new SubnumberAskAnswerDao();
				// The local record is updated only after the server accepts the answer. If this
				// request is opened again, LOADING_OK sees the nonzero status and disables both
				// buttons.
				dao.updStatus(askId, status);
				handler.sendEmptyMessage(ANSWER_SUCCES);
			}else{
				if(res == -202){
					handler.sendEmptyMessage(SUBASK_DEAUED);
				}else{
					handler.sendEmptyMessage(ANSWER_FAULT);
				}
			}
		}
	}
	/**
	 * Loads the data for the form: first the local request record, then the extension it names,
	 * fetched through IFacade by answer.getSubnub. No connectivity check is made here.
	 */
	private class LoadAsk implements Runnable{
		private int askId;
		
		public LoadAsk(int askId) {
			this.askId = askId;
		}
		@Override
		public void run() {
			// Checked before any DAO access, so a missing extra never reaches the database.
			if(askId == 0){
				handler.sendEmptyMessage(NO_ASKID_0);
			}else{
				SubnumberAskAnswerDao dao = new SubnumberAskAnswerDao();
				SubnumberAskAnswer answer = dao.getSubnumberAskAnswer(askId);
				// A missing local record stops the load before any remote call.
				if(answer == null){
					handler.sendEmptyMessage(NO_ASK_FOUND);
				}else{
					Bundle bundle = new Bundle();
					bundle.putSerializable("answer", answer);
					IFacade service = new FacadeImpl();
					Subnumber sub = service.getSubnumber(answer.getSubnub());
					// The answer is already in the Bundle, but a null extension posts only the
					// error code.
					if(sub == null){
						handler.sendEmptyMessage(SUBNUMBER_NULL);
					}else{
						bundle.putSerializable("sub", sub);
						// The Message carries the Bundle holding both objects, so the handler
						// renders them together in one step.
						Message message = new Message();
						message.what = LOADING_OK;
						message.setData(bundle);
						handler.sendMessage(message);
					}
				}
			}
		}
	}
}
