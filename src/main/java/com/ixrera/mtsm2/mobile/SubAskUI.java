/*
 * Shows an extension's current permission class and service flags and lets the user send a request
 * to change them. onCreate shows a loading dialog and starts LoadSub on a worker thread, which
 * finds the user's extension number, fetches its Subnumber and posts a message code to the
 * handler. On the UI thread, the handler highlights the tab, fills the radio group and checkboxes
 * from that Subnumber and dismisses the dialog. Tab clicks reload through LoadSubInfo for one info
 * type. The submit button packs the radio choice into a class code and the checkboxes into a
 * service bit mask, and SendAsk sends them off the UI thread. The workers write the shared sub and
 * tabIndex fields before posting, and the handler reads them only after the message arrives.
 */
package com.ixrera.mtsm2.mobile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.model.MuchInfo;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.util.DialogUtil;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.net.NetUtil;

/**
 * 分机申请页面。
 */
public class SubAskUI extends MyActivity implements View.OnClickListener {
	
	/**
	 * Set to this activity in onCreate so the worker Runnables can pass it to
	 * NetUtil.isNetConnected.
	 */
	private Context context;
	private RadioGroup subPermission;// 权限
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
	 * Loaded extension settings. Null until a load succeeds, and set back to null when no number
	 * is found. sendAsk takes the request's number from it.
	 */
	private Subnumber sub;
	private TextView tvMobileSub;
	private TextView tvCtiSub;
	private TextView tvFixedSub;
	private Button btnSub;// 提交申请
	/**
	 * Read from the "dealUser" intent extra; 0 when the extra is absent.
	 */
	private int targetDealUser;
	/** 0：移动分机,1:CTI分机，2：固定分机**/
	private int tabIndex;
	
