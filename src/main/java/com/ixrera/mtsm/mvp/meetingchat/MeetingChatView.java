/*
 * Runs the meeting chat screen and passes user actions to a MeetingChatPersenter, which calls back
 * through the MeetingChatContract.View methods to change the title, the member photo strip, the
 * message list, the footer and the dialogs. onCreate first finds the views and sets the presenter
 * as listener of the member strip, the message list's clicks and scrolling, the chat footer and
 * the function-area fragment, then hands it the launch intent. The presenter answers with
 * analysisIntentSuccess, which asks it to render, or analysisIntentFailed, which closes the
 * screen. Camera, album and add-member results come back through onActivityResult to the
 * presenter. The released flag switches the release button between dissolving and restarting the
 * meeting.
 */
package com.ixrera.mtsm.mvp.meetingchat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.activity.chose.ChosePersonActivity;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.fragment.function.MeetingFirstFunctionShow;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm.widget.ChoserPersonShowSelectPhoto;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.chat.ChatFooter1;
import com.ixrera.mtsm2.mobile.meeting.MeetingChat;
import com.ixrera.mtsm2.mobile.meeting.MeetingChatAdapter;
import com.ixrera.mtsm2.mobile.ui.TimerDialog;
import com.ixrera.util.DialogUtil;
import com.yiqiao.app.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 会议聊天界面（ttype 3，tid 为会议的mid）：成员头像条、会议消息、发送文字和图片，发起人可挂断、呼入、
 * 删除、添加成员、散会和重新开会。界面的动作交给MeetingChatPersenter。
 */
public class MeetingChatView extends MyActivity implements MeetingChatContract.View, View.OnClickListener {

	/**
	 * Request codes for the camera and album pickers; onActivityResult switches on them together
	 * with MeetingChatContract.ADD_MEETING_MEMBER, so a value equal to that constant would not
	 * compile as a switch label.
	 */
	private static final int CAMERA_REQUEST_CODE = 10;
	private static final int IMAGE_REQUEST_CODE = 11;

