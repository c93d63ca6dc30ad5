/*
 * Shows the group chat of one conference and lets the user send text, emoji faces and pictures,
 * delete chosen messages, open the member list and restart a stopped meeting. onCreate loads the
 * conference whose mid arrives as the "tid" extra, builds the views, fills chatList from the
 * stored messages and shows one of three bottom panels according to the conference state. Worker
 * threads that upload pictures or create the conference report back through a Handler bound to the
 * main thread, and that handler changes chatList and the views. A broadcast receiver registered in
 * onCreate adds incoming messages, switches the panel when the conference starts or sleeps, and
 * updates the call popup and the network and server bars; finish unregisters it. The call popup is
 * built on first use by callWindowShow and reused afterwards.
 */
package com.ixrera.mtsm2.mobile.meeting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.chat.FaceAdapter;
import com.ixrera.mts.chat.FacePageAdeapter;
import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mts.mobile.persistence.dao.ConfUsersDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2MDao;
import com.ixrera.mts.mobile.persistence.dao.MsgP2PDao;
import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.persistence.model.ConfUsers;
import com.ixrera.mts.mobile.persistence.model.MsgP2M;
import com.ixrera.mts.mobile.persistence.model.MsgTitle;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mts.xlistview.MsgListView;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.app.Calling;
import com.ixrera.mtsm2.mobile.chat.ChatFooter1;
import com.ixrera.mtsm2.mobile.contact.ContactUtil;
import com.ixrera.mtsm2.mobile.contact.image.Utils;
import com.ixrera.mtsm2.mobile.setting.SubFun;
import com.ixrera.mtsm2.mobile.ui.CallingPopupWindow;
import com.ixrera.mtsm2.mobile.ui.CustomDialog;
import com.ixrera.mtsm2.mobile.ui.TimerDialog;
import com.ixrera.mtsm2.sip.util.SipCall;
import com.ixrera.mtsm2.sip.util.SipCallback;
import com.ixrera.util.DateUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.obvelia.mtsm.phone.MobilePhoneUtils;
import org.obvelia.mtsm.ui.CirclePageIndicator;
import org.obvelia.mtsm.ui.InstantAutoCompleteTextView;
import org.obvelia.mtsm.ui.JazzyViewPager;
import org.obvelia.mtsm.ui.JazzyViewPager.TransitionEffect;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.net.NetType;
import org.obvelia.net.NetUtil;

/**
 * 电话会议内部群聊天类
 */