	/**
	 * Replaced each time a load or send starts; every handled message dismisses whichever dialog
	 * this field holds at that moment.
	 */
	private Dialog loadingDialog; 
	/**
	 * Message codes posted by the worker threads and switched on in handleMessage; each value is
	 * distinct so one switch can tell them apart.
	 */
	private final int LOADING_OK = 101;
	private final int NO_NET = 102;
	private final int ASK_SUCCES = 103;
	private final int ASK_FAULT = 104;
	private final int NO_TARGET_DEALUSER = 105;
	private final int NO_SUBNUB_FOUND = 106;
	private final int NO_PID_FOUND = 107;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.sl_subask);
		// Built on the main thread in onCreate, so it binds to the main looper and the view
		// updates below run on the UI thread even though the messages come from worker threads.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// LOADING_OK can arrive with sub null when getSubnumber returned nothing, so the
				// null branch disables submitting instead of filling the form.
				case LOADING_OK:
					initTab();
					if (sub != null) {//初始化分机页面
						btnSub.setClickable(true);
						// The button text shows the number that sendAsk will put in the request.
						btnSub.setText("提交申请(号码" + sub.getSubnub() + ")");
						initSubnumberView(sub);
					} else {
						btnSub.setClickable(false);
						Toast.makeText(SubAskUI.this, "当前分机设置读取失败。",
								Toast.LENGTH_LONG).show();
					}
					
					loadingDialog.dismiss();
					break;
				case NO_NET:
					// Keeps the button usable only if an earlier load already left a Subnumber in
					// sub.
					btnSub.setClickable(sub != null);
					Toast
					.makeText(SubAskUI.this, "无网络。", Toast.LENGTH_LONG)
					.show();
					loadingDialog.dismiss();
					break;
				case ASK_SUCCES:
					Toast
					.makeText(SubAskUI.this, "请求发送成功。", Toast.LENGTH_LONG)
					.show();
					loadingDialog.dismiss();
					// Closes the screen after a successful send; failure and no-network leave it
					// open for another try.
					finish();
					break;
				case ASK_FAULT:
					Toast
					.makeText(SubAskUI.this, "请求发送失败。", Toast.LENGTH_LONG)
					.show();
					loadingDialog.dismiss();
					break;
				case NO_TARGET_DEALUSER:
					Toast.makeText(SubAskUI.this, "没有选择接收请求的管理员。",
							Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				// Both codes clear sub, so the form can no longer be submitted with a number
				// loaded for a different tab.
				case NO_PID_FOUND:
				case NO_SUBNUB_FOUND:
					sub = null;
					btnSub.setClickable(false);
					btnSub.setText("无法提交");
					Toast.makeText(SubAskUI.this, "没有分机号码。",
							Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				}
			}
		};
		// Views must be bound before the worker thread starts, because its first message touches
		// btnSub and the tabs.
		initView();
		targetDealUser = getIntent().getIntExtra("dealUser", 0);
		//获取当前工号所属人
		loadingDialog = DialogUtil.getLoadingDialog(this, "数据读取中...");//显示进度
		loadingDialog.show();
		// Passing null makes LoadSub search for the user's number itself rather than load a given
		// one.
		new Thread(new LoadSub(null)).start();
	}
	
	/**
	 * 初始化tab.
	 */
	private void initTab() {
		// Any tabIndex other than 1 or 2 highlights the mobile tab. The selected tab gets white
		// text and the selected background, and the other two get the unselected background and
		// the other colour.
		if (tabIndex == 1) {
			tvMobileSub.setTextColor(0xff6b8898);
			tvMobileSub.setBackgroundResource(R.drawable.subask_top_bg_unselected);
			tvCtiSub.setTextColor(0xffffffff);
			tvCtiSub.setBackgroundResource(R.drawable.subask_top_bg_selected);
			tvFixedSub.setTextColor(0xff6b8898);
			tvFixedSub.setBackgroundResource(R.drawable.subask_top_bg_unselected);
		} else if (tabIndex == 2) {
			tvMobileSub.setTextColor(0xff6b8898);
			tvMobileSub.setBackgroundResource(R.drawable.subask_top_bg_unselected);
			tvCtiSub.setTextColor(0xff6b8898);
			tvCtiSub.setBackgroundResource(R.drawable.subask_top_bg_unselected);
			tvFixedSub.setTextColor(0xffffffff);
			tvFixedSub.setBackgroundResource(R.drawable.subask_top_bg_selected);
		} else {
			tvMobileSub.setTextColor(0xffffffff);
			tvMobileSub.setBackgroundResource(R.drawable.subask_top_bg_selected);
			tvCtiSub.setTextColor(0xff6b8898);
			tvCtiSub.setBackgroundResource(R.drawable.subask_top_bg_unselected);
			tvFixedSub.setTextColor(0xff6b8898);
			tvFixedSub.setBackgroundResource(R.drawable.subask_top_bg_unselected);
		}
	}
	
	/**
	 * 初始化分机header页面。
	 */
	private void initSubnumberView(Subnumber sub) {
		// Maps the class code to a radio button; for example clazz 1002 checks sub_guonei. Any
		// unlisted code, say 999, falls back to sub_neixian, so a later submit sends 1000 for it.
		if (sub.getClazz() == 1000) {
			subPermission.check(R.id.sub_neixian);
		} else if (sub.getClazz() == 1001) {
			subPermission.check(R.id.sub_shihua);
		} else if (sub.getClazz() == 1002) {
			subPermission.check(R.id.sub_guonei);
		} else if (sub.getClazz() == 1003) {
			subPermission.check(R.id.sub_guoji);
		} else {
			subPermission.check(R.id.sub_neixian);
		}
		
		// Each case only makes boxes visible; it starts from the all-GONE state that initView
		// sets. Cases 0x0001, 0x0020 and 0x0040 show the same thirteen boxes. Only 0x0004 shows
		// the call-waiting box, and only 0x0010 shows the three-party box. A dntype not listed
		// here leaves every box hidden.
		switch (sub.getDntype()) {
		case 0x0001:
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
		case 0x0002:
			chkMiandarao.setVisibility(View.VISIBLE);
			chkQianfeitingji.setVisibility(View.VISIBLE);
			chkHujiaodaida.setVisibility(View.VISIBLE);
			chkTonghuaxianshi.setVisibility(View.VISIBLE);
			break;
		case 0x0004:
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
		case 0x0010:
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
		case 0x0020:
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
		case 0x0040:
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
		}
		
		// Runs after the switch, so this box stays hidden for every type. Its checked state is
		// still set from bit 0x00004000 below and sent back by sendAsk. Each box below is checked
		// when its bit is set in the service mask; for example service 0x00800020 checks only the
		// do-not-disturb and call-display boxes.
		chkTonghualuyin.setVisibility(View.GONE);//始终不可见
		//通话录音
		chkTonghualuyin.setChecked((sub.getService() & 0x00004000) > 0);
		//免打扰
		chkMiandarao.setChecked((sub.getService() & 0x00000020) > 0);
		//欠费停机
		chkQianfeitingji.setChecked((sub.getService() & 0x00100000) > 0);
		//呼叫代答
		chkHujiaodaida.setChecked((sub.getService() & 0x00400000) > 0);
		//通话显示
		chkTonghuaxianshi.setChecked((sub.getService() & 0x00800000) > 0);
		//强插
		chkQiangcha.setChecked((sub.getService() & 0x01000000) > 0);
		//强拆
		chkQiangchai.setChecked((sub.getService() & 0x02000000) > 0);
		//三方
		chkSanfang.setChecked((sub.getService() & 0x08000000) > 0);
		//密码锁
		chkMimasuo.setChecked((sub.getService() & 0x10000000) > 0);
		//日超限免打扰
		chkYueguomiandarao.setChecked((sub.getService() & 0x20000000) > 0);
		//日超限禁接通
		chkYueguomishu.setChecked((sub.getService() & 0x00000800) > 0);
		//禁止外线直接呼入
		chkJinzhiwaixianzhijiehuru.setChecked((sub.getService() & 0x00000400) > 0);
		//禁止转入外线
		chkJinzhizhuanruwaixian.setChecked((sub.getService() & 0x00001000) > 0);
		//主叫拍插
		chkZhujiaopaicha.setChecked((sub.getService() & 0x00000080) > 0);
		//禁用分机功能
		chkJinyongfenjigongneng.setChecked((sub.getService() & 0x00008000) > 0);
		//呼叫等待
		chkHujiaodengdai.setChecked((sub.getService() & 0x04000000) > 0);
	}
	
	/**
	 * Binds the tabs, radio group, checkboxes and button and hides every checkbox. Must run before
	 * initSubnumberView, which relies on that hidden start state.
	 */
	private void initView() {
		tvMobileSub = (TextView) findViewById(R.id.mobilesub);
		tvCtiSub = (TextView) findViewById(R.id.ctisub);
		tvFixedSub = (TextView) findViewById(R.id.fixedsub);
		tvMobileSub.setOnClickListener(this);
		tvCtiSub.setOnClickListener(this);
		tvFixedSub.setOnClickListener(this);
		
		subPermission = (RadioGroup) findViewById(R.id.sub_permission);
		// Attaches the permission listener; checks that initSubnumberView makes programmatically
		// also reach it.
		subPermission.setOnCheckedChangeListener(subPermissionListener);
		
		chkTonghualuyin = (CheckBox) findViewById(R.id.chk_tonghualuyin);
		chkTonghualuyin.setOnCheckedChangeListener(chkListener);
		chkTonghualuyin.setVisibility(View.GONE);
		chkMiandarao = (CheckBox) findViewById(R.id.chk_miandarao);
		chkMiandarao.setOnCheckedChangeListener(chkListener);
		chkMiandarao.setVisibility(View.GONE);
		chkQianfeitingji = (CheckBox) findViewById(R.id.chk_qianfeitingji);
		chkQianfeitingji.setOnCheckedChangeListener(chkListener);
		chkQianfeitingji.setVisibility(View.GONE);
		chkHujiaodaida = (CheckBox) findViewById(R.id.chk_hujiaodaida);
		chkHujiaodaida.setOnCheckedChangeListener(chkListener);
		chkHujiaodaida.setVisibility(View.GONE);
		chkTonghuaxianshi = (CheckBox) findViewById(R.id.chk_tonghuaxianshi);
		chkTonghuaxianshi.setOnCheckedChangeListener(chkListener);
		chkTonghuaxianshi.setVisibility(View.GONE);
		chkQiangcha = (CheckBox) findViewById(R.id.chk_qiangcha);
		chkQiangcha.setOnCheckedChangeListener(chkListener);
		chkQiangcha.setVisibility(View.GONE);
		chkQiangchai = (CheckBox) findViewById(R.id.chk_qiangchai);
		chkQiangchai.setOnCheckedChangeListener(chkListener);
		chkQiangchai.setVisibility(View.GONE);
		chkSanfang = (CheckBox) findViewById(R.id.chk_sanfang);
		chkSanfang.setOnCheckedChangeListener(chkListener);
		chkSanfang.setVisibility(View.GONE);
		chkMimasuo = (CheckBox) findViewById(R.id.chk_mimasuo);
		chkMimasuo.setOnCheckedChangeListener(chkListener);
		chkMimasuo.setVisibility(View.GONE);
		chkYueguomiandarao = (CheckBox) findViewById(R.id.chk_yueguomiandarao);
		chkYueguomiandarao.setOnCheckedChangeListener(chkListener);
		chkYueguomiandarao.setVisibility(View.GONE);
		chkYueguomishu = (CheckBox) findViewById(R.id.chk_yueguomishu);
		chkYueguomishu.setOnCheckedChangeListener(chkListener);
		chkYueguomishu.setVisibility(View.GONE);
		chkJinzhiwaixianzhijiehuru = (CheckBox) findViewById(R.id.chk_jinzhiwaixianzhijiehuru);
		chkJinzhiwaixianzhijiehuru.setOnCheckedChangeListener(chkListener);
		chkJinzhiwaixianzhijiehuru.setVisibility(View.GONE);
		chkJinzhizhuanruwaixian = (CheckBox) findViewById(R.id.chk_jinzhizhuanruwaixian);
		chkJinzhizhuanruwaixian.setOnCheckedChangeListener(chkListener);
		chkJinzhizhuanruwaixian.setVisibility(View.GONE);
		chkZhujiaopaicha = (CheckBox) findViewById(R.id.chk_zhujiaopaicha);
		chkZhujiaopaicha.setOnCheckedChangeListener(chkListener);
		chkZhujiaopaicha.setVisibility(View.GONE);
		chkJinyongfenjigongneng = (CheckBox) findViewById(R.id.chk_jinyongfenjigongneng);
		chkJinyongfenjigongneng.setOnCheckedChangeListener(chkListener);
		chkJinyongfenjigongneng.setVisibility(View.GONE);
		chkHujiaodengdai = (CheckBox) findViewById(R.id.chk_hujiaodengdai);
		chkHujiaodengdai.setOnCheckedChangeListener(chkListener);
		chkHujiaodengdai.setVisibility(View.GONE);
		btnSub = (Button) findViewById(R.id.btn_sub);
		btnSub.setOnClickListener(this);
		// Not clickable until LOADING_OK brings a sub; setOnClickListener made it clickable.
		btnSub.setClickable(false);
		
		// The back view just closes the activity through onClick.
		findViewById(R.id.back).setOnClickListener(this);
	}
	
	/**
	 * 权限类型的选择事件监听。
	 */
	private RadioGroup.OnCheckedChangeListener subPermissionListener = new RadioGroup.OnCheckedChangeListener() {
		
		// Nothing happens on a change here; sendAsk reads the checked radio id directly from the
		// group.
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	};

	
	/**
	 * checkbox的onCheckedChange事件监听。
	 */
	private CompoundButton.OnCheckedChangeListener chkListener = new CompoundButton.OnCheckedChangeListener() {
		
		// Nothing happens on a toggle here; sendAsk reads every box's isChecked directly when
		// building the mask.
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
		}
	};
	

	@Override
	public void onClick(View v) {
		// Each tab click sets tabIndex and repaints the tabs before loading, so the highlight
		// changes at once. The info types -1, -7 and -6 match the ones LoadSub tries for tabs 0, 1
		// and 2.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.mobilesub:
			tabIndex = 0;
			initTab();
			loadingDialog = DialogUtil.getLoadingDialog(this, "数据读取中...");//显示进度
			loadingDialog.show();
			// Unlike LoadSub, LoadSubInfo makes no network check before calling the facade.
			new Thread(new LoadSubInfo(-1)).start();
			break;
		case R.id.ctisub:
			tabIndex = 1;
			initTab();
			loadingDialog = DialogUtil.getLoadingDialog(this, "数据读取中...");//显示进度
			loadingDialog.show();
			new Thread(new LoadSubInfo(-7)).start();
			break;
		case R.id.fixedsub:
			tabIndex = 2;
			initTab();
			loadingDialog = DialogUtil.getLoadingDialog(this, "数据读取中...");//显示进度
			loadingDialog.show();
			new Thread(new LoadSubInfo(-6)).start();
			break;
		case R.id.btn_sub:
			// The button only becomes clickable through LOADING_OK with a non-null sub, and that
			// is what sendAsk reads the number from.
			sendAsk();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送请求
	 */
	private void sendAsk() {
		// Shown before the request is built; the handler dismisses it on ASK_SUCCES, ASK_FAULT or
		// NO_NET.
		loadingDialog = DialogUtil.getLoadingDialog(this, "请求发送中...");//显示进度
		loadingDialog.show();
		int subClass = 1000;
		// With no radio button checked, getCheckedRadioButtonId returns -1 and the default case
		// sends 1000.
		switch (subPermission.getCheckedRadioButtonId()) {
		case R.id.sub_neixian:
			subClass = 1000;
			break;
		case R.id.sub_shihua:
			subClass = 1001;
			break;
		case R.id.sub_guonei:
			subClass = 1002;
			break;
		case R.id.sub_guoji:
			subClass = 1003;
			break;
		default:
			subClass = 1000;
			break;
		}
		//本次申请涉及的全部业务位
		int affectBits = 0x00004000 | 0x00000020 | 0x00100000 | 0x00400000 | 0x00800000 | 0x01000000 | 0x02000000 | 0x08000000 | 0x10000000 | 0x20000000 | 0x00000800 | 0x00000400 | 0x00001000 | 0x00000080 | 0x00008000 | 0x04000000;
		// Built by OR-ing the bit for each checked box, using the same bit per box that
		// initSubnumberView reads. Hidden boxes still count, because isChecked ignores visibility.
		// affectBits is the OR of all sixteen bits, 0x3FD0DCA0, so an unchecked box sends its bit
		// as cleared. With only the do-not-disturb and barge-in boxes checked, service is
		// 0x01000020.
		int service = 0x00000000;
		//通话录音
		service |= chkTonghualuyin.isChecked() ? 0x00004000 : 0x00000000;
		//免打扰
		service |= chkMiandarao.isChecked() ? 0x00000020 : 0x00000000;
		//欠费停机
		service |= chkQianfeitingji.isChecked() ? 0x00100000 : 0x00000000;
		//呼叫代答
		service |= chkHujiaodaida.isChecked() ? 0x00400000 : 0x00000000;
		//通话显示
		service |= chkTonghuaxianshi.isChecked() ? 0x00800000 : 0x00000000;
		//强插
		service |= chkQiangcha.isChecked() ? 0x01000000 : 0x00000000;
		//强拆
		service |= chkQiangchai.isChecked() ? 0x02000000 : 0x00000000;
		//三方
		service |= chkSanfang.isChecked() ? 0x08000000 : 0x00000000;
		//密码锁
		service |= chkMimasuo.isChecked() ? 0x10000000 : 0x00000000;
		//日超限免打扰
		service |= chkYueguomiandarao.isChecked() ? 0x20000000 : 0x00000000;
		//日超限禁接通
		service |= chkYueguomishu.isChecked() ? 0x00000800 : 0x00000000;
		//禁止外线直接呼入
		service |= chkJinzhiwaixianzhijiehuru.isChecked() ? 0x00000400 : 0x00000000;
		//禁止转入外线
		service |= chkJinzhizhuanruwaixian.isChecked() ? 0x00001000 : 0x00000000;
		//主叫拍插
		service |= chkZhujiaopaicha.isChecked() ? 0x00000080 : 0x00000000;
		//禁用分机功能
		service |= chkJinyongfenjigongneng.isChecked() ? 0x00008000 : 0x00000000;
		//呼叫等待
		service |= chkHujiaodengdai.isChecked() ? 0x04000000 : 0x00000000;
		
		// The request is filed under the number of the loaded sub shown on the button. It goes
		// to the admin chosen by the caller ("dealUser"); without one
		// dealuser is 0 and SendAsk takes the sendSubnumberAsk2 path.
		new Thread(new SendAsk(String.valueOf(sub.getSubnub()), subClass, affectBits, service, targetDealUser)).start();
	}
	
	/**
	 * Reloads the Subnumber for one tab's info type and reports through the same handler codes as
	 * LoadSub, without LoadSub's fallback to the stored user extension.
	 */
	private class LoadSubInfo implements Runnable {
		private int infotype;
		public LoadSubInfo(int infotype) {
			this.infotype = infotype;
		}
		
		public void run() {
			ContactDao cdao = new ContactDao();
			// A user with no pid posts NO_PID_FOUND, which handleMessage treats like NO_SUBNUB_FOUND.
			String pid = cdao.getPidByUserid(MtsmApplication.getSharePreferenceUtil().getUserId());
			if (pid == null) {
				handler.sendEmptyMessage(NO_PID_FOUND);
			} else {
				MuchInfoDao mDao = new MuchInfoDao();
				// Arguments are corp id, -1, pid and the info type. Both the corp id and the pid
				// must parse as ints.
				MuchInfo muchinfo = mDao.getMuchInfo(Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId()), -1, Integer.parseInt(pid), infotype);
				// Null, empty or whitespace-only info counts as no number and posts
				// NO_SUBNUB_FOUND.
				if (muchinfo != null && muchinfo.getInfo() != null && !muchinfo.getInfo().trim().equals("")) {
					IFacade service = new FacadeImpl();
					// sub is replaced before LOADING_OK is posted, so the handler fills the form
					// from the new Subnumber.
					sub = service.getSubnumber(muchinfo.getInfo().trim());
					handler.sendEmptyMessage(LOADING_OK);
				} else {
					handler.sendEmptyMessage(NO_SUBNUB_FOUND);
				}
			}
		}
	}
	
	/**
	 * Finds the initial extension number and loads its Subnumber, also choosing which tab to
	 * highlight.
	 */
	private class LoadSub implements Runnable {

		private String subnub;
		/**
		 * A non-null number skips the lookup in run and is loaded directly.
		 */
		public LoadSub(String sub) {
			this.subnub = sub;
		}
		
		public void run() {
			// Without a network nothing is loaded and only NO_NET is posted, so the button stays
			// unclickable while no number is loaded.
			if (NetUtil.isNetConnected(context)) {
				// Tries info types -1, -7 and -6 in that order and keeps the first non-blank
				// value. tabIndex is set to 0, 1 or 2 to match the type that was found.
				if (subnub == null) {
					ContactDao cdao = new ContactDao();
					String pid = cdao.getPidByUserid(MtsmApplication.getSharePreferenceUtil().getUserId());
					if (pid == null) {
						// With no pid, the stored user extension is used and tabIndex keeps its
						// current value.
						subnub = MtsmApplication.getSharePreferenceUtil().getUserFjh();
					} else {
						MuchInfoDao mDao = new MuchInfoDao();
						MuchInfo muchinfo = mDao.getMuchInfo(Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId()), -1, Integer.parseInt(pid), -1);
						if (muchinfo != null && muchinfo.getInfo() != null && !"".equals(muchinfo.getInfo().trim())) {
							tabIndex = 0;
							subnub = muchinfo.getInfo().trim();
						} else {
							muchinfo = mDao.getMuchInfo(Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId()), -1, Integer.parseInt(pid), -7);
							if (muchinfo != null && muchinfo.getInfo() != null && !"".equals(muchinfo.getInfo().trim())) {
								tabIndex = 1;
								subnub = muchinfo.getInfo().trim();
							} else {
								muchinfo = mDao.getMuchInfo(Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId()), -1, Integer.parseInt(pid), -6);
								if (muchinfo != null && muchinfo.getInfo() != null && !"".equals(muchinfo.getInfo().trim())) {
									tabIndex = 2;
									subnub = muchinfo.getInfo().trim();
								}
							}
						}
					}
				}
				// When all three lookups come back blank, this falls back to the stored extension
				// and forces the mobile tab.
				if (subnub == null) {
					tabIndex = 0;
					subnub = MtsmApplication.getSharePreferenceUtil().getUserFjh();
				}
				// NO_SUBNUB_FOUND is posted only when the stored extension is null too.
				if (subnub == null) {
					handler.sendEmptyMessage(NO_SUBNUB_FOUND);
				} else {
					IFacade service = new FacadeImpl();
					sub = service.getSubnumber(subnub);
					handler.sendEmptyMessage(LOADING_OK);
				}
			} else {
				handler.sendEmptyMessage(NO_NET);
			}
		}
	}
	
	/**
	 * Sends one change request off the UI thread and reports the outcome through the handler.
	 */
	private class SendAsk implements Runnable {

		/**
		 * Holds the extension number as text; it shadows the activity's Subnumber field inside
		 * this class.
		 */
		private String sub;
		private int clazz;
		private int affectBits;
		private int service;
		private int dealuser;
		public SendAsk(String sub, int clazz, int affectBits, int service, int dealuser) {
			this.sub = sub;
			this.clazz = clazz;
			this.affectBits = affectBits;
			this.service = service;
			this.dealuser = dealuser;
		}
		/**
		 * Leaves dealuser at its default 0, so run takes the sendSubnumberAsk2 path.
		 */
		public SendAsk(String sub, int clazz, int affectBits, int service) {
			this.sub = sub;
			this.clazz = clazz;
			this.affectBits = affectBits;
			this.service = service;
		}

		
		public void run() {
			// Checks the network first; with none, only NO_NET is posted and the facade is never
			// called.
			if (NetUtil.isNetConnected(context)) {
				IFacade soap = new FacadeImpl();
				boolean res = false;
				// A non-zero dealuser sends the request to that admin through sendSubnumberAsk;
				// zero uses sendSubnumberAsk2, which takes no admin.
				if (dealuser != 0) {
					res = soap.sendSubnumberAsk(sub, clazz, affectBits, service, dealuser);
				} else {
					res = soap.sendSubnumberAsk2(sub, clazz, affectBits, service);
				}
				
				// The boolean result picks the message: true closes the screen through ASK_SUCCES,
				// and false shows the failure toast through ASK_FAULT.
				if (res) {
					handler.sendEmptyMessage(ASK_SUCCES);
				} else {
					handler.sendEmptyMessage(ASK_FAULT);
				}
			} else {
				handler.sendEmptyMessage(NO_NET);
			}
		}
		
	}
}