	private MeetingChatPersenter meetingChatPersenter;
	private TextView title;
	private Button releaseBtn;
	private ChoserPersonShowSelectPhoto members;
	private ListView msgListView;
	/**
	 * Stays null until setMsgListView runs, so refreshMsgListView and goMsgListViewBottom do
	 * nothing before the message list is known.
	 */
	private MeetingChatAdapter chatAdapter;
	private ChatFooter1 chatFooter;
	private View functionArea;
	/**
	 * Each show method dismisses the dialog held here before making a new one, so at most one of
	 * each kind is held and the field is null when none is showing.
	 */
	private Dialog progress;
	private Dialog timeDialog;
	/** 会议已散，散会按钮改为重新开会 */
	private boolean released;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_chat);
		// Made before any listener is set, because the presenter is the listener passed to most of
		// the views below and gets this activity as its view.
		meetingChatPersenter = new MeetingChatPersenter(this);
		title = (TextView) findViewById(R.id.nav_title);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.meeting_coming_call).setOnClickListener(this);
		releaseBtn = (Button) findViewById(R.id.meeting_release);
		releaseBtn.setOnClickListener(this);
		members = (ChoserPersonShowSelectPhoto) findViewById(R.id.meeting_members);
		members.setOnPhotoClickListener(meetingChatPersenter);
		msgListView = (ListView) findViewById(R.id.chatting_history_lv);
		msgListView.setOnItemClickListener(meetingChatPersenter);
		msgListView.setOnScrollListener(meetingChatPersenter);
		chatFooter = (ChatFooter1) findViewById(R.id.nav_footer);
		chatFooter.setChatFooter1ClickListener(meetingChatPersenter);
		chatFooter.setNormalState();
		functionArea = findViewById(R.id.meeting_function_area);
		MeetingFirstFunctionShow functionShow = new MeetingFirstFunctionShow();
		functionShow.setButtonClickListener(meetingChatPersenter);
		// The fragment's buttons report to the presenter; the area that holds it is shown and
		// hidden through setBottomFunctionWorkState, hideFunctionArea and hideOrShowFunctionArea.
		getSupportFragmentManager().beginTransaction().add(R.id.meeting_function_area, functionShow).commit();
		// Runs last, after every view and listener exists, because the presenter answers by
		// calling back into this view, for example analysisIntentFailed, which finishes the
		// screen.
		meetingChatPersenter.handlerIntent(getIntent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.meeting_coming_call:
			meetingChatPersenter.onClickComingCall();
			break;
		case R.id.meeting_release:
			// Only setReleaseMeetingState sets the flag, so the same button dissolves the meeting
			// until then and restarts it afterwards.
			if (released) {
				meetingChatPersenter.restartMeeting();
			} else {
				meetingChatPersenter.onClickReleaseMeeting();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with the function area open only closes the area and is consumed by
		// returning true; the next back press reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && functionArea.getVisibility() == View.VISIBLE) {
			hideFunctionArea();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// The close notice is sent before the activity ends; finishActivity and
		// analysisIntentFailed also go through finish, so they send it too.
		BroadcastManager.chatMeetingUIClose();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// The presenter is told first, then both dialogs are dismissed so neither outlives the
		// window.
		meetingChatPersenter.onActivityFinish();
		hideProgress();
		hideTimeDialog();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results of any request are ignored, including a camera shot the user
		// backed out of.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case MeetingChatContract.ADD_MEETING_MEMBER:
			meetingChatPersenter.addMeetingMember(data);
			break;
		case CAMERA_REQUEST_CODE:
			// No intent data is used here: the picture is in the output file that takePhoto named
			// in EXTRA_OUTPUT.
			meetingChatPersenter.onTakePhotoByCamera();
			break;
		case IMAGE_REQUEST_CODE:
			meetingChatPersenter.onTakePhotoByAlbum(data);
			break;
		}
	}

	@Override
	public void analysisIntentSuccess() {
		meetingChatPersenter.renderView();
	}

	@Override
	public void analysisIntentFailed() {
		UIUtils.makeToakt("没有这个会议");
		finish();
	}

	@Override
	public void setBottomFunctionNormalState() {
		chatFooter.setNormalState();
		hideFunctionArea();
		hideKeybord();
	}

	@Override
	public void setBottomFunctionWorkState() {
		functionArea.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideKeybord() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the footer's text field, so the keyboard is hidden whichever
		// view in the window has focus.
		imm.hideSoftInputFromWindow(chatFooter.chatting_content_et.getWindowToken(), 0);
	}

	@Override
	public void showProgress(String msg) {
		hideProgress();
		progress = DialogUtil.getLoadingDialog(this, msg);
		progress.show();
	}

	@Override
	public void hideProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	@Override
	public void finishActivity() {
		finish();
	}

	@Override
	public void hideFunctionArea() {
		functionArea.setVisibility(View.GONE);
	}

	@Override
	public void hideOrShowFunctionArea() {
		// Flips the area between VISIBLE and GONE; INVISIBLE is not produced by this class.
		functionArea.setVisibility(functionArea.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	public void refreshMsgListView() {
		if (chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void startAddPersonActivity() {
		Bundle bundle = new Bundle();
		// The "what" extra tells ChosePersonActivity what the choice is for; its result arrives in
		// onActivityResult under ADD_MEETING_MEMBER.
		bundle.putString("what", "addMeetingMember");
		openNewActivityForResult(ChosePersonActivity.class, bundle, MeetingChatContract.ADD_MEETING_MEMBER);
	}

	@Override
	public void alertChoseDialog(String[] arr, final int forType) {
		new AlertDialog.Builder(this).setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				meetingChatPersenter.onChoseDialogResult(forType, which);
			}
		}).show();
	}

	@Override
	public void setTitle(String text) {
		title.setText(text);
	}

	@Override
	public void takePhoto() {
		new AlertDialog.Builder(this).setItems(new String[] { "拍照", "相册" }, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 is the camera and item 1 the album; closing the dialog starts neither.
				if (which == 0) {
					// MeetingChatPersenter.onTakePhotoByCamera reads this file
					Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The capture target is the fixed name image.png under external storage,
					// shared through the Tools.FILE_PROVIDER authority, so each new shot
					// overwrites the previous one.
					capture.putExtra(MediaStore.EXTRA_OUTPUT,
							FileProvider.getUriForFile(MeetingChatView.this, Tools.FILE_PROVIDER, new File(Environment.getExternalStorageDirectory(), "image.png")));
					startActivityForResult(capture, CAMERA_REQUEST_CODE);
				} else {
					Intent gallery = new Intent(Intent.ACTION_PICK);
					gallery.setType("image/*");
					startActivityForResult(gallery, IMAGE_REQUEST_CODE);
				}
			}
		}).show();
	}

	@Override
	public void showTimeDialog(int type) {
		hideTimeDialog();
		// The text is fixed to the restart notice; type is passed on to TimerDialog unchanged.
		timeDialog = new TimerDialog(this, R.style.Dialog, "正在重新开会，请稍候", type);
		timeDialog.show();
	}

	@Override
	public void hideTimeDialog() {
		if (timeDialog != null) {
			timeDialog.dismiss();
			timeDialog = null;
		}
	}

	@Override
	public void alrentShowMakeSure(final int what, String message) {
		// Only the confirm button reports back, with the same what value; cancel just closes the
		// dialog.
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						meetingChatPersenter.alrentShowMakeSureResult(what);
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void setReleaseMeetingState() {
		// Nothing in this class clears the flag, so once set the button restarts for the rest of
		// this activity's life.
		released = true;
		releaseBtn.setText("重新开会");
	}

	@Override
	public void setChatFooterSmsState() {
		chatFooter.setSmsState();
	}

	@Override
	public void goMsgListViewBottom() {
		if (chatAdapter != null) {
			// Moves to the last row, index count − 1, for example 5 when six messages are listed.
			msgListView.setSelection(chatAdapter.getCount() - 1);
		}
	}

	@Override
	public void openNewActivity(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void setPersonPhotoInMeeting(ArrayList<New_Address_Bean> all_person) {
		members.setDatas(all_person);
	}

	@Override
	public void setMsgListView(ArrayList<MeetingChat> msgList) {
		// the manager adds sent messages to this same list
		chatAdapter = new MeetingChatAdapter(this, msgList);
		// A new adapter replaces any earlier one on each call, so a later refreshMsgListView
		// notifies the adapter over the newest list.
		msgListView.setAdapter(chatAdapter);
	}

	@Override
	public void openNewActivityForResult(Class<?> clazz, Bundle bundle, int requestCode) {
		// The result comes back through onActivityResult, which acts only on ADD_MEETING_MEMBER
		// and the two picture codes.
		Intent intent = new Intent(this, clazz);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}
}