public class MeetingChatUI extends MyActivity implements View.OnTouchListener, View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult by showImageDialog and matched in
     * onActivityResult; RESULT_REQUEST_CODE is accepted there but its case does nothing.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    /**
     * File name inside Tools.tempFolder(); cameraTempPath joins the two, and the same path is both
     * handed to the camera and read back after it returns.
     */
    private static final String TEMP_IMAGE_NAME = "camera_chattemp.jpg";
    /**
     * userid and corpid come from the shared preferences in onCreate; userid is put on each
     * locally sent chat as its tid.
     */
    private String userid;
    private String corpid;
    /**
     * tid holds the conference mid as a decimal string taken from the "tid" extra, and it is run
     * through Integer.parseInt in many places, so it must always be numeric.
     */
    private String tid;
    /**
     * Set to 3 in onCreate before initView and initData run, so both take their meeting branch;
     * incoming messages are matched against it.
     */
    private int ttype;

    /**
     * msgListView shows chatList through chatAdapter; chatFooter holds the input box and the send,
     * more and face buttons.
     */
    private MsgListView msgListView;
    private ChatFooter1 chatFooter;
    /**
     * edit and cancel swap visibility to enter and leave the delete-selection mode.
     */
    private TextView edit;
    private TextView cancel;

    private ImageButton delete;
    private LinearLayout delete_panel;
    /**
     * restart_panel holds restart_btn and is shown only by sleepingMeetingInitPanel.
     */
    private LinearLayout restart_panel;

    /**
     * The list given to MeetingChatAdapter; each change made here is followed by
     * chatAdapter.notifyDataSetChanged, and it is changed from the main thread through the handler
     * or the receiver.
     */
    private ArrayList<MeetingChat> chatList;
    private MeetingChatAdapter chatAdapter;

    /**
     * Panel opened by the footer's more button; it holds the add-picture button wired in
     * initChatTypeChooser.
     */
    private RelativeLayout msg_type_chooser;
    private ModeOnClickListener listener;
    private ImageButton mode_pic_btn;

    /**
     * Created anew in the restart dialog just before a CreateConf thread starts, so it exists by
     * the time the START_CONF_* messages that dismiss it are sent.
     */
    TimerDialog loadingDialog;

    private LinearLayout net_state;
    private LinearLayout server_state;

    /**
     * Loaded by mid in onCreate and replaced by the receiver when a matching start message
     * arrives; its state picks the panel, and its confid, mid and name feed sending, uploading and
     * restarting.
     */
    private Conf thisConf;

    /**
     * What codes for the handler; MSG_CONUSER_STATE_CHANGE is accepted and ignored, the others are
     * posted by worker threads, the SIP callback and the back-key dialog.
     */
    final int MSG_CONUSER_STATE_CHANGE = 5;
    final int START_CONF_SUCC = 6;
    final int START_CONF_FAIL = 7;
    final int CHAT_IMAGE_UPLOAD = 8;
    final int STOPPLAY_ANDFINISH = 9;

    // 若当前界面处于3g网络就弹出提示
    private final int NET_IS_3G = 104;
    /**
     * Carries in its Bundle the numbers CreateConf collected, shown in the failure toast.
     */
    private final int START_CONF_FAIL_LYLJ=105;  //免打扰时的提示

    private String TAG = getClass().getSimpleName();

    /**
     * Speaker and mute toggles of the call popup; both start false, so the first tap turns the
     * feature on, and each successful tap flips the flag.
     */
    boolean isMicSpeakmode = false;
    boolean isMutemode = false;
    /**
     * Comma-separated participant numbers built by the restart button and read by CreateConf on
     * its worker thread; it is written before the thread starts.
     */
    private String strConfDn="";

    private InputMethodManager imm;

    private Handler handler;

    private Context mcontext;

    private LinearLayout faceLinearLayout;

    private JazzyViewPager faceViewPager;

    /**
     * Passed as the last argument of each TimerDialog created for a restart.
     */
    private final int loadTime = 10;
    /**
     * Page shown in the face pager, updated by the indicator's listener; the grid click handler
     * uses it to turn a cell position into a face index.
     */
    private int currentPage = 0;
    /**
     * Keys of the application's face map, copied once in initView; keys.get(count) is paired with
     * the map's values().toArray()[count], which lines up as long as the map's keys and values
     * iterate in the same order and the map is not changed meanwhile.
     */
    private List<String> keys; // 得到所有表情符号
    /** 点击表情按钮时置为true */
    private boolean isFaceShow = false;


    private AlertDialog smileyDialog;

    /**
     * The application object cast to MtsmApplication; it holds the current Calling and the record
     * being played, which several handlers here read and clear.
     */
    private MtsmApplication mApp;

    private BroadcastReceiver receiver;

    /**
     * Transition effects for the face pager; initFacePager applies the first entry.
     */
    private TransitionEffect[] mEffects = { TransitionEffect.Standard,
            TransitionEffect.Tablet, TransitionEffect.CubeIn,
            TransitionEffect.CubeOut, TransitionEffect.FlipVertical,
            TransitionEffect.FlipHorizontal, TransitionEffect.Stack,
            TransitionEffect.ZoomIn, TransitionEffect.ZoomOut,
            TransitionEffect.RotateUp, TransitionEffect.RotateDown,
            TransitionEffect.Accordion };

    /**
     * call_mark is the bar shown while a call for this meeting runs and the popup is hidden;
     * tapping it hides the bar and shows the popup again.
     */
    private LinearLayout cover_ll;
    private LinearLayout call_mark;
    private CallingPopupWindow callWindow;
    /**
     * Makes onWindowFocusChanged check for a running call once per instance, not on every focus
     * change.
     */
    private boolean callWindowCreated;
    /**
     * base_ll is the anchor view for callWindow.showAtLocation.
     */
    private LinearLayout base_ll;
    /**
     * Holds the number field of the transfer dialog so its OK handler can read the typed text.
     */
    public InstantAutoCompleteTextView transferText;
    /**
     * Set in onCreate to the instance being created.
     */
    public static MeetingChatUI instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the handler first, then views and data, then chooses the bottom panel from
        // thisConf's state; later steps depend on fields set by earlier ones.
        Log.i(TAG, "-------onCreate----------");
        super.onCreate(savedInstanceState);
        // A Handler made without a Looper binds to the thread running onCreate, the main thread,
        // so handleMessage may touch views and chatList even when the message comes from a worker
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CONUSER_STATE_CHANGE:
                        break;
                    case NET_IS_3G:
                        Toast.makeText(mcontext,"当前网络为移动数据网络，电话拨通后网络会中断，请你在会议管理界面确认会议成员与会状态后再加入电话会议。",Toast.LENGTH_LONG).show();
                        break;
                    // Posted by ConfCreateCallback.success after CreateConf has sent its SIP
                    // message; the extra toast on a mobile network repeats the advice of
                    // NET_IS_3G.
                    case START_CONF_SUCC:
                        loadingDialog.dismiss();
                        Toast.makeText(mcontext, "会议发起成功。", Toast.LENGTH_LONG).show();
                        NetType nt= NetUtil.netConnectType(mcontext);
                        if(nt!=null&&nt.isMobileNet()){
                            Toast.makeText(mcontext,"请你在会议管理界面确认会议成员与会状态后再加入电话会议。",Toast.LENGTH_LONG).show();
                        }
                        break;
                    case START_CONF_FAIL:
                        Toast.makeText(mcontext, R.string.confstartfail, Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();
                        break;

                    // hm is built by CreateConf as numbers each followed by a comma, for example
                    // "801,802,", so the toast shows them joined in that form.
                    case START_CONF_FAIL_LYLJ:
                        loadingDialog.dismiss();
                        Bundle bd=msg.getData();
                        String hm=bd.getString("hm");
                        Toast.makeText(mcontext, hm+"开通了免打扰或留言拦截，不能开会。", Toast.LENGTH_LONG).show();

                        break;
                    // msg.obj is the MeetingChat built by UploadMeetingImg on its worker thread;
                    // adding it here keeps every chatList change on the main thread.
                    case CHAT_IMAGE_UPLOAD:
                        chatList.add((MeetingChat) msg.obj);
                        BroadcastManager.huihuaReload();
                        chatAdapter.notifyDataSetChanged();
                        msg_type_chooser.setVisibility(View.GONE);
                        break;
                    // Sent by the back-key confirmation; it runs the same steps as the back
                    // button's confirmation in onClick: stop the playing record, refresh, end the
                    // call, clear the record and close.
                    case STOPPLAY_ANDFINISH:
                        mApp.getPlayingRecord().setStart(false);
                        chatAdapter.notifyDataSetChanged();
                        Receiver.endcall();
                        mApp.setPlayingRecord(null);
                        finish();
                        break;
                }
            }

        };

        // Set before the views exist, so anything reading instance at this point sees an activity
        // that is not yet laid out.
        instance=this;
        mcontext = this;
        mApp = (MtsmApplication) getApplicationContext();
        setContentView(R.layout.sl_meetinglayout);
        base_ll = (LinearLayout) findViewById(R.id.base_ll);
        cover_ll = (LinearLayout) findViewById(R.id.cover_ll);
        call_mark = (LinearLayout) findViewById(R.id.call_mark);
        // Hides the bar and reopens the popup; callWindow exists whenever the bar is visible,
        // since only callWindowShow and its dismiss listener make it visible.
        call_mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call_mark.setVisibility(View.GONE);
                callWindow.showAtLocation(base_ll, Gravity.CENTER, -100, -100);
            }
        });
        call_mark.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
        corpid = mSpUtil.getCorpId();
        userid = mSpUtil.getUserId();

        // The extras must carry "tid" as a numeric string, or parseInt throws; the code also
        // expects a Conf row for that mid to exist, because thisConf is dereferenced right after.
        Bundle bundle = intent.getExtras();

        ttype = 3;
        tid = bundle.getString("tid");
        int mid=Integer.parseInt(tid);
        ConfDao confdao=new ConfDao();
        thisConf=confdao.getByMid(mid);

        // The receiver is registered before the views exist, but broadcasts are delivered on the
        // main thread, so none is handled until onCreate has returned.
        registerReceiver();
        // Order matters: initView creates chatList and the adapter that initData fills,
        // initChatTypeChooser assigns msg_type_chooser, initFacePager uses faceViewPager from
        // initView, and the panel methods touch all of them.
        initView();
        initData();
        initChatTypeChooser();
        initFacePager();
        // State 1 shows the footer, state 2 shows the restart panel, and 0 or any other value
        // shows neither.
        if (thisConf.getState()==0)
        {
            //未开始的界面
            newMeetingInitPanel();
        }else if (thisConf.getState()==1)
        {
            //正在运行中
            runningMeetingInitPanel();

        }else if (thisConf.getState()==2)
        {
            sleepingMeetingInitPanel();
            //休眠状态
        }else
        {
            //未开始的界面
            newMeetingInitPanel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "-------onPause----------");
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.i(TAG, "-------onPostCreate----------");
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        Log.i(TAG, "-------onPostResume----------");
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "-------onRestart----------");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "-------onResume----------");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "-------onStart----------");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "-------onStop----------");
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 点击取消按钮时不处理
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // 从相册返回的数据
                    // 得到图片的全路径
                    Uri uri = data.getData();
                    // This resolves the picked content Uri to a file path through the DATA column.
                    String img_path = Tools.pickedImagePath(this, uri);
                    Log.i(TAG, "-----img_path------" + img_path);
                    if (img_path == null) {
                        Toast.makeText(this, "无法读取该图片", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // The picture is copied and uploaded off the main thread; the new chat reaches
                    // chatList later through CHAT_IMAGE_UPLOAD.
                    Runnable uploadImageRun = new UploadMeetingImg(img_path);
                    // Gallery and camera uploads both run on a new thread; UploadMeetingImg hands
                    // chatList to the UI thread.
                    new Thread(uploadImageRun).start();
                    break;
                case CAMERA_REQUEST_CODE:
                    // 从相机返回的数据
                    if (Tools.hasSdcard()) {
                        // The camera intent was given this same file as EXTRA_OUTPUT, so the photo
                        // is read from there rather than from data.
                        String path = cameraTempPath();
                        Runnable cameraUploadRun = new UploadMeetingImg(path);
                        new Thread(cameraUploadRun).start();
                    } else {
                        Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
                                .show();
                    }

                    break;
                // No request uses this code here, so its result is accepted and ignored.
                case RESULT_REQUEST_CODE:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        switch (id) {
            case R.id.chatting_content_et:
                // Tapping the input box shows the keyboard, swaps the more button for the send
                // button and hides the face panel.
                imm.showSoftInput(chatFooter.chatting_content_et, 0);
                // 隐藏“更多”按钮 换回发送按钮
                chatFooter.showBtn.setVisibility(View.GONE);
                chatFooter.sendBtn.setVisibility(View.VISIBLE);
                faceLinearLayout.setVisibility(View.GONE);
                break;
            case R.id.chatting_history_lv:
                // Touching the message list closes the keyboard and both panels, and restores the
                // more button in place of send.
                faceLinearLayout.setVisibility(View.GONE);
                msg_type_chooser.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(chatFooter.chatting_content_et.getWindowToken(), 0);
                chatFooter.sendBtn.setVisibility(View.GONE);
                chatFooter.showBtn.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves selection mode: clears the checked messages, hides the check boxes and the
            // delete panel and brings back the footer.
            case R.id.cancel:
                edit.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
                // 选中的全部清除
                chatAdapter.checks.clear();
                // adapter查看模式
                chatAdapter.showCheckBox = false;
                // 放出底部菜单
                chatFooter.setVisibility(View.VISIBLE);
                // 干掉删除面板
                delete_panel.setVisibility(View.GONE);

                // 刷新适配器
                chatAdapter.notifyDataSetChanged();
                break;
            // With a record playing, the user must confirm before the record is stopped and the
            // screen closed; otherwise it closes at once.
            case R.id.back:
                //正在播放录音，就停止
                if (mApp.getPlayingRecord() != null) {
                    CustomDialog.Builder customBuilder1 = new CustomDialog.Builder(this);
                    customBuilder1
                            .setTitle("您确定要停止播放录音并退出当前界面么")
                            .setMessage(null).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mApp.getPlayingRecord().setStart(false);
                            chatAdapter.notifyDataSetChanged();
                            Receiver.endcall();
                            mApp.setPlayingRecord(null);
                            finish();
                        }
                    });
                    CustomDialog customDialog1 = customBuilder1.create();
                    customDialog1.show();
                } else {
                    finish();
                }
                break;
            // Enters selection mode: the adapter shows check boxes, the footer gives way to the
            // delete panel, and the face and picture panels are closed so they cannot stay open
            // over it.
            case R.id.edit:
                edit.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                // adapter编辑模式
                chatAdapter.showCheckBox = true;
                // 干掉底部菜单
                chatFooter.setVisibility(View.GONE);
                // 放出删除面板
                delete_panel.setVisibility(View.VISIBLE);

                // 当前编辑面板则不展示表情列表
                faceLinearLayout.setVisibility(View.GONE);

                // 当前编辑面板则不展示发送图片
                msg_type_chooser.setVisibility(View.GONE);

                // 刷新适配器
                chatAdapter.notifyDataSetChanged();
                break;
            // Asks for confirmation; only the positive button removes anything.
            case R.id.delete:
                // 显示提示对话框
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
                customBuilder
                        .setTitle("选择的信息将被删除")
                        .setMessage(null).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // checks maps each selected message's key to its MeetingChat; each one is
                        // deleted from the database and then from chatList.
                        Map<Long, MeetingChat> map = chatAdapter.checks;
                        Set<Long> keySet = map.keySet();

                        Iterator<Long> it = keySet.iterator();
                        while (it.hasNext()) {
                            Object newkey = it.next();

                            MeetingChat chat = map.get(newkey);
                            //删除数据
                            // meeting messages are MsgP2M rows, keyed by createms, ttype and tid
                            MsgP2MDao dao = new MsgP2MDao();
                            dao.deleteP2M(chat.createms, chat.ttype, chat.tid);
                            // 删除此消息 《 聊天记录列表 选中的条目去除后，剩下的是未选中的 》
                            chatList.remove(chat);
                        }
                        // 清空选中的
                        chatAdapter.checks.clear();
                        // 刷新数据
                        chatAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                CustomDialog customDialog = customBuilder.create();
                customDialog.show();
                break;
            case R.id.meeting_top_user:
                // Opens the member screen with the current Conf as the "conf" extra.
                Intent mmIntent=new Intent(mcontext,MeetingMemberUI.class);
                mmIntent.putExtra("conf", thisConf);
                startActivity(mmIntent);
                break;
            // Restart is refused, each with its own toast, when there is no network, when not
            // logged in, when the network type is unknown, or on a mobile network; only WiFi gets
            // through.
            case R.id.restart_btn:
                if(!NetUtil.isNetConnected(mcontext)){
                    Toast.makeText(mcontext,"当前无网络连接！",Toast.LENGTH_LONG).show();
                    break;
                }
                if(!Receiver.isLogin()){
                    Toast.makeText(mcontext,"当前服务器连接中断，请重新登录！",Toast.LENGTH_LONG).show();
                    break;
                }


                NetType nt=NetUtil.netConnectType(mcontext);
                if(nt==null){
                    Toast.makeText(mcontext,"手机网络不可用！",Toast.LENGTH_LONG).show();
                    break;
                }
                if(nt.isMobileNet()){
                    Toast.makeText(mcontext,"此功能目前只支持在WIFI环境下使用。",Toast.LENGTH_LONG).show();
                    break;
                }
                ConfUsersDao confuserDao=new ConfUsersDao();
                // This loop builds strConfDn from the participants' numbers, with the user's own
                // number kept at the end. For example, with users A, me and B it builds "A", then
                // "A,me", then "B,A,me".
                List<ConfUsers> confUsers= confuserDao.getConfUsers(thisConf.getConfid());
                // hm collects numbers; with no participants it stays empty and no dialog appears.
                String hm="";
                for(int i=0;i<confUsers.size();i++){
                    ConfUsers cu=confUsers.get(i);
                    // The user's own number is appended after the others; every other number is
                    // put in front of what is already there.
                    if(ContactUtil.isMyPhone(cu.getTel())){
                        if(nt!=null&&nt.isMobileNet()){
                            handler.sendEmptyMessage(NET_IS_3G);
                        }
                        hm=hm+(hm.length()==0?"":",")+cu.getTel();
                    }else{
                        hm=cu.getTel()+(hm.length()==0?"":",")+hm;
                    }
                }
                if(confUsers.size()>0){
                    strConfDn=hm;
                    // Both buttons create the loading dialog and start CreateConf; they differ
                    // only in the recording flag, true for the positive button and false for the
                    // negative.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("是否开启会议录音？");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // loadingDialog is assigned before the thread starts, so
                            // START_CONF_SUCC, START_CONF_FAIL and START_CONF_FAIL_LYLJ find it
                            // when they dismiss it.
                            loadingDialog = new TimerDialog(MeetingChatUI.this, R.style.Dialog, "会议创建中...", loadTime);
                            loadingDialog.show();
                            Runnable mrun = new CreateConf(true);
                            new Thread(mrun).start();
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            loadingDialog = new TimerDialog(MeetingChatUI.this, R.style.Dialog, "会议创建中...", loadTime);
                            loadingDialog.show();
                            Runnable mrun = new CreateConf(false);
                            new Thread(mrun).start();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    // The size is set in pixels on the window attributes before show, so the
                    // dialog opens at 300 by 200.
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                    params.width = 300;
                    params.height = 200;
                    dialog.getWindow().setAttributes(params);
                    dialog.show();
                }
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "-------onWindowFocusChanged----------");
        super.onWindowFocusChanged(hasFocus);
        if (!callWindowCreated) {
            MtsmApplication mapp = (MtsmApplication) getApplicationContext();
            Calling calling = mapp.getCalling();
            if (calling != null) {
                //如果正在通话，则显示通话窗
                if (calling.getCalling_ttype() == ttype && calling.getCalling_tid().equals(tid)) {
                    callWindowShow(this);
                }
            }
            // Set whether or not a call was found, so the check runs only once.
            callWindowCreated = true;
        }
    }

    @Override
    public void finish() {
        // Tells the rest of the app that this screen is closing, then unregisters the receiver.
        BroadcastManager.chatMeetingUIClose();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is no longer
            // registered, so a second finish on the same instance is absorbed by the empty catch.
            unregisterReceiver(receiver);
        } catch (Exception e) {
        }
        super.finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back with no record playing finishes at once; with one playing it shows the confirmation
        // and returns true so the key is consumed and the activity stays until the user answers.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //正在播放录音，就停止
                if (mApp.getPlayingRecord() == null) {
                    finish();
                } else {
                    CustomDialog.Builder customBuilder1 = new CustomDialog.Builder(this);
                    customBuilder1
                            .setTitle("您确定要停止播放录音并退出当前界面么")
                            .setMessage(null).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The stop steps go through the handler as STOPPLAY_ANDFINISH instead
                            // of running inline as in the back button's handler.
                            handler.sendEmptyMessage(STOPPLAY_ANDFINISH);
                        }
                    });
                    CustomDialog customDialog1 = customBuilder1.create();
                    customDialog1.show();
                    return true;
                }
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    //初始化数据
    private void initData() {
        //内部群
        if (ttype == 3) {
            chatList.clear();
            MsgP2MDao p2mdao = new MsgP2MDao();
            List<MsgP2M> chats = p2mdao.getList(thisConf.getMid());
            // Walks the DAO list from its last element to its first while appending, which
            // reverses it: a list [c, b, a] ends as chatList [a, b, c].
            for (int i = chats.size() - 1; i >= 0; i--) {
                MsgP2M p2m = chats.get(i);
                MeetingChat chat = new MeetingChat(p2m);
                chatList.add(chat);
            }
            chatAdapter.notifyDataSetChanged();
            return;
        }
    }

    //初始化界面
    private void initView() {
        // Both status bars start hidden; only the receiver's STATE_* broadcasts show or hide them.
        net_state = (LinearLayout) findViewById(R.id.net_state);
        net_state.setVisibility(View.GONE);
        server_state = (LinearLayout) findViewById(R.id.server_state);
        server_state.setVisibility(View.GONE);

        edit = (TextView) findViewById(R.id.edit);
        cancel = (TextView) findViewById(R.id.cancel);
        cancel.setVisibility(View.GONE);
        edit.setOnClickListener(this);
        cancel.setOnClickListener(this);

        delete = (ImageButton) findViewById(R.id.delete);
        delete.setOnClickListener(this);
        delete_panel = (LinearLayout) findViewById(R.id.delete_panel);
        restart_panel=(LinearLayout) findViewById(R.id.restart_panel);

        // cdao is used only to look up a contact name when ttype is 1.
        ContactDao cdao = new ContactDao();

        // chatList is created here, so initView must run before initData, the handler and the
        // receiver use it.
        chatList = new ArrayList<MeetingChat>();
        msgListView = (MsgListView) findViewById(R.id.chatting_history_lv);
        chatFooter = (ChatFooter1) findViewById(R.id.nav_footer);
        chatAdapter = new MeetingChatAdapter(mcontext, chatList);
        msgListView.setAdapter(chatAdapter);

        LinearLayout users = (LinearLayout) findViewById(R.id.meeting_top_user);
        users.setOnClickListener(this);

        TextView nametv = (TextView) findViewById(R.id.name);
        // The title shows the conference name for ttype 3, a contact name looked up by tid for
        // ttype 1, and the raw tid otherwise.
        switch (ttype) {
            case 1:
                String name = cdao.getNameByPid(Integer.parseInt(tid));
                nametv.setText(name);
                break;
            case 3:
                if(thisConf!=null){
                    nametv.setText(thisConf.getName());
                }
                break;
            default:
                nametv.setText(tid);
                break;
        }

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        // 底部菜单 点击按钮事件监听
        chatFooter.setChatFooter1ClickListener(new ChatFooter1.ChatFooter1ClickListener() {

            // “更多”按钮的监听事件
            @Override
            public void showBtnOnClickListener() {
                // The more button toggles the picture chooser open and closed.
                if (msg_type_chooser.getVisibility() == View.GONE) {
                    msg_type_chooser.setVisibility(View.VISIBLE);
                } else {
                    msg_type_chooser.setVisibility(View.GONE);
                }
            }

            // “发送”按钮的监听事件
            @Override
            public void sendBtnOnClickListener(String sendString) {
                // sendMsg reads the footer text itself, so the sendString argument is not used.
                sendMsg();

                // 发送完成后 隐藏“更多”布局
                msg_type_chooser.setVisibility(View.GONE);
            }

            // “表情”按钮的监听事件
            @Override
            public void faceBtnOnClickListener() {
                // 隐藏键盘
                imm.hideSoftInputFromWindow(chatFooter.chatting_content_et.getWindowToken(), 0);
                try {
                    Thread.sleep(80);// 稍等键盘收起
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // 显示表情布局
                faceLinearLayout.setVisibility(View.VISIBLE);
                isFaceShow = true;
            }

            // “输入框点击”的监听事件
            @Override
            public void editTextOnClickListener() {

            }

            // “按住说话”的监听事件
            @Override
            public void talkBtnOnClickListener(MotionEvent event) {

            }

            @Override
            public void phoneBtnOnClickListener() {

            }
        });

        // 取得所有表情符号
        Set<String> keySet = MtsmApplication.getInstance().getFaceMap().keySet();
        keys = new ArrayList<String>();
        keys.addAll(keySet);

        // 输入设备管理器
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 设置ListView的触摸事件
        msgListView.setOnTouchListener(this);
        // Pull-up loading is off, so only pull-down reaches XListViewListener.onRefresh to load
        // older messages.
        msgListView.setPullLoadEnable(false);
        msgListView.setXListViewListener(new XListViewListener());
        msgListView.setAdapter(chatAdapter);
        msgListView.setSelection(chatAdapter.getCount() - 1);

        // face选择
        faceLinearLayout = (LinearLayout) this.findViewById(R.id.face_ll);
        faceViewPager = (JazzyViewPager) this.findViewById(R.id.face_pager);
        // 输入框监听
        chatFooter.chatting_content_et.setOnTouchListener(this);

        Button restart_btn=(Button) findViewById(R.id.restart_btn);
        restart_btn.setOnClickListener(this);
    }

    private void initChatTypeChooser() {
        // The chooser starts hidden and opens only from the footer's more button.
        msg_type_chooser = (RelativeLayout) findViewById(R.id.msg_type_chooser);
        msg_type_chooser.setVisibility(View.GONE);

        mode_pic_btn = (ImageButton) findViewById(R.id.add_pic_btn);
        listener = new ModeOnClickListener();

        mode_pic_btn.setOnClickListener(listener);

    }

    private void sendMsg() {
        // Text that is empty or only whitespace is ignored; nothing is stored or sent.
        String msg = chatFooter.getText().toString();
        if (!msg.trim().equals("")) {
            MeetingChat chat = new MeetingChat();
            //内部群
            chat.ttype = ttype;
            // On the displayed chat tid holds the sender's userid, while the stored MsgP2M is
            // keyed by the conference mid parsed from this screen's tid.
            chat.tid =userid;
            chat.text = msg;
            chat.isLocal = false;
            // The same type code is given to the chat, the stored row and the title below, so all
            // three agree.
            chat.chat_type = 2099201;
            // The display time uses the pattern yyyy-MM-dd HH:mm:ss and is taken separately from
            // p2m.getStime used for the title.
            chat.stime = DateUtil.convertDateToString("yyyy-MM-dd HH:mm:ss", Calendar.getInstance().getTime());
            chatList.add(chat);

            //存储p2m消息
            MsgP2M p2m=MsgP2M.p2mMsg(Integer.parseInt(tid),2099201,msg);
            // The message is stored before it is sent, so it stays in the history even when
            // sending fails.
            MsgP2MDao dao=new MsgP2MDao();
            dao.saveOrUpdate(p2m);

            //最近的消息
            com.ixrera.mtsm.litebean.MsgTitle newTitle = new com.ixrera.mtsm.litebean.MsgTitle();
            newTitle.setOrderType("-1"); // 个人消息 lists the titles whose ORDERTYPE is "-1"
            newTitle.setTtype(ttype);
            newTitle.setTid(tid);
            newTitle.setMid(Integer.parseInt(tid));
            newTitle.setType(2099201);
            newTitle.setUpdatetime(p2m.getStime());
            newTitle.setRemark(msg);
            MsgTitleDao mtdao = new MsgTitleDao();
            com.ixrera.mtsm.litebean.MsgTitle oldTitle = mtdao.getTitle(newTitle.getTtype(), newTitle.getTid(), newTitle.getOrderType());
            // An existing title keeps its createms and gets only the new time and text; a new
            // title takes the current time in milliseconds.
            newTitle.setCreatems(oldTitle==null?System.currentTimeMillis():oldTitle.getCreatems());
            // the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
            AddressUpdataUtils.updateMsgTitle(newTitle);

            // Asks other screens to reload their conversation lists after the title change.
            BroadcastManager.huihuaReload();
            chatAdapter.notifyDataSetChanged();
            chatFooter.setText("");

            IFacade service = new FacadeImpl();
            // The text goes to the conference by its confid, written as a decimal string.
            service.sendMeetingMsg(thisConf.getConfid() + "", msg);
            msgListView.setSelection(msgListView.getBottom());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(chatFooter.chatting_content_et.getWindowToken(), 0);
        }
    }

    private void registerReceiver() {
        // onReceive runs on the main thread, so it may change chatList and the views directly.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The "msg" extra must hold a serialized MsgP2M.
                if (action.equals("MSG_P2M")) {
                    Log.i(TAG, "MSG_P2M");
                    Bundle bundle = intent.getExtras();
                    MsgP2M p2m = (MsgP2M) bundle.getSerializable("msg");
                    // These two values mark the conference as started and as sleeping. The panel
                    // changes only when the message belongs to this screen's conference.
                    if(p2m.getMsgtype()== 2097424){
                        ConfDao cdao=new ConfDao();
                        // thisConf is replaced with the row for the message's confid when that
                        // row has this screen's mid.
                        Conf startedConf=cdao.getByConfid(p2m.getConfid());
                        // thisConf is replaced before the panel switch, so later sends, uploads
                        // and restarts use the row just read.
                        if(startedConf!=null&&startedConf.getMid()==Integer.parseInt(tid)){
                            thisConf=startedConf;
                            runningMeetingInitPanel();
                        }
                    }
                    if (p2m.getMsgtype()==2097680)
                    {
                        Conf sleepConf=new ConfDao().getByConfid(p2m.getConfid());
                        if(sleepConf!=null&&sleepConf.getMid()==Integer.parseInt(tid)){
                            sleepingMeetingInitPanel();
                        }
                    }

                    // A message is listed only when its ttype and mid match this screen; the start
                    // and sleep checks above run first, so one message can both switch the panel
                    // and appear in the list.
                    if (p2m.ttype == ttype && p2m.mid == Integer.parseInt(tid)) {
                        MeetingChat chat = new MeetingChat(p2m);
                        chatList.add(chat);
                        // 刷新界面
                        chatAdapter.notifyDataSetChanged();
                    }
                } else if (action.equals("VOIP_CALL_ANSWER")) {
                    //已经通话了，状态应为3
                    if (callWindow != null) {
                        Calling call = mApp.getCalling();
                        call.setCStatus(3);
                        callWindow.showCallStatus(3);
                    }
                } else if (action.equals("P2M_CALL_IN")) {
                    Log.i(TAG, "P2M_CALL_IN");
                    // An incoming call for a meeting opens the popup through callWindowShow, which
                    // builds it on first use.
                    callWindowShow(MeetingChatUI.this);
                } else if (action.equals("STOP_UI_MEETING_CHAT_CALLING")) {
                    Log.i(TAG, "STOP_UI_MEETING_CHAT_CALLING");
                    // Hides both the bar and the popup, so no way back to the popup remains on
                    // screen.
                    call_mark.setVisibility(View.GONE);
                    if (callWindow != null) {
                        callWindow.dismiss();
                    }
                } else if (action.equals("MEETING_CHAT_UI_LOAD")) {
                    Log.i(TAG, "-------MEETING_CHAT_UI_LOAD-------------");
                    chatAdapter.notifyDataSetChanged();
                } else if (action.equals("MEETING_END")) {
                    Log.i(TAG, "-------BoradcastManager.MEETING_END-------------");
                    int confid=intent.getIntExtra("confid", 0);
                    if (confid==thisConf.getConfid())
                    {
                        //本会议结束时暂不处理
                    }
                } else if (action.equals("PALY_RECORD_START")) {
                    Log.i(TAG, "-------PALY_RECORD_START-------------");
                    chatAdapter.notifyDataSetChanged();
                } else if (action.equals("PALY_RECORD_STOP")) {
                    Log.i(TAG, "-------PALY_RECORD_STOP-------------");
                    chatAdapter.notifyDataSetChanged();
                } else if (action.equals("STATE_NET_DISCONNECT")) {
                    // These four actions only show or hide the network and server bars.
                    net_state.setVisibility(View.VISIBLE);
                } else if (action.equals("STATE_NET_CONNECT")) {
                    net_state.setVisibility(View.GONE);
                } else if (action.equals("STATE_SERVER_DISCONNECT")) {
                    server_state.setVisibility(View.VISIBLE);
                } else if (action.equals("STATE_SERVER_CONNECT")) {
                    server_state.setVisibility(View.GONE);
                }
            }

        };

        // Every action handled above must be added here; an action left out is never delivered to
        // onReceive.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("MSG_P2M");
        myIntentFilter.addAction("P2M_CALL_IN");
        myIntentFilter.addAction("STOP_UI_MEETING_CHAT_CALLING");
        myIntentFilter.addAction("MEETING_CHAT_UI_LOAD");
        myIntentFilter.addAction("MEETING_END");
        myIntentFilter.addAction("PALY_RECORD_START");
        myIntentFilter.addAction("PALY_RECORD_STOP");
        myIntentFilter.addAction("VOIP_CALL_ANSWER");

        myIntentFilter.addAction("STATE_NET_CONNECT");
        myIntentFilter.addAction("STATE_NET_DISCONNECT");
        myIntentFilter.addAction("STATE_SERVER_CONNECT");
        myIntentFilter.addAction("STATE_SERVER_DISCONNECT");

        // 注册广播
        // targetSdk 34: a receiver registered at run time must say whether it is exported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(receiver, myIntentFilter);
        }
        Log.i(TAG, "----------MeetingChatUI注册广播----------");
    }

    public void UpdateList(int selectedItem) {
        ListAdapter la = msgListView.getAdapter();
        int itemNum = msgListView.getCount();

        for (int i = 0; i < itemNum; i++) {
            @SuppressWarnings("unused")
            HashMap<String, Object> item = (HashMap<String, Object>) la.getItem(i);

        }

        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Copies a picture into the meeting's folder, stores it as a message, shows it through the
     * handler and then uploads it; it runs on a worker thread started by onActivityResult.
     */
    private class UploadMeetingImg implements Runnable {
        String img_path;

        UploadMeetingImg(String path) {
            img_path = path;
        }

        @Override
        public void run() {

            File f = new File(img_path);
            // A path that does not exist is skipped without any message to the user.
            if (f.exists()) {
                long time = System.currentTimeMillis();
                // The saved name is the current time in milliseconds followed by ".jpg", placed in
                // the folder Tools.meetingImgFolder gives for this mid.
                String saveName = time+".jpg";
                String savePath = Tools.meetingImgFolder(Integer.parseInt(tid)) + saveName;

                Log.i(TAG, "----UploadMeetingImg-------");
                // The compressed copy at savePath, not the picked file, is what gets uploaded
                // below.
                Utils.compressionFile(img_path, savePath);

                // The chat text and the stored message hold only the saved file name, not the full
                // path.
                String msg = saveName;
                MeetingChat chat = new MeetingChat();
                //内部群
                chat.ttype = 3;
                chat.mid = thisConf.getMid();
                chat.tid =userid;
                chat.text = msg;
                chat.isLocal = false;
                chat.chat_type = 2099202;
                chat.msgtype = 2099202;
                chat.stime = DateUtil.nowDateTime();
                // chatList is changed on the main thread by the CHAT_IMAGE_UPLOAD message below,
                // right before the adapter refresh.

                //存储p2m消息
                MsgP2M p2m=MsgP2M.p2mMsg(thisConf.getMid(), 2099202,msg);
                MsgP2MDao dao=new MsgP2MDao();
                dao.saveOrUpdate(p2m);

                //最近的消息
                com.ixrera.mtsm.litebean.MsgTitle newTitle = new com.ixrera.mtsm.litebean.MsgTitle();
                newTitle.setOrderType("-1"); // 个人消息 lists the titles whose ORDERTYPE is "-1"
                newTitle.setTtype(ttype);
                newTitle.setTid(tid);
                newTitle.setMid(thisConf.getMid());
                newTitle.setType(2099202);
                newTitle.setUpdatetime(p2m.getStime());
                // The conversation list shows the fixed text "[图片]" for a picture rather than the
                // file name.
                newTitle.setRemark("[图片]");
                MsgTitleDao mtdao = new MsgTitleDao();
                com.ixrera.mtsm.litebean.MsgTitle oldTitle = mtdao.getTitle(newTitle.getTtype(), newTitle.getTid(), newTitle.getOrderType());
                newTitle.setCreatems(oldTitle==null?System.currentTimeMillis():oldTitle.getCreatems());
                // the title table that 个人消息 reads (LiteOrm): one title per tid, ttype and ORDERTYPE
                AddressUpdataUtils.updateMsgTitle(newTitle);

                // The chat is handed to the main thread before the upload, so it shows up even
                // while the upload is still running.
                handler.obtainMessage(CHAT_IMAGE_UPLOAD, chat).sendToTarget();

                // The upload is told the conference's confid and mid along with the compressed
                // file.
                Tools.uploadMeetingImage(savePath,thisConf.getConfid(),thisConf.getMid());
            }

        }

    }

    /**
     * Loads older messages when the list is pulled down.
     */
    private class XListViewListener implements MsgListView.IXListViewListener {
        @Override
        public void onRefresh() {
            // 拉取数据
            Log.i(TAG, "------onRefresh--------");
            MsgP2MDao dao = new MsgP2MDao();
            // With messages shown, it asks for those before the oldest shown one, using that
            // chat's createms as the bound; with none shown it loads the full list.
            if (chatList.size() > 0) {
                MeetingChat chat = chatList.get(0);
                List<MsgP2M> list = dao.getMoreList(Integer.parseInt(tid), chat.createms);
                for (MsgP2M p2m : list) {
                    MeetingChat c = new MeetingChat(p2m);
                    // Inserting each item at index 0 reverses the DAO order in front of what is
                    // shown: chatList [m] with list [y, x] becomes [y, m] and then [x, y, m], the
                    // same order initData gets by walking backwards and appending.
                    chatList.add(0, c);
                }
                chatAdapter.notifyDataSetChanged();
                // Selecting position size-1 keeps the view at the last of the newly loaded
                // messages, next to the ones already shown.
                msgListView.setSelection(list.size() - 1);
            } else {
                List<MsgP2M> list = dao.getList(Integer.parseInt(tid));
                for (MsgP2M p2m : list) {
                    MeetingChat c = new MeetingChat(p2m);
                    chatList.add(0, c);
                }
                chatAdapter.notifyDataSetChanged();
                msgListView.setSelection(list.size() - 1);
            }
        }

        @Override
        public void onLoadMore() {
            // 加载更多数据
            Log.i(TAG, "------onLoadMore--------");
        }
    }

    /**
     * Builds the call popup and wires its buttons the first time; each call then copies the
     * current Calling into it and shows it with the bar, and does nothing visible when there is no
     * Calling.
     */
    private void callWindowShow(Activity ui) {
        if (callWindow == null) {

            // 将呼叫显示框置成不可见
            call_mark.setVisibility(View.GONE);

            callWindow = new CallingPopupWindow(ui, null);

            // The conference name and meeting icon are set at creation; the name is overwritten by
            // the caller's number below whenever a Calling exists.
            callWindow.telname.setText(thisConf.getName());
            // 显示头像
            callWindow.face.setImageResource(R.drawable.huiyi);
            // After the popup closes, the bar stays visible only while the app's call still
            // matches this meeting's ttype and tid, so the user can reopen the popup.
            callWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //判断是否正在通话，是则显示呼叫条
                    MtsmApplication mapp = (MtsmApplication) getApplicationContext();
                    Calling calling = mapp.getCalling();
                    if (calling != null) {
                        //如果正在通话，则显示通话窗
                        if (calling.getCalling_ttype() == ttype && calling.getCalling_tid().equals(tid)) {
                            call_mark.setVisibility(View.VISIBLE);
                        } else
                            call_mark.setVisibility(View.GONE);
                    } else {
                        //否则隐藏通话窗
                        call_mark.setVisibility(View.GONE);
                    }
                }
            });
            // The hide button only dismisses the popup; the call goes on and the dismiss listener
            // shows the bar.
            callWindow.hide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                callWindow.dismiss();
                }
            });

            callWindow.btn_voiptran.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number field is built on Receiver.mContext, while the dialog itself uses
                    // this activity.
                    transferText = new InstantAutoCompleteTextView(Receiver.mContext, null);
                    transferText.setInputType(InputType.TYPE_CLASS_PHONE);
                    new AlertDialog.Builder(mcontext)
                            .setTitle(Receiver.mContext.getString(R.string.transfer_title))
                            .setView(transferText)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The typed text is passed to Receiver.transfer as it is, with
                                    // no check on its form.
                                    Receiver.transfer(transferText.getText().toString());
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                }
            });

            callWindow.mic_speak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AudioManager am = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
                        // The speakerphone is set opposite to the flag, then the flag flips; if
                        // the AudioManager call throws, the flip is skipped and the flag keeps its
                        // old value.
                        if (isMicSpeakmode) {
                            am.setSpeakerphoneOn(false);
                            callWindow.mic_speak.setBackgroundResource(R.drawable.ivpnspeaker_nor);
                        } else {
                            am.setSpeakerphoneOn(true);
                            callWindow.mic_speak.setBackgroundResource(R.drawable.ivpnspeaker_chk);
                        }
                        isMicSpeakmode = !isMicSpeakmode ? true : false;
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }

            });

            callWindow.ivpnmute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AudioManager am = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
                        // Works like the speaker toggle, using microphone mute and its own pair of
                        // icons.
                        if (isMutemode) {
                            am.setMicrophoneMute(false);
                            callWindow.ivpnmute.setBackgroundResource(R.drawable.ivpnmute_nor);
                        } else {
                            am.setMicrophoneMute(true);
                            callWindow.ivpnmute.setBackgroundResource(R.drawable.ivpnmute_chk);
                        }
                        isMutemode = !isMutemode? true : false;
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }

            });


            callWindow.stop_talk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ends the phone call, stops the ringtone and ends the SIP call; the finally
                    // block clears the app's Calling, hides the bar and dismisses the popup even
                    // if any of those throws.
                    try {
                        MobilePhoneUtils.endCall(mcontext);
                        Receiver.stopRingtone();
                        Receiver.endcall();
                        // This first dismiss runs while Calling is still set, so the dismiss
                        // listener may show the bar; the finally block then hides it again.
                        callWindow.dismiss();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mApp.setCalling(null);
                        call_mark.setVisibility(View.GONE);
                        callWindow.dismiss();
                    }
                }
            });

            callWindow.btn_keybd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // callWindow is always set when this listener runs, since the listener belongs
                    // to it; the check only guards the call.
                    if (callWindow != null) {
                        callWindow.showKeyBoard();
                    }
                }
            });
        }

        //从全局mApp中取得当前通话对象信息，显示到callWindow对象中。
        Calling calling = mApp.getCalling();
        if (calling != null) {
            callWindow.telname.setText(calling.getCalling_telin());
            callWindow.showCallStatus(calling.getCStatus());

            // The bar is shown together with the popup, and the popup is placed 24 and 36 pixels
            // off the centre of base_ll.
            call_mark.setVisibility(View.VISIBLE);
            callWindow.showAtLocation(base_ll, Gravity.CENTER, 24, 36);
        }
    }

    private View.OnTouchListener forbidenScroll() {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_MOVE stops the face grid from scrolling; other events return
                // false, so taps still reach the item click listener.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;// 禁止滑动
                }
                return false;// 滑动
            }
        };
    }

    // 初始化表情布局，viewpager
    private void initFacePager() {
        // The pager always gets two pages, and each grid is told its page index for its
        // FaceAdapter.
        List<View> lv = new ArrayList<View>();
        for (int i = 0; i < 2; i++) {
            lv.add(getGridView(i));
        }

        FacePageAdeapter adapter = new FacePageAdeapter(lv, faceViewPager);

        faceViewPager.setAdapter(adapter);
        // Starts at currentPage, 0 when the activity is created.
        faceViewPager.setCurrentItem(currentPage);
        faceViewPager.setTransitionEffect(mEffects[0]);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(faceViewPager);
        adapter.notifyDataSetChanged();
        // The face panel stays hidden until the footer's face button shows it.
        faceLinearLayout.setVisibility(View.GONE);
        // Keeping currentPage in step with the selected page is what lets a cell position be
        // turned into a face index.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    // 初始化每个表情的gridview
    private GridView getGridView(int i) {
        GridView gv = new GridView(this);
        // Eight columns per row, no selection highlight and a transparent background.
        gv.setNumColumns(8);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(0);
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(1);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(this, i));
        gv.setOnTouchListener(forbidenScroll());

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Position -1 is handled as the delete key: text2 is everything from the character
                // before the cursor to the end, so it equals "]" only when the cursor sits right
                // after a final "]"; then everything from the last "[" in the text up to the
                // cursor is removed, otherwise one character before the cursor.
                if (arg2 == -1) {
                    int selection = chatFooter.chatting_content_et.getSelectionStart();
                    String text = chatFooter.chatting_content_et.getText()
                            .toString();
                    // With the cursor at the start nothing is deleted.
                    if (selection > 0) {
                        String text2 = text.substring(selection - 1);
                        if ("]".equals(text2)) {
                            int start = text.lastIndexOf("[");
                            int end = selection;
                            chatFooter.chatting_content_et.getText().delete(start,
                                    end);
                        } else {
                            chatFooter.chatting_content_et.getText().delete(
                                    selection - 1, selection);
                        }
                    }
                } else {
                    // Turns the page and cell into a position across all faces: with NUM faces per
                    // page, page 1 and position 3 give NUM + 3.
                    int count = currentPage * MtsmApplication.NUM + arg2;
                    // 生成ImageSpan显示表情
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            (Integer) MtsmApplication
                                    .getInstance().getFaceMap().values().toArray()[count]);
                    if (bitmap != null) {

                        int rawHeigh = bitmap.getHeight();
                        int rawWidth = bitmap.getWidth();

                        int newHeight = 40;
                        int newWidth = 40;
                        // 计算缩放因子
                        float heightScale = ((float) newHeight) / rawHeigh;
                        float widthScale = ((float) newWidth) / rawWidth;
                        // 新建立矩阵
                        Matrix matrix = new Matrix();
                        matrix.postScale(widthScale, heightScale);
                        // 将图片大小压缩
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh,
                                matrix, true);
                        ImageSpan imageSpan = new ImageSpan(MeetingChatUI.this, newBitmap);
                        String emojiStr = keys.get(count);
                        SpannableString spannableString = new SpannableString(
                                emojiStr);
                        // The image covers the key from its "[" through its "]", and the spanned
                        // key is appended at the end of the text, not at the cursor.
                        spannableString.setSpan(imageSpan,
                                emojiStr.indexOf('['),
                                emojiStr.indexOf(']') + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        chatFooter.chatting_content_et.append(spannableString);
                    } else {
                        // When the resource cannot be decoded, the key text is put in at the
                        // cursor and the cursor moved past it: "ab" with the cursor at 1 and key
                        // "[x]" becomes "a[x]b" with the cursor at 4.
                        String ori = chatFooter.chatting_content_et.getText().toString();
                        int index = chatFooter.chatting_content_et.getSelectionStart();
                        StringBuilder stringBuilder = new StringBuilder(ori);
                        stringBuilder.insert(index, keys.get(count));
                        chatFooter.chatting_content_et.setText(stringBuilder.toString());
                        chatFooter.chatting_content_et.setSelection(index
                                + keys.get(count).length());
                    }
                }
            }
        });
        return gv;
    }

    private void showImageDialog() {
        new AlertDialog.Builder(this)
                .setTitle("选择图片")
                .setItems(new String[]{"选择本地图片", "拍照"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Choice 0 opens the gallery and choice 1 the camera; each result
                                // comes back to onActivityResult under its request code.
                                switch (which) {
                                    // 选择本地图片
                                    case 0:
                                        Intent intentFromGallery = new Intent();
                                        intentFromGallery.setType("image/*"); // 设置文件类型
                                        intentFromGallery
                                                .setAction(Intent.ACTION_GET_CONTENT);

                                        startActivityForResult(intentFromGallery,
                                                IMAGE_REQUEST_CODE);

                                        break;
                                    // 拍照
                                    case 1:
                                        Intent intentFromCapture = new Intent(
                                                MediaStore.ACTION_IMAGE_CAPTURE);
                                        // 判断存储卡是否可以用，可用进行存储
                                        if (Tools.hasSdcard()) {

                                            // The camera writes to the temp file through a content
                                            // Uri from FileProvider, the same path
                                            // onActivityResult reads back.
                                            intentFromCapture.putExtra(
                                                    MediaStore.EXTRA_OUTPUT,
                                                    FileProvider.getUriForFile(MeetingChatUI.this, Tools.FILE_PROVIDER, new File(cameraTempPath())));
                                        }
                                        startActivityForResult(intentFromCapture,
                                                CAMERA_REQUEST_CODE);
                                        break;
                                }

                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    private String cameraTempPath() {
        return Tools.tempFolder()
                + TEMP_IMAGE_NAME;
    }

    private class ModeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_pic_btn:
                    showImageDialog();
                    msg_type_chooser.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Running meeting: the footer is shown and the restart panel hidden, along with the delete,
     * picture and face panels.
     */
    private void runningMeetingInitPanel() {
        chatFooter.setVisibility(View.VISIBLE);
        delete_panel.setVisibility(View.GONE);
        msg_type_chooser.setVisibility(View.GONE);

        faceLinearLayout.setVisibility(View.GONE);

        restart_panel.setVisibility(View.GONE);
    }

    /**
     * Sleeping meeting: the footer is hidden and only the restart panel is offered.
     */
    private void sleepingMeetingInitPanel() {
        chatFooter.setVisibility(View.GONE);
        delete_panel.setVisibility(View.GONE);
        msg_type_chooser.setVisibility(View.GONE);

        faceLinearLayout.setVisibility(View.GONE);

        restart_panel.setVisibility(View.VISIBLE);
    }

    /**
     * New meeting: every bottom panel is hidden, so neither sending nor restarting is possible.
     */
    private void newMeetingInitPanel() {
        chatFooter.setVisibility(View.GONE);

        delete_panel.setVisibility(View.GONE);
        msg_type_chooser.setVisibility(View.GONE);

        faceLinearLayout.setVisibility(View.GONE);

        restart_panel.setVisibility(View.GONE);
    }
    /**
     * Turns the SIP result into handler messages, so the dialog and toasts are handled on the main
     * thread whatever thread calls back.
     */
    private class ConfCreateCallback implements SipCallback {

        @Override
        public void success() {
                handler.sendEmptyMessage(START_CONF_SUCC);
        }

        @Override
        public void fault() {
            handler.sendEmptyMessage(START_CONF_FAIL);
        }
    }

    /**
     * Restarts the conference on a worker thread with the numbers in strConfDn and reports the
     * outcome to the handler as START_CONF_SUCC, START_CONF_FAIL or START_CONF_FAIL_LYLJ.
     */
    class CreateConf implements Runnable{

        /**
         * The recording choice from the restart dialog, passed as the last argument of the restart
         * calls.
         */
        boolean luyin=false;

        public CreateConf(boolean ly){
            luyin=ly;
        }
        @Override
        public void run() {
            NetType nt=NetUtil.netConnectType(mcontext);
            // Without a connection it reports START_CONF_FAIL at once.
            if (NetUtil.isNetConnected(mcontext)) {
                IFacade service = new FacadeImpl();
                String hm="";
                String[] dn= strConfDn.split(",");
                for(int i=0;i<dn.length;i++){
                    // Only entries of five characters or fewer are looked up; longer numbers are
                    // skipped, so an 11-digit number is never put in hm.
                    if(dn[i].length()>5){
                        continue;
                    }
                    SubFun sf=service.getSubFunction(dn[i]);
                    if(sf!=null){
                        // Each looked-up number with either sub-function flag set is added to hm
                        // with a trailing comma.
                        if(sf.isDnd()||sf.isLiuyanLanjie()){
                            hm=hm+dn[i]+",";
                        }
                    }
                }
                int[] conf ;
                // On WiFi it calls restartConf, otherwise restartConfNotCallLast, with the same
                // arguments.
                if(nt.isWifiNet()) {
                    conf = service.restartConf(thisConf.getMid() + "", thisConf.getName(),strConfDn,luyin);
                }else{
                    conf = service.restartConfNotCallLast(thisConf.getMid() + "", thisConf.getName(),strConfDn,luyin);
                }
                // A positive conf[1] is used as the conference id for the SIP message sent after
                // waiting 10 seconds; success or failure of that message then comes through
                // ConfCreateCallback.
                if (conf[1] > 0) {
                    SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
                    String ncorpid=mSpUtil.getCorpId();
                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SipCall sipCall=new SipCall(new ConfCreateCallback());
                    sipCall.sendSipMsg(2080,conf[1],0,"");
                }else{
                    int conFid=conf[1];
                    // Among the values of zero or less, -201 gets its own message carrying hm;
                    // every other value reports START_CONF_FAIL.
                    if(conFid==-201){
                        // 把开通免打扰或留言拦截的号码带给提示
                        Message message = handler.obtainMessage(START_CONF_FAIL_LYLJ);
                        Bundle data = new Bundle();
                        data.putString("hm", hm);
                        message.setData(data);
                        handler.sendMessage(message);
                    }else{
                        handler.sendEmptyMessage(START_CONF_FAIL);
                    }
                }
            } else {
                handler.sendEmptyMessage(START_CONF_FAIL);
            }

        }

    }

}
