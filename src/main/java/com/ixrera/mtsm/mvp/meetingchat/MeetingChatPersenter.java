/*
 * Drives a meeting chat screen. It checks the launching intent, loads member photos and the
 * message list through MeetingChatManager, and then polls member status every five seconds on a
 * background thread until the conference reaches state 2 or the screen finishes. Taps from the
 * chat footer, member photo grid, choice dialogs and confirm dialogs either start work on new
 * threads or call the manager. Results come back through the OnFinishedListener callbacks, which
 * post view work with UIUtils.runOnUiThread where they may arrive off the main thread. Host-only
 * actions are gated by hasConfPermission, and restartMeeting builds a new conference from the
 * current members.
 */
package com.ixrera.mtsm.mvp.meetingchat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.persistence.model.ConfUsers;
import com.ixrera.mtsm.activity.chose.ChosePersonActivity;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.fragment.function.MeetingFirstFunctionShow;
import com.ixrera.mtsm.protocol.ControlMeeting;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.bean.AddConfResult;
import com.ixrera.mtsm.protocol.bean.OnlyResult;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm.widget.ChoserPersonShowSelectPhoto;
import com.ixrera.mtsm2.mobile.chat.ChatFooter1;
import com.ixrera.mtsm2.mobile.meeting.MeetingChat;

import java.util.ArrayList;

import org.obvelia.mtsm.ui.MtsmApplication;

