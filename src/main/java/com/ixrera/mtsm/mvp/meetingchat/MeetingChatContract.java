/*
 * Defines the meeting chat screen's contract in four parts. The View holds display actions, the
 * Presenter takes user actions and lifecycle events, the Manager does data and meeting work, and
 * the OnFinishedListener is how the Manager reports completed work. Most Manager operations return
 * void and take a listener, so their results come back through its callbacks rather than as return
 * values. Three shared int constants give distinct codes, 0 to 2.
 */
package com.ixrera.mtsm.mvp.meetingchat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.persistence.model.ConfUsers;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.protocol.bean.OnlyResult;
import com.ixrera.mtsm2.mobile.meeting.MeetingChat;

import java.util.ArrayList;

public interface MeetingChatContract {
    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * usable as switch cases. Their values differ, so any forType or what code built from them can
     * be told apart.
     */
    public final int DIALOG_FOR_MEETING = 0;
    public final int DIALOG_FOR_END = 1;
    public final int ADD_MEETING_MEMBER = 2;

    interface View {
        void setBottomFunctionNormalState();

        void setBottomFunctionWorkState();

        void analysisIntentSuccess();

        void analysisIntentFailed();

        void hideKeybord();

        void hideProgress();

        void finishActivity();

        void hideFunctionArea();

        void hideOrShowFunctionArea();

        void refreshMsgListView();

        void startAddPersonActivity();

        void alertChoseDialog(String[] arr, int forType);

        void setTitle(String title);

        void takePhoto();

        void showProgress(String msg);

        void showTimeDialog(int type);

        void hideTimeDialog();

        void alrentShowMakeSure(int what, String message);

        void setReleaseMeetingState();

        void setChatFooterSmsState();

        void goMsgListViewBottom();

        void openNewActivity(Class<?> clazz, Bundle bundle);

        void setPersonPhotoInMeeting(ArrayList<New_Address_Bean> all_person);

        void setMsgListView(ArrayList<MeetingChat> msgList);

        void openNewActivityForResult(Class<?> clazz, Bundle bundle,
                                      int requestCode);
    }

    interface Presenter {

        void addMeetingMember(Intent intent);

        void alrentShowMakeSureResult(int what);

        void handlerIntent(Intent intent);

        void renderView();

        void restartMeeting();

        void setTitle();

        void onClickComingCall();

        void onClickReleaseMeeting();

        void onChoseDialogResult(int forType, int which);

        void onActivityFinish();

        void onTakePhotoByCamera();

        void onTakePhotoByAlbum(Intent intent);

        void onNewPhoneNumInPut(Intent intent);

        void onReleaseMeeting();

        void startRefreshMeetingContent();

        void stopRefreshMeetingContent();

    }

    /**
     * Manager methods come in two styles. getthisConf, getMeetingNumbers, getTitle and
     * analysisIntent return their answer directly. Nine others deliver their outcome to the
     * OnFinishedListener passed in, and addNewPersonsIntoMeeting does neither.
     */
    interface Manager {

        void sendMsg(String string, OnFinishedListener onFinishedListener);

        void insertItemForMsglist(String sendMsg, int type, String sendPersonsId,
                                  OnFinishedListener onFinishedListener);

        void upLoadPhoto(Bitmap tempLocalBitmap, OnFinishedListener onFinishedListener);

        void findPersonPhotoInMeetingItems(OnFinishedListener onFinishedListener);

        boolean analysisIntent(Intent intent);

        void findMsgListViewItems(OnFinishedListener onFinishedListener);

        void releaseMeeting(OnFinishedListener onFinishedListener);

        Conf getthisConf();

        void addNewPersonsIntoMeeting(
                ArrayList<New_Address_Bean> new_all_person);

        void addNewPersonWithPhoneNum(String phoneNum,
                                      OnFinishedListener onFinishedListener);

        ArrayList<ConfUsers> getMeetingNumbers();

        void comingCall(OnFinishedListener onFinishedListener);

        String getTitle();

        void removePersonFromMeeting(
                New_Address_Bean new_Address_Bean, OnFinishedListener onFinishedListener);
    }

    /**
     * Most callbacks pair by name with one Manager operation. Server operations report an
     * OnlyResult, list lookups an ArrayList, the photo upload a String, and onFinishMeeting and
     * oninsertItemForMsglistFinished carry no data.
     */
    interface OnFinishedListener {

        void oninsertItemForMsglistFinished();

        void onupLoadPhotoFinished(String result);

        void onFindPersonPhotoInMeetingItemsFinished(
                ArrayList<New_Address_Bean> all_persons);

        void onSendMsgFinished(OnlyResult result);

        void onFindMsgListViewItemsFinished(ArrayList<MeetingChat> msgList);

        void onReleaseMeetingFinished(OnlyResult result);

        void onaddNewPersonInToMeetingFinished(OnlyResult result);

        void onComingCallFinished(OnlyResult result);

        void onFinishMeeting();

        void onRemovePersonFromMeetingFinished(
                OnlyResult result);
    }
}
