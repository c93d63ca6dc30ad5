/*
 * Shows the chat history for one contact and manages the footer, the extra-functions panel and the
 * keyboard. onCreate reads ttype and tid, loads messages through initData for ttype 1 or 2, and
 * scrolls to the last entry; any other ttype leaves the list without an adapter. The footer's show
 * button, its text field, list taps and unconsumed screen touches all change the same state: the
 * panel's visibility and which of the footer's send and show buttons is visible. The send, face,
 * phone and talk callbacks do nothing here.
 */
package com.ixrera.mtsm.activity.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.MsgP2PDao;
import com.ixrera.mts.mobile.persistence.model.MsgP2P;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.activity.detail.EditContentActivity;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.chat.Chat;
import com.ixrera.mtsm2.mobile.chat.ChatAdapter;
import com.ixrera.mtsm2.mobile.chat.ChatFooter1;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

/**个人-电话-对话
 *
 *
 */
public class PersonPhoneCallActivity extends BaseActivity implements View.OnClickListener {

	private ChatFooter1 nav_footer;//底部消息栏
	private int ttype;
	private String tid;
	private View new_process_morefunction;
	private ArrayList<Chat> chatList;
	private ChatAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_personphonecall_layout);
		//初始化视图
		findViewById(R.id.new_actionbar_back).setOnClickListener(this);//返回
		ListView indentContent = (ListView) findViewById(R.id.new_serviceprocess_item);//处理过程listView
		//获取传输过来的数据(流程类型)
		Bundle bundle = getIntent().getExtras();
		ttype = bundle.getInt("ttype");
		tid = bundle.getString("tid");
		// ttype 1 and 2 take identical paths; only the ttype value passed to MsgP2PDao differs.
		switch (ttype) {
		case 1:
			//个人
			initData();
			adapter = new ChatAdapter(this, chatList);
			indentContent.setAdapter(adapter);
			break;
		case 2:
			//电话
			initData();
			adapter = new ChatAdapter(this, chatList);
			indentContent.setAdapter(adapter);
			break;
		default:
			break;
		}
		//item滑到尾部
		if (adapter!=null) {
			// Scrolls to the last row, which holds the first message returned by the DAO because
			// initData reverses the order.
			indentContent.setSelection(adapter.getCount()-1);
		}
		//编辑按钮启用
		TextView new_process_edit = (TextView) findViewById(R.id.new_process_edit);//编辑
		new_process_edit.setOnClickListener(this);
		new_process_morefunction = findViewById(R.id.new_process_morefunction);//更多
		nav_footer = (ChatFooter1) findViewById(R.id.nav_footer);//底部消息栏
		nav_footer.setChatFooter1ClickListener(new ChatFooter1.ChatFooter1ClickListener() {
			//点击事件监听事件
			@Override
			public void showBtnOnClickListener() {
				// The show button toggles the extra-functions panel between GONE and VISIBLE.
				if(new_process_morefunction.getVisibility() == View.GONE){
					//设置功能板
					new_process_morefunction.setVisibility(View.VISIBLE);
				}else{
					new_process_morefunction.setVisibility(View.GONE);
				}
			}
			@Override
			public void sendBtnOnClickListener(String content) {

			}

			@Override
			public void faceBtnOnClickListener() {

			}

			@Override
			public void editTextOnClickListener() {
				//如果功能板出现隐藏
				if (new_process_morefunction.getVisibility()==View.VISIBLE) {
					//设置功能板隐藏
					new_process_morefunction.setVisibility(View.GONE);
				}
				// Tapping the text field swaps the show button for the send button; list taps and
				// screen touches swap them back.
				nav_footer.sendBtn.setVisibility(View.VISIBLE);
				nav_footer.showBtn.setVisibility(View.GONE);
			}
			@Override
			public void phoneBtnOnClickListener() {

			}
			@Override
			public void talkBtnOnClickListener(MotionEvent event) {

			}
		});
		indentContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//如果功能板出现隐藏
				if (new_process_morefunction.getVisibility()==View.VISIBLE) {
					//设置功能板隐藏
					new_process_morefunction.setVisibility(View.GONE);
				}
				nav_footer.sendBtn.setVisibility(View.GONE);
				nav_footer.showBtn.setVisibility(View.VISIBLE);
				//隐藏键盘
				hideKeyboard();
			}
		});
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		chatList = new ArrayList<Chat>();
		Chat chat;
		MsgP2P msgP2P;
		MsgP2PDao msgP2PDao = new MsgP2PDao();
		//倒序加入列表
		List<MsgP2P> msgP2Ps = msgP2PDao.getList(ttype,tid,1);
		// Walks the DAO list backwards, so a result [c, b, a] becomes chat rows [a, b, c].
		for (int i = msgP2Ps.size()-1; i >= 0; i--) {
			msgP2P = msgP2Ps.get(i);
			chat = new Chat(msgP2P);
			chatList.add(chat);
		}
	}


	/**
	 * 隐藏输入法键盘
	 */
	private void hideKeyboard() {
		View focus = getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from.
		if (focus == null) {
			return;
		}
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 触摸屏幕
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		// Activity.onTouchEvent only receives touches that no view consumed. With a focused view
		// it resets the footer and panel and returns whether the keyboard-hide request was
		// handled, skipping the default handling.
		if (getCurrentFocus() != null) {
			nav_footer.sendBtn.setVisibility(View.GONE);
			nav_footer.showBtn.setVisibility(View.VISIBLE);
			new_process_morefunction.setVisibility(View.GONE);
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			result = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.new_actionbar_back:
			finish();
			break;
		case R.id.new_process_edit:
			Intent intent = new Intent(UIUtils.getContext(), EditContentActivity.class);
			// EditContentActivity is always opened with id 1 and a fixed title string from here.
			intent.putExtra("id", 1);
			intent.putExtra("title", "\u6731XX");
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