public class MeetingChatPersenter implements AbsListView.OnScrollListener,
MeetingChatContract.Presenter,
ChoserPersonShowSelectPhoto.OnPhotoClickListener,
MeetingChatContract.OnFinishedListener,
AdapterView.OnItemClickListener,
MeetingFirstFunctionShow.ButtonClickListener,
ChatFooter1.ChatFooter1ClickListener
{
	/**
	 * Type codes passed to alrentShowMakeSure and handed back in alrentShowMakeSureResult.
	 */
	private static final int ALRENT_RRELEASE_MEETING = 1;
	private static final int ALRENT_REMOVE_PERSON = 2;
	/**
	 * True only when the signed-in user id equals the conference's positive creator id; nothing
	 * sets it back to false.
	 */
	private boolean hasConfPermission = false;
	/**
	 * Null until polling first starts and kept after stop, so one presenter starts at most one
	 * poller.
	 */
	private RefreshUsersRun refreshUsersRun;

	private MeetingChatContract.View meetingChatView;
	private MeetingChatManager meetingChatManager;
	/**
	 * Completion flags for the two loads started by renderView; they stay true afterwards, so
	 * every later photo reload also hides the progress.
	 */
	private boolean initPhoto;
	private boolean initMsgList;

	public MeetingChatPersenter(MeetingChatContract.View meetingChatView) {
		this.meetingChatView = meetingChatView;
		meetingChatManager = new MeetingChatManager();
		initPhoto = false;
		initMsgList = false;
	}

	@Override
	public void handlerIntent(Intent intent) {
		// The manager must resolve the conference from the intent first, because getthisConf,
		// getTitle and setConfPermission all read it.
		boolean analysisIntent = meetingChatManager.analysisIntent(intent);
		if (analysisIntent) {
			meetingChatView.analysisIntentSuccess();
			setTitle();
			//初始化是要检测下，如果该会议是挂断的要设置按键为解散
			if(meetingChatManager.getthisConf().getState() == 2){
				meetingChatView.setReleaseMeetingState();
			}
			// Permission is worked out once, here; every later host check reads the stored flag.
			setConfPermission();
		}else{
			meetingChatView.analysisIntentFailed();
		}
	}

	@Override
	public void setTitle() {
		meetingChatView.setTitle(meetingChatManager.getTitle());
	}

	@Override
	public void onFindPersonPhotoInMeetingItemsFinished(
			ArrayList<New_Address_Bean> confUsers) {
		meetingChatView.setPersonPhotoInMeeting(confUsers);
		initPhoto = true;
		// The progress indicator hides only when both the member photos and the message list have
		// loaded, whichever finishes last, and polling starts then (here or in
		// onFindMsgListViewItemsFinished). Each later refresh of the photos comes back through
		// here and calls startRefreshMeetingContent again, which does nothing because of its null
		// guard.
		if(initPhoto && initMsgList){
			meetingChatView.hideProgress();
			startRefreshMeetingContent();
		}
	}

	@Override
	public void onFindMsgListViewItemsFinished(ArrayList<MeetingChat> list) {
		meetingChatView.setMsgListView(list);
		initMsgList = true;
		// The list is scrolled to the bottom every time, even while the photo load is still
		// pending. When the photos loaded first, polling starts here.
		if(initPhoto && initMsgList){
			meetingChatView.hideProgress();
			startRefreshMeetingContent();
		}
		meetingChatView.goMsgListViewBottom();
	}

	@Override
	public void renderView() {
		// Both loads start together; whichever callback arrives last hides this progress and
		// starts polling.
		meetingChatView.showProgress("正在加载");
		meetingChatManager.findPersonPhotoInMeetingItems(this);
		meetingChatManager.findMsgListViewItems(this);
	}

	@Override
	public void onClickComingCall() {
		if(2 == meetingChatManager.getthisConf().getState()){
			UIUtils.makeToakt("会议已解散");
		}else{
			meetingChatManager.comingCall(this);
		}
	}

	@Override
	public void onComingCallFinished(OnlyResult onlyResult) {
		// Across the OnlyResult callbacks here, result 0 counts as success and any other value as
		// failure.
		if(0 == onlyResult.result){
			UIUtils.makeToakt("呼入成功");
		}else{
			UIUtils.makeToakt("呼入失败");
		}
	}

	@Override
	public void onReleaseMeeting() {
		meetingChatView.showProgress("正在解散会议");
		meetingChatManager.releaseMeeting(this);
	}

	@Override
	public void onReleaseMeetingFinished(OnlyResult onlyResult) {
		// The progress hides on both branches, but the screen closes only on success.
		if(0 == onlyResult.result){
			meetingChatView.hideProgress();
			UIUtils.makeToakt("会议解散成功");
			meetingChatView.finishActivity();
		}else{
			meetingChatView.hideProgress();
			UIUtils.makeToakt("会议解散失败");
		}
	}

	@Override
	public void clickPhoto() {
		meetingChatView.takePhoto();
	}

	@Override
	public void onTakePhotoByCamera() {
		// Reads the fixed file image.png at the root of external storage; decodeFile returns null
		// when it is missing or cannot be decoded, and then nothing is uploaded.
		final Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.png");
		if(bitmap == null){
			UIUtils.makeToakt("没有图片");
		}else{
			meetingChatView.showProgress("正在上传");
			// The upload blocks, so it runs on its own thread; success continues in
			// onupLoadPhotoFinished, and an exception posts only the progress hide to the UI
			// thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try{
						meetingChatManager.upLoadPhoto(bitmap,MeetingChatPersenter.this);
					}catch(Exception e){
						UIUtils.makeToakt("上传失败");
						UIUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								meetingChatView.hideProgress();
							}
						});
					}

				}
			}).start();
		}
	}

	@Override
	public void onTakePhotoByAlbum(final Intent data) {

		// With no result intent, no progress is shown and nothing is uploaded.
		if(data != null){
			meetingChatView.showProgress("正在上传");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						// Loading the bitmap from the content resolver happens on the worker
						// thread, so a uri that cannot be opened falls into the same catch as a
						// failed upload.
						Uri uri = data.getData();
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(
								UIUtils.getContext().getContentResolver(), uri);
						meetingChatManager.upLoadPhoto(bitmap,MeetingChatPersenter.this);
					}catch(Exception e){
						UIUtils.makeToakt("上传失败");
						UIUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								meetingChatView.hideProgress();
							}
						});
					}

				}
			}).start();
		}

	}

	@Override
	public void onupLoadPhotoFinished(String photoName) {
		// A null or empty name counts as a failed upload; the hide is posted because this callback
		// can arrive on the upload thread.
		if(photoName == null ||photoName.isEmpty()){
			UIUtils.makeToakt("上传失败");
			UIUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					meetingChatView.hideProgress();
				}
			});

		}else{
			// A successful upload is stored as a chat item holding the photo name, the fixed type
			// code 2099202 and a placeholder text; oninsertItemForMsglistFinished finishes the
			// chain.
			meetingChatManager.insertItemForMsglist(photoName,2099202,"[图片]",this);
		}
	}

	@Override
	public void oninsertItemForMsglistFinished() {
		// Refresh, scroll, toast and progress hide run together on the UI thread, closing the
		// upload chain begun in onTakePhotoByCamera or onTakePhotoByAlbum.
		UIUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				meetingChatView.refreshMsgListView();
				meetingChatView.goMsgListViewBottom();
				UIUtils.makeToakt("发送成功");
				meetingChatView.hideProgress();
			}
		});

	}

	//=====================================
	////底部聊天区
	@Override
	public void showBtnOnClickListener() {
		//显示发送图片，更多功能界面
		meetingChatView.hideOrShowFunctionArea();
		// Keeps the list on its newest message after the function area toggles.
		meetingChatView.goMsgListViewBottom();
	}

	@Override
	public void sendBtnOnClickListener(final String content) {
		//发送聊天内容
		new Thread(new Runnable() {
			@Override
			public void run() {
				meetingChatManager.sendMsg(content,MeetingChatPersenter.this);
			}
		}).start();
	}

	@Override
	public void faceBtnOnClickListener() {
	}

	@Override
	public void editTextOnClickListener() {
		// Tapping the input box closes the function area before the footer switches to text entry.
		meetingChatView.hideFunctionArea();
		meetingChatView.setChatFooterSmsState();
	}

	@Override
	public void onSendMsgFinished(OnlyResult onlyResult) {

		UIUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The footer is reset and the list refreshed whatever the send result, since
				// onlyResult is not read.
				meetingChatView.setBottomFunctionNormalState();
				meetingChatView.refreshMsgListView();
				meetingChatView.goMsgListViewBottom();
			}
		});

	}

	@Override
	public void phoneBtnOnClickListener() {
	}

	@Override
	public void talkBtnOnClickListener(MotionEvent event) {
	}
	//--------------------------------------
	////msgListView
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Tapping any message collapses the footer back to its normal state.
		meetingChatView.setBottomFunctionNormalState();
	}
	//--------------------------------------
	////photoList点击监听
	private New_Address_Bean removePerson;
	@Override
	public void onClickPersonPhoto(New_Address_Bean position){
		// Taps are ignored when no member is given, the conference is in state 2, or the user is
		// not its creator.
		if( position == null ||
				2 == meetingChatManager.getthisConf().getState()||
				!hasConfPermission){
			return;
		}
		removePerson = position;
		// Member states 0 to 3 open dialog type 0 (hang up, cancel); states 4 and 5 open type 1
		// (call in, delete, cancel); any other state opens no dialog.
		switch(removePerson.getMeetingState()){
		case 0:
		case 1:
		case 2:
		case 3:
			meetingChatView.alertChoseDialog(new String[]{"挂断","取消"},0);
			break;

		case 4:
		case 5:
			meetingChatView.alertChoseDialog(new String[]{"呼入","删除","取消"},1);
			break;
		}
	}
	//---------------------------------------
	//选择框的结果回调
	@Override
	public void onChoseDialogResult(int ttype, int which) {
		// ttype is the dialog type passed to alertChoseDialog in onClickPersonPhoto (first, as the
		// contract's forType). which is the button index within that dialog's option array. The
		// "cancel" index has no action.
		switch(ttype){
		case 0:
			switch(which){
			case 0:
				// offHookConfUser makes a blocking SOAP call, so it runs on a new thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						offHookConfUser(removePerson);
					}
				}).start();
				break;
			case 1:
			}
			break;
		case 1:
			switch(which){
			case 0:
				new Thread(new Runnable() {
					@Override
					public void run() {
						reCallConfUser(removePerson);
					}
				}).start();
				break;
			case 1:
				// Delete from this dialog removes the member at once, with no confirm dialog or
				// progress; the result arrives in onRemovePersonFromMeetingFinished.
				new Thread(new Runnable() {
					@Override
					public void run() {
						meetingChatManager.removePersonFromMeeting(removePerson,MeetingChatPersenter.this);
					}
				}).start();
				break;
			}
		}
	}

	@Override
	public void onClickAddPhoto(New_Address_Bean position) {
		// State 2 is checked first; a non-host tap on a live conference does nothing, with no
		// toast.
		if(2 == meetingChatManager.getthisConf().getState()){
			UIUtils.makeToakt("会议已解散");
		}else if(hasConfPermission){
			Bundle bundle = new Bundle();
			bundle.putString("what","addMeetingMember");
			// Opens the person chooser with what set to addMeetingMember under request code 2.
			meetingChatView.openNewActivityForResult(ChosePersonActivity.class,bundle,
					2);
		}
	}
	//---------------------------------------
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a touch scroll collapses the footer; fling and idle leave it as it is.
		switch(scrollState){
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING://--2
			//用户在手指离开屏幕之前，由于用力最后滑动的这段时间
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://--1
			//用户手指放在屏幕上手指移动过程中
			meetingChatView.setBottomFunctionNormalState();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://--0
			//视图已经停止滑动
			break;	
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
	//--------------------------------------------
	///会议主持功能设置
	/**
	 * 确认框回调
	 * 类型1是为点击解散
	 * 类型2是为实现里面的移除功能
	 */
	@Override
	public void alrentShowMakeSureResult(int type) {
		switch(type){
		case ALRENT_RRELEASE_MEETING:
			onReleaseMeeting();
			break;
		case ALRENT_REMOVE_PERSON:
			// Guarded because the confirm can come back before any member has been tapped.
			if(removePerson != null){
				meetingChatView.showProgress("正在移除");
				new Thread(new Runnable() {
					@Override
					public void run() {
						meetingChatManager.removePersonFromMeeting(removePerson,MeetingChatPersenter.this);
					}
				}).start();
			}
			break;
		}

	}

	@Override
	public void onClickReleaseMeeting() {
		//这里需要弹出提示框，就是点击后出现提示框，问是否解散
		if(2 == meetingChatManager.getthisConf().getState()){
			UIUtils.makeToakt("会议已解散");
		}else if(!hasConfPermission){
			UIUtils.makeToakt("只有发起人可以散会");
		}else{
			meetingChatView.alrentShowMakeSure(ALRENT_RRELEASE_MEETING,"确定散会吗?");
		}
	}

	@Override
	public void onRemovePersonFromMeetingFinished(OnlyResult onlyResult) {
		// The removal progress is hidden first, on the UI thread, whatever the result.
		UIUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				meetingChatView.hideProgress();
			}
		});
		if(0 == onlyResult.result){
			UIUtils.makeToakt("移除成功");
			UIUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					meetingChatView.showProgress("正在刷新人员");
				}
			});
			// The reload comes back through onFindPersonPhotoInMeetingItemsFinished, which hides
			// the refresh progress shown just above because both init flags are already true.
			meetingChatManager.findPersonPhotoInMeetingItems(this);
		}else{
			UIUtils.makeToakt("移除失败");
		}
	}
	@Override
	public void onNewPhoneNumInPut(final Intent intent) {
		if(intent != null){
			meetingChatView.showProgress("正在刷新人员");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The phone number is read from the result extra on the worker thread and
					// handed to the manager unchecked.
					String phoneNum = intent.getStringExtra("result");
					meetingChatManager.addNewPersonWithPhoneNum(phoneNum,MeetingChatPersenter.this);
				}
			}).start();
		}
	}

	@Override
	public void onaddNewPersonInToMeetingFinished(
			final OnlyResult onlyResult) {
		// Progress hide and toast go to the UI thread because the manager may call back from the
		// worker thread.
		UIUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				meetingChatView.hideProgress();
				if(0 == onlyResult.result){
					UIUtils.makeToakt("添加成功");
				}else{
					UIUtils.makeToakt("添加失败");
				}
			}
		});

	}
	//------------------------线程方法------------
	//开始刷新会议的方法，新开启一个线程不断去请求刷新会议人员状态
	@Override
	public void startRefreshMeetingContent() {
		// Repeated calls, including those from each photo reload, fall through once the poller
		// exists.
		if(refreshUsersRun == null){
			refreshUsersRun = new RefreshUsersRun();
			Thread refreshUsersRunThread = new Thread(refreshUsersRun);
			refreshUsersRunThread.start();
		}
	}
	@Override
	public void stopRefreshMeetingContent() {
		// Stopping only clears the loop flag; a poller in its sleep still does one more reload
		// before it exits.
		if(refreshUsersRun != null){
			refreshUsersRun.stop();
		}
	}
	@Override
	public void onActivityFinish() {
		stopRefreshMeetingContent();
	}
	private class RefreshUsersRun implements Runnable{
		private boolean shouldGoon;

		public RefreshUsersRun() {
			shouldGoon = true;
		}

		@Override
		public void run() {
			// Each pass sleeps 5000 ms and then reloads member photos; an interrupt is only logged
			// and the pass goes on.
			while(shouldGoon){
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Reaching state 2 ends the loop, but this pass still runs its reload first.
				if(2 == meetingChatManager.getthisConf().getState()){
					stop();
				}
				meetingChatManager.findPersonPhotoInMeetingItems(MeetingChatPersenter.this);
			}
		}
		public void stop(){
			shouldGoon = false;
		}

	}
	//--------------------------------------------
	//权限控制
	private void setConfPermission() {
		// The creator id is compared as a decimal string, so creator 42 matches user id "42"; an
		// id of zero or less never grants permission.
		int createuserid = meetingChatManager.getthisConf().getCreateuserid();
		String userId = MtsmApplication.getSharePreferenceUtil().getUserId();
		if(createuserid > 0 && String.valueOf(createuserid).equals(userId)){
			hasConfPermission = true;
		}
	}
	//-----------------------------------------------
	//一些数据请求方法

	/**
	 * 挂断权限者的方法，设置只有发起人才能去挂断
	 * @param quchuPerson
	 */
	private void offHookConfUser(New_Address_Bean quchuPerson) {
		// Runs on the dialog's worker thread and calls the SOAP service synchronously with the
		// conference id and the member's phone number.
		ControlMeeting mService = new DataFromSoap();
		OnlyResult qire = mService.offHookConfUser(meetingChatManager.getthisConf().getConfid(),quchuPerson.getPhoneNum());
		if(0 == qire.result){
			UIUtils.makeToakt("挂断成功");
			UIUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					meetingChatView.showProgress("正在刷新人员");
				}
			});
			// The reload's callback hides the refresh progress shown just above.
			meetingChatManager.findPersonPhotoInMeetingItems(this);
		}else{
			UIUtils.makeToakt("挂断失败");
		}
	}

	/**----------------------------
	 * 重新呼入会议成员的方法
	 * @param quchuPerson
	 */
	private void reCallConfUser(New_Address_Bean quchuPerson) {
		// Same flow as offHookConfUser, but it calls the member back into the conference.
		ControlMeeting mService = new DataFromSoap();
		OnlyResult qire = mService.reCallConfUser(meetingChatManager.getthisConf().getConfid(),quchuPerson.getPhoneNum());
		if(0 == qire.result){
			UIUtils.makeToakt("呼入成功");
			UIUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					meetingChatView.showProgress("正在刷新人员");
				}
			});
			meetingChatManager.findPersonPhotoInMeetingItems(this);
		}else{
			UIUtils.makeToakt("呼入失败");
		}
	}
	@Override
	public void restartMeeting() {
		// With no members, restart returns at once without any feedback.
		final ArrayList<ConfUsers> confUsers = meetingChatManager.getMeetingNumbers();
		if(confUsers.size() == 0){
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				UIUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						meetingChatView.showTimeDialog(10);
					}
				});
				Conf thisConf = meetingChatManager.getthisConf();
				String selectPersonData = "";
				// Each member adds "tel:name," and the trailing comma is kept, so two members give
				// "t1:n1,t2:n2,".
				for(int i = 0;i < confUsers.size();i++){
					ConfUsers confUser = confUsers.get(i);
					selectPersonData = selectPersonData.concat(confUser.getTel() + ":" + confUser.getName() + ",");
				}
				String meetingName = thisConf.getName();
				ControlMeeting mService = new DataFromSoap();
				// An empty conference name falls back to UIUtils.getDate(); the record setting is
				// sent as its string value.
				final AddConfResult add = mService.addConf(meetingName.isEmpty()?UIUtils.getDate():meetingName,
						selectPersonData,String.valueOf(thisConf.getRecord()));
				// A negative result is failure; zero or more goes on to the call step.
				if(add.result < 0){
					UIUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							meetingChatView.hideTimeDialog();
							UIUtils.makeToakt("开会失败");
						}
					});
				}else{
					try {
						// A fixed ten-second wait comes before callConf; an interrupt is swallowed
						// and the call still goes ahead.
						Thread.sleep(10000);
					} catch (InterruptedException e) {}
					OnlyResult callConf = mService.callConf(add.confid);
					if(0 == callConf.result){
						// The new conference is looked up locally by mid. If it has not been
						// synced yet, the user stays on this screen. If callConf fails, the time
						// dialog is hidden and a failure is shown.
						final Conf newConf = new ConfDao().getByMid(add.mid);
						if(newConf == null){
							UIUtils.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									meetingChatView.hideTimeDialog();
									UIUtils.makeToakt("会议数据尚未下发");
								}
							});
						}else{
							UIUtils.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									meetingChatView.hideTimeDialog();
									Bundle bundle = new Bundle();
									// Opens MeetingChatView for the new conference with ttype 3
									// and its mid as tid, then closes this screen.
									bundle.putInt("ttype",3);
									bundle.putString("tid", String.valueOf(add.mid));
									meetingChatView.openNewActivity(MeetingChatView.class,bundle);
									meetingChatView.finishActivity();
								}
							});
						}
					}else{
						UIUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								meetingChatView.hideTimeDialog();
								UIUtils.makeToakt("开会失败");
							}
						});
					}
				}
			}
		}).start();

	}
	@Override
	public void onFinishMeeting() {
		// Only the release button state changes here; polling stops by itself once it sees state
		// 2.
		meetingChatView.setReleaseMeetingState();
	}
	@Override
	public void addMeetingMember(final Intent data) {
		if(data != null){
			@SuppressWarnings("unchecked")
			final ArrayList<New_Address_Bean> selectData = (ArrayList<New_Address_Bean>) data.getSerializableExtra("data");
			if(selectData != null && selectData.size() != 0){
				new Thread(new Runnable() {
					@Override
					public void run() {
						meetingChatManager.addNewPersonsIntoMeeting(selectData);
					}
				}).start();
			}
		}
	}

}
