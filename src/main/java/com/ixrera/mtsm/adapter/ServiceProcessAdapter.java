/*
 * Turns an order's history into a two-sided message list: getItemViewType classes each
 * OrderHistory row by hDirect and hType, and getconvertView passes it to a builder that inflates a
 * layout, fills time, avatar and name through setProcessBaseHolderContent, then parses the row's
 * JSON content. Accept, return and refund buttons add a reply through OrderUtils.insertOrderRight,
 * refund decisions only after an HTTP GET answers 0. Voice rows share one WavTrack, a playing flag
 * and an animation, so starting one voice stops the last; a file not yet on disk is downloaded on
 * a background thread first. The return dialog hides whichever buttons tuidanButtons holds when it
 * is built.
 */
package com.ixrera.mtsm.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mts.mobile.util.WavTrack;
import com.ixrera.mtsm.activity.detail.DetailsActivity;
import com.ixrera.mtsm.activity.oa.FileListActivity;
import com.ixrera.mtsm.activity.oa.RecordOrdersActivity;
import com.ixrera.mtsm.litebean.OrderHistory;
import com.ixrera.mtsm.mvp.playaudio.PlayAudioView;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.OrderUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm.widget.showpicture.ShowBigPicture;
import com.ixrera.mtsm2.mobile.contact.image.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yiqiao.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * Rows come from the base adapter's list field in display order, and getconvertView is the
 * per-position entry point. The adapter is also the click listener for the expand, record and
 * archive controls of the generic layout, and onClick tells them apart by view id.
 */
public class ServiceProcessAdapter extends MyBaseAdapter<OrderHistory> implements
        OnClickListener
{

    /**
     * Upper bound in pixels for the width of bubble text, set once in the constructor to half the
     * screen width and applied by every builder that shows text.
     */
    private int                        maxScreenWidth;

    /**
     * Outcome of the last return confirmation: makeSureTuidan resets it to false, the dialog's
     * confirm button sets it to true and its cancel button sets it to false.
     */
    private boolean                    makeSure               = false;

    /**
     * Buttons that the next return dialog hides on confirm. Callers assign it right before
     * makeSureTuidan, which copies the reference when it builds the dialog; it starts empty, so a
     * dialog built without that assignment hides nothing.
     */
    private View[]                     tuidanButtons          = new View[0];

    /**
     * Context given by the owner, used to build dialogs, look up drawables by name and start
     * activities; a few paths use UIUtils.getContext() instead.
     */
    private Context                    context;

    /**
     * View-type codes returned by getItemViewType. Each left code is 10000 plus the row's hType
     * and each right code is 20000 plus it, so a right row of type 101 gives 20101; UNDEFAULT
     * covers every other pair and is drawn with the generic two-sided layout.
     */
    private final int                  UNDEFAULT              = 10000;

    private final int                  LEFT_ORDERMSG          = 10001;

    private final int                  LEFT_PAYMENT           = 10005;

    /**
     * Left system messages have their own code but share the payment builder, since both show the
     * 'c' text with a 'p' status icon.
     */
    private final int                  LEFT_SYSTEM_MSG        = 10006;

    /**
     * Refund rows carry a request url in 'u' and, while hbutton is 0, show agree and disagree
     * buttons that send the decision to that url.
     */
    private final int                  LEFT_REFUND            = 10008;

    /**
     * Left and right voice codes both come from hType 10; their content keeps the duration in
     * seconds under 't' and the file name under 'f'.
     */
    private final int                  LEFT_VOICE             = 10010;

    /**
     * Call-log rows hold a call record as JSON: number 's', time 'm', duration 't', fee 'f',
     * reason 'c' and recording path 'r'.
     */
    private final int                  RIGHT_CALL_LOG         = 20002;

    private final int                  RIGHT_SMS              = 20003;

    /**
     * Picture rows store the picture reference itself as the whole content string, not wrapped in
     * JSON.
     */
    private final int                  RIGHT_PICTURE          = 20004;

    private final int                  RIGHT_SYSTEM_MSG       = 20006;

    /**
     * Transmitted orders show receive and return buttons only to a listed receiver, and only while
     * the row's hbutton is 0.
     */
    private final int                  RIGHT_TRANSMIT_ORDER   = 20007;

    private final int                  RIGHT_VOICE            = 20010;

    /**
     * Evaluation rows and type 101 rows are drawn by disposeRightSystemMsg, the same as right
     * system messages, with no buttons.
     */
    private final int                  RIGHT_EVALUATE         = 20011;

    private final int                  RIGHT_ORDER_FALSE      = 20101;

    /**
     * View cache for new_process_item, the layout that holds both a left and a right bubble;
     * disposeUnDefault shows one side and hides the other on each bind and stores this object in
     * the view's tag.
     */
    class ProcessItemHolder
    {
        TextView       creater;
        TextView       name;
        TextView       lastmsg;
        TextView       time;
        TextView       unreadcount;
        RatingBar      estimate;

        /**
         * Avatars of the two sides; the left one gets a click listener only for non-customer
         * senders, the right one on every right-side bind.
         */
        ImageView      new_photo_left, new_photo_right;
        TextView       name_left;
        public TextView        name_right;
        //右边item下
        TextView       new_process_itemright_content,
                new_process_itemright_time, new_process_itemright_reciveOrder,
                new_process_itemright_retreatOrder;
        ImageView      new_process_itemright_showmore, new_process_itemright_check;
        /**
         * Play animation image of the right bubble; disposeUnDefault hides it on each right-side
         * bind.
         */
        public ImageView right_voice_anim, picture_right;
        LinearLayout   new_process_itemright_more;
        RelativeLayout new_itemright_record, new_itemright_pigeonhole;
        /**
         * Background of the right bubble; hidden for right picture rows, where picture_right is
         * shown in its place.
         */
        public RelativeLayout  new_processright_item_back;
        public ImageButton    new_process_itemright_play;
        /**
         * Upload spinner for right voice rows, made visible only while the row's msgState is 2.
         */
        public ProgressBar    processbar_msg_right;

        //左边item下
        TextView       new_process_item_content, new_process_item_time,
                new_process_item_agree, new_process_item_notagree;
        ImageView      new_process_item_showmore, new_process_item_check;
        LinearLayout   new_process_item_more, new_process_item_right,
                new_process_item_left;
        RelativeLayout new_item_record, new_item_pigeonhole;

        /**
         * Background of the left bubble; hidden for left picture rows in favour of picture_left.
         */
        public RelativeLayout  new_process_item_back;

        /**
         * Left upload spinner; reset to gone on every bind and not turned on by any left case.
         */
        ProgressBar     processbar_msg;
        public ImageButton    new_process_item_play;
        
        public ImageView picture_left;

        RelativeLayout  huihua_item;
    }

    /**
     * Player used by playVoice(String, View) and stopVoice, separate from the WavTrack path that
     * the voice rows use.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Holder of the item most recently bound by disposeUnDefault. The listeners and onClick use
     * the holder of their own row.
     */
    private ProcessItemHolder holder;

    /**
     * True while the adapter-wide wavTrack is playing: set once StartPlay is called, cleared by
     * the track's end listener and by endingVoice. clickVoice reads it to decide whether a tap on
     * the current file stops or restarts it.
     */
    private boolean                           isplayrec;

    /**
     * The one WavTrack shared by the left and right voice rows; playVoice replaces it and
     * endingVoice stops and clears it, so starting a voice from another row stops the previous one
     * first.
     */
    private WavTrack                          wavTrack;

    /**
     * Person table access used for display names, the book id passed to the detail page and the
     * current user's pid.
     */
    private PersonDao                         personDao;

    /**
     * Frame animation of the row whose voice is playing; clickVoice swaps it in before each play,
     * and endingVoice and the track's end listener stop it.
     */
    private AnimationDrawable                 playVoiceAnim;
    /**
     * Latest progress dialog from showDialog. Each showDialog call overwrites it, and the code
     * that dismisses it reads the field at the moment it runs.
     */
    private ProgressDialog                    dialog;

    /**
     * The list goes to the base adapter. The bubble width cap is computed once here, so it stays
     * fixed for the adapter's lifetime even if the screen width later changes.
     */
    public ServiceProcessAdapter(List<OrderHistory> list, Context context) {
        super(list);
        this.context = context;
        personDao = new PersonDao();
        int width = UIUtils.getScreenWidth();
        // width / 2 is integer division before 0.5 is added and the cast truncates, so a
        // 1080-pixel screen gives 540 and a 1081-pixel screen also gives 540.
        maxScreenWidth = (int) (width / 2 + 0.5);
    }

    /**
     * Serves the generic-layout controls that disposeUnDefault wires to this adapter; any other id
     * falls through with no effect. Each case reads what the bind step stored in the view's tag.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // The showmore view's tag is the row's own holder, set on every bind, so the toggle acts
        // on the row that was tapped rather than on the last one bound.
        case R.id.new_process_item_showmore:
            // Toggles the expand panel of the clicked row between visible and gone.
            ProcessItemHolder holder = (ProcessItemHolder) v.getTag();
            if (holder.new_process_item_more.getVisibility() == View.VISIBLE)
            {
                holder.new_process_item_more.setVisibility(View.GONE);
            }
            else
            {
                holder.new_process_item_more.setVisibility(View.VISIBLE);
            }
            break;
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an activity,
        // which UIUtils.getContext() is not guaranteed to be.
        case R.id.new_item_record:
            Intent intent = new Intent(UIUtils.getContext(),
                    RecordOrdersActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UIUtils.getContext().startActivity(intent);
            break;
        // Opens the archive view for a call record; the view's tag holds the OrderHistory set at
        // bind time.
        case R.id.new_item_pigeonhole:
            Intent intent1 = new Intent(UIUtils.getContext(),
                    FileListActivity.class);
            intent1.putExtra("title", "归档");
            try
            {
                // the row's call record, as disposePhoneRecord reads it
                JSONObject call = new JSONObject(((OrderHistory) v.getTag()).getContent());
                // Key 'm' fills both stime and mtime, and 't' must be readable as an int. A
                // JSONException stops the extras at the failing key, but the activity below still
                // starts with whatever extras were put before it.
                intent1.putExtra("number", call.getString("s"));
                intent1.putExtra("time", call.getInt("t"));
                intent1.putExtra("stime", call.getString("m"));
                intent1.putExtra("fpath", call.getString("r"));
                intent1.putExtra("mtime", call.getString("m"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UIUtils.getContext().startActivity(intent1);
            break;
        }
    }

    /**
     * Shows a progress dialog in the Dialog style and keeps it in the dialog field, so the code
     * that finishes the work can dismiss it; each call replaces the field.
     */
    private void showDialog()
    {
        dialog = new ProgressDialog(context, R.style.Dialog);
        dialog.setMessage("提交数据，请稍后...");
        dialog.show();
    }

    /**
     * Sends a refund decision: result 1 means agree and 0 disagree, as the click handlers pass
     * them. A response body of 0 records the outcome as a right-side reply, any other number adds
     * nothing. Both callbacks dismiss the dialog field, which showDialog must have set first.
     */
    private void disposeOrder(final int result, String url,
            final OrderHistory orderHistory)
    {
        String str = null;
        // The digit is appended to the url as is, so the url must already end where the value
        // belongs; a url ending in '?ok=' with result 1 requests '?ok=1'.
        str = url.concat(String.valueOf(result));
        HttpUtils httputils = new HttpUtils();
        httputils.send(HttpRequest.HttpMethod.GET, str,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1)
                    {
                        UIUtils.makeToakt("访问失败");
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0)
                    {
                        // The body must parse as an integer; only 0 counts as success and leads to
                        // a reply.
                        if (Integer.valueOf(arg0.result.toString()) == 0)
                        {
                            // On approval the reply is the fixed heading plus the row's 'c' text
                            // from index 15 on; when the content is not JSON or has no 'c', the
                            // heading alone is sent.
                            if (1 == result)
                            {
                                String string = "退款审批已通过\n";
                                try
                                {
                                    String con8 = orderHistory.getContent();
                                    JSONObject json8 = new JSONObject(con8);
                                    String str = json8.getString("c")
                                            .substring(15);
                                    string = string + str;
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                // The reply is added against this row's order through OrderUtils;
                                // this method leaves the row object and its hbutton unchanged.
                                OrderUtils.insertOrderRight(orderHistory,
                                        string);
                            }
                            else
                            {
                                String string = "退款审批未通过";
                                OrderUtils.insertOrderRight(orderHistory,
                                        string);
                            }
                        }
                        // Dismissed whether or not the server reported success.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Asks for confirmation before returning an order. show returns at once and the answer arrives
     * later in the button listeners, which set makeSure and, on confirm, append a 'returned by
     * user' reply and hide the captured buttons.
     */
    private void makeSureTuidan(final OrderHistory orderHistory)
    {
        // Reset before showing, so a true left by an earlier dialog does not remain while this one
        // is open.
        makeSure = false;
        // The field is copied now, so a later tap on another row that reassigns tuidanButtons does
        // not change which buttons this dialog hides.
        final View[] buttons = tuidanButtons;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 1);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("确认退回订单?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // The reply text wraps the current user name read from shared preferences.
                String result1 = "订单已被"
                        + MtsmApplication.getSharePreferenceUtil()
                                .getUserName() + "退回";
                OrderUtils.insertOrderRight(orderHistory, result1);
                makeSure = true;
                for (View b : buttons)
                {
                    b.setVisibility(View.GONE);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                makeSure = false;
            }
        });
        // The window size of 300 by 200 is in pixels and is written to the window attributes
        // before show.
        AlertDialog dialog = builder.create();
        LayoutParams params = dialog.getWindow().getAttributes();
        params.width = 300;
        params.height = 200;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }
    /**
     * 播放录音
     * 
     * @param failpath
     */
    public void playVoice(String failpath, final View v)
    {

        // Plays a local audio file through MediaPlayer and switches v's background to mirror
        // playback. Any earlier player is stopped first; prepare() is synchronous, so the call
        // blocks until the file is ready, and a missing or unreadable file lands in the catch,
        // which logs and shows a toast.
        try
        {
            if (mediaPlayer != null)
            {
                try
                {
                    // stopVoice releases the old player; any exception it raises is ignored so the
                    // new player can still start.
                    stopVoice();
                }
                catch (Exception e)
                {

                }
            }
            // A new player each time, since a released MediaPlayer cannot be used again.
            mediaPlayer = new MediaPlayer();
            File audioFile = new File(failpath);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            v.setBackgroundResource(R.drawable.stop_to);
            // MediaPlayer keeps a single completion listener, so this one is replaced by the
            // listener registered further down.
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp)
                        {
                            v.setBackgroundResource(R.drawable.stop_to);
                        }
                    });
            final AudioManager audioManager = (AudioManager) UIUtils
                    .getContext().getSystemService(Context.AUDIO_SERVICE);
            // Requests music-stream focus; on any loss of focus only the button image changes
            // back, and nothing here pauses playback.
            audioManager.requestAudioFocus(new OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange)
                {
                    switch (focusChange)
                    {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        v.setBackgroundResource(R.drawable.play_to);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        v.setBackgroundResource(R.drawable.play_to);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        v.setBackgroundResource(R.drawable.play_to);
                        break;
                    default:
                        break;
                    }
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            // Returning false makes MediaPlayer also call the completion listener after the error.
            mediaPlayer.setOnErrorListener(new OnErrorListener() { // 播放失败监听
                        @Override
                        public boolean onError(MediaPlayer mp, int what,
                                int extra)
                        {
                            v.setBackgroundResource(R.drawable.play_to);
                            return false;
                        }
                    });
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() { // 播放结束监听
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            v.setBackgroundResource(R.drawable.play_to);
                        }
                    });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            UIUtils.makeToakt("录音解析失败");

        }

    }
    /**
     * 停止播放录音
     */
    public void stopVoice()
    {
        // Stops and releases the player; any exception, such as from a player that was never
        // prepared, is ignored.
        try
        {
            if (mediaPlayer != null)
            {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        }
        catch (Exception e)
        {

        }

    }

    /**
     * 用来确定用什么布局
     */
    @Override
    public int getItemViewType(int position)
    {
        // Maps a row to a code from hDirect and hType, 1 meaning the left side and 0 the right;
        // pairs without a dedicated layout give UNDEFAULT. For example direct 1 with type 8 gives
        // LEFT_REFUND, while direct 0 with type 5 gives UNDEFAULT and is drawn by
        // disposeUnDefault's right branch.
        OrderHistory data = (OrderHistory) list.get(position);
        int direct = data.gethDirect();
        //左边
        if (direct == 1)
        {
            int type = data.gethType();
            switch (type)
            {
            case 1:
                return LEFT_ORDERMSG;
            case 5:
                return LEFT_PAYMENT;
            case 6:
                return LEFT_SYSTEM_MSG;
            case 8:
                return LEFT_REFUND;
            case 10:
                return LEFT_VOICE;
            default:
                return UNDEFAULT;
            }
        }
        // 右边
        else if (direct == 0)
        {
            int type = data.gethType();
            switch (type)
            {
            case 2:
                return RIGHT_CALL_LOG;
            case 3:
                return RIGHT_SMS;
            case 4:
                return RIGHT_PICTURE;
            case 6:
                return RIGHT_SYSTEM_MSG;
            case 7:
                return RIGHT_TRANSMIT_ORDER;
            case 10:
                return RIGHT_VOICE;
            case 11:
                return RIGHT_EVALUATE;
            case 101:
                return RIGHT_ORDER_FALSE;
            default:
                return UNDEFAULT;
            }
        }
        else
        {
            // Any direction other than 0 or 1 ends here; disposeUnDefault then draws it on the
            // right, since it only tests for 1.
            return UNDEFAULT;
        }
    }

    /**
     * Every code getItemViewType can return has a case below, so rootview is always set. Each
     * builder gets the same convertView and decides for itself whether to reuse it.
     */
    @Override
    public View getconvertView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        View rootview = null;
        switch (type)
        {
        case UNDEFAULT:
            rootview = disposeUnDefault(position, convertView);
            break;
        case LEFT_ORDERMSG:
            rootview = dispseLeftOrderMsg(position, convertView);
            break;
        case LEFT_PAYMENT:
            rootview = dispseLeftPayment(position, convertView);
            break;
        // Left system messages share the payment builder: both show the 'c' text and the 'p'
        // status icon.
        case LEFT_SYSTEM_MSG:
            rootview = dispseLeftPayment(position, convertView);
            break;
        case LEFT_REFUND:
            rootview = dispseLeftRefund(position, convertView);
            break;
        case LEFT_VOICE:
            rootview = disposeLeftVoice(position, convertView);
            break;
        case RIGHT_CALL_LOG:
            rootview = disposeRightCallLog(position, convertView);
            break;
        case RIGHT_SMS:
            rootview = disposeRightSMS(position, convertView);
            break;
        case RIGHT_PICTURE:
            rootview = disposeRightPtcture(position, convertView);
            break;
        case RIGHT_SYSTEM_MSG:
            rootview = disposeRightSystemMsg(position, convertView);
            break;
        case RIGHT_TRANSMIT_ORDER:
            rootview = disposeRightTransmitOrder(position, convertView);
            break;
        case RIGHT_VOICE:
            rootview = disposeRightVoice(position, convertView);
            break;
        // Evaluations and type 101 rows reuse the system-message builder, which shows the 'c' text
        // and the 'p' icon without buttons.
        case RIGHT_EVALUATE:
            rootview = disposeRightSystemMsg(position, convertView);
            break;
        case RIGHT_ORDER_FALSE:
            rootview = disposeRightSystemMsg(position, convertView);
            break;

        }
        return rootview;
    }

    /**
     * Views every typed layout has: time, sender name and avatar. Each builder's holder extends
     * this so setProcessBaseHolderContent can fill them the same way for all of them.
     */
    class ProcessBaseHolder
    {
        TextView  time;
        TextView  name;
        ImageView photo;
    }

    /**
     * Fills time, avatar and name and points the avatar click at the sender's detail page.
     * sendertype 0 marks a customer; any other value a corp person.
     */
    private void setProcessBaseHolderContent(final ProcessBaseHolder h, OrderHistory data)
    {
        h.time.setText(data.gethTime());
        final String pidByUser = data.getSender();
        // Non-customer sender: the photo is loaded by corp id and pid, and the name is looked up
        // by the pid as it is.
        if (data.getSendertype() != 0)
        {
            UIUtils.showCorpPhoto(MtsmApplication.getSharePreferenceUtil()
                    .getCorpId(), pidByUser, h.photo);
            String personNameByPid = personDao.getPersonNameByPid(pidByUser);
            h.name.setText(personNameByPid);
        }
        else
        {
            UIUtils.showCustomerPhoto(String.valueOf(pidByUser), h.photo);
            // For customers the name lookup uses the pid plus the consumer_id_increment resource;
            // if that resource held 1000, pid '42' would be looked up as '1042'. A non-numeric pid
            // makes parseInt throw and the name is blanked.
            try
            {
                String personNameByPid = personDao
                        .getPersonNameByPid(String.valueOf(Integer
                                .parseInt(pidByUser)
                                + UIUtils
                                        .getInteger(R.integer.consumer_id_increment)));
                h.name.setText(personNameByPid);
            }
            catch (Exception e)
            {
                h.name.setText("");
            }
        }
        // Set on every bind, replacing the listener of an earlier row on a reused view, so the
        // click opens the pid of the row shown now.
        h.photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, DetailsActivity.class);
                intent.putExtra("personId", pidByUser);
                intent.putExtra("bookid", personDao.getBookidByPID(pidByUser));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Holder for process_left_order_msg, adding the order text and the accept and reject buttons.
     */
    class OrderMsgHolder extends ProcessBaseHolder
    {
        public TextView content, agree, disagree;
    }

    /**
     * 左订单交流
     * 
     * @param position
     * @param convertView
     * @return
     */

    private View dispseLeftOrderMsg(int position, View convertView)
    {
        // Builds a left order row: the content JSON is shown as key/value lines by json2Content,
        // and the accept and reject buttons are wired by disposeOrderMsgDispose.
        final OrderHistory orderHistory = (OrderHistory) list.get(position);
        OrderMsgHolder h = null;
        // A layout is inflated unless convertView is non-null and its id equals this layout's
        // resource id; in that other case the holder in its tag is reused, so the tag must then be
        // an OrderMsgHolder.
        if (convertView == null
                || convertView.getId() != R.layout.process_left_order_msg)
        {
            h = new OrderMsgHolder();
            convertView = UIUtils
                    .inflateView(R.layout.process_left_order_msg);
            h.time = (TextView) convertView.findViewById(R.id.time);
            h.photo = (ImageView) convertView.findViewById(R.id.person_photo);
            h.name = (TextView) convertView.findViewById(R.id.name_left);
            h.content = (TextView) convertView.findViewById(R.id.content);
            h.agree = (TextView) convertView.findViewById(R.id.agree);
            h.disagree = (TextView) convertView.findViewById(R.id.disagree);
            // The holder rides on the view's tag so a reused view skips the findViewById calls.
            convertView.setTag(h);
        }
        else
        {
            h = (OrderMsgHolder) convertView.getTag();
        }
        setProcessBaseHolderContent(h, orderHistory);
        // Caps the text at half the screen width so long order details wrap inside the bubble.
        h.content.setMaxWidth(maxScreenWidth);
        json2Content(orderHistory.getContent(), h.content);
        disposeOrderMsgDispose(h, orderHistory);
        return convertView;
    }

    /**
     * Shows a flat JSON object as one 'key:   value' line per entry, in the object's own order,
     * and falls back to the plain string when it cannot be read as a map.
     */
    private void json2Content(String json, TextView v)
    {
        try
        {
            // The input goes through Utils.jsonString first; the catch below shows this processed
            // string when a later step fails.
            json = Utils.jsonString(json); 
            StringBuilder sb = new StringBuilder();
            Gson gson = new Gson();
            Type type = new TypeToken<Map<Object, Object>>() {
            }.getType();
            // Gson reads numbers into Object values as Double, so {"n":3} comes out as 'n:   3.0'.
            Map<Object, Object> map = gson.fromJson(json, type);
            for (Iterator<Entry<Object, Object>> it = map.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry<Object, Object> entry = it.next();
                // Each entry ends with a newline, so {"a":"x","b":"y"} becomes 'a:   x' and 'b:
                // y' on two lines.
                sb.append(entry.getKey() + ":   "+ entry.getValue() + "\n");
            }
            v.setText(sb.toString());
        }
        catch (Exception e)
        {
            // Also reached when the map is null, as for an empty input, since entrySet then
            // throws.
            v.setText(json);
        }
    }


    /**
     * Holder for process_left_payment: the payment text and its status icon.
     */
    class LeftPatmentHolder extends ProcessBaseHolder
    {
        TextView  content;
        ImageView check;
    }

    /**
     * 左支付消息
     * 
     * @param position
     * @param convertView
     * @return
     */
    private View dispseLeftPayment(final int position, View convertView)
    {
        // Builds a left payment or left system-message row from the content's 'c' text and 'p'
        // icon id; content that is not JSON, or lacks either key, is shown raw with the icon
        // hidden.
        final OrderHistory orderHistory = (OrderHistory) list.get(position);
        LeftPatmentHolder h = null;
        if (convertView == null
                || convertView.getId() != R.layout.process_left_payment)
        {
            h = new LeftPatmentHolder();
            convertView = UIUtils.inflateView(R.layout.process_left_payment);
            h.time = (TextView) convertView.findViewById(R.id.time);
            h.photo = (ImageView) convertView.findViewById(R.id.person_photo);
            h.name = (TextView) convertView.findViewById(R.id.name_left);
            h.content = (TextView) convertView.findViewById(R.id.content);
            h.check = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(h);
        }
        else
        {
            h = (LeftPatmentHolder) convertView.getTag();
        }
        setProcessBaseHolderContent(h, orderHistory);
        h.content.setMaxWidth(maxScreenWidth);
        String con5 = orderHistory.getContent();
        try
        {
            JSONObject json5 = new JSONObject(con5);
            // 'p' selects the status icon: 0 hides it, any other value shows drawable process_<p>.
            int showCheck = json5.getInt("p");
            setImageViewResourceByImageID(showCheck,h.check);
            h.content.setText(json5.getString("c"));
        }
        catch (Exception e)
        {
            // The icon is hidden here because a failure may come before
            // setImageViewResourceByImageID has run.
            h.check.setVisibility(View.GONE);
            h.content.setText(con5);
        }
        return convertView;
    }

    /**
     * Holder for process_left_refund: text, status icon and the agree and disagree buttons.
     */
    class LeftRefundHolder extends ProcessBaseHolder
    {
        TextView  content;
        ImageView check;
        TextView  agree, disagree;
    }

    /**
     * 左退款消息
     * 
     * @param position
     * @param convertView
     * @return
     */
    private View dispseLeftRefund(final int position, View convertView)
    {
        // Builds a left refund row: 'c' text, 'p' icon and, while hbutton is 0, buttons that send
        // the decision to the url in 'u' through disposeOrder.
        final OrderHistory orderHistory = (OrderHistory) list.get(position);
        LeftRefundHolder h = null;
        if (convertView == null
                || convertView.getId() != R.layout.process_left_refund)
        {
            h = new LeftRefundHolder();
            convertView = UIUtils.inflateView(R.layout.process_left_refund);
            h.time = (TextView) convertView.findViewById(R.id.time);
            h.photo = (ImageView) convertView.findViewById(R.id.person_photo);
            h.name = (TextView) convertView.findViewById(R.id.name_left);
            h.check = (ImageView) convertView.findViewById(R.id.check);
            h.content = (TextView) convertView.findViewById(R.id.content);
            h.agree = (TextView) convertView.findViewById(R.id.agree);
            h.disagree = (TextView) convertView.findViewById(R.id.disagree);
            convertView.setTag(h);
        }
        else
        {
            h = (LeftRefundHolder) convertView.getTag();
        }
        setProcessBaseHolderContent(h, orderHistory);
        h.content.setMaxWidth(maxScreenWidth);
        String con8 = orderHistory.getContent();
        // Final copy so the click listeners below reach this row's buttons.
        final LeftRefundHolder rh = h;
        try
        {
            JSONObject json5 = new JSONObject(con8);
            int showCheck = json5.getInt("p");
            setImageViewResourceByImageID(showCheck,h.check);
            h.content.setText(json5.getString("c"));
            // Read after the text is set: a missing 'u' throws, and the catch then replaces the
            // text with the raw content and hides both buttons.
            final String url = json5.getString("u");
            // hbutton 0 marks a request still waiting for a decision; only then are the buttons
            // shown and wired.
            if (orderHistory.getHbutton() == 0)
            {
                h.agree.setVisibility(View.VISIBLE);
                h.disagree.setVisibility(View.VISIBLE);
                h.agree.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Hides both buttons, so only one decision can be sent.
                        rh.agree.setVisibility(View.GONE);
                        rh.disagree.setVisibility(View.GONE);
                        showDialog();
                        // Agree sends 1; the progress dialog shown just before is dismissed by
                        // disposeOrder's callback.
                        disposeOrder(1, url, orderHistory);
                    }
                });
                h.disagree.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {   rh.agree.setVisibility(View.GONE);
                        rh.disagree.setVisibility(View.GONE);
                        showDialog();
                        disposeOrder(0, url, orderHistory);
                    }
                });
            }
        }
        catch (Exception e)
        {
            // Any parse failure leaves the row with its raw content and no buttons.
            h.agree.setVisibility(View.GONE);
            h.disagree.setVisibility(View.GONE);
            h.content.setText(orderHistory.getContent());
        }
        return convertView;
    }

    /**
     * Shows and wires the accept and reject buttons of a left order row, only while its hbutton is
     * 0.
     */
    private void disposeOrderMsgDispose(final OrderMsgHolder h,
            final OrderHistory orderHistory)
    {
        if (orderHistory.getHbutton() == 0)
        {
            h.agree.setVisibility(View.VISIBLE);
            h.disagree.setVisibility(View.VISIBLE);
            h.agree.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {   
                    // 同意
                    String str = MtsmApplication.getSharePreferenceUtil()
                            .getUserName()
                            + "已受理订单";
                    // Accepting adds a '<user>已受理订单' reply and hides both buttons so the same view
                    // cannot send it twice.
                    OrderUtils.insertOrderRight(orderHistory, str);
                    h.agree.setVisibility(View.GONE);
                    h.disagree.setVisibility(View.GONE);
                }
            });
            h.disagree.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {   
                    // Must be assigned before makeSureTuidan, which copies this field into its
                    // confirm listener.
                    tuidanButtons = new View[] { h.agree, h.disagree };
                    makeSureTuidan(orderHistory);
                    if (makeSure)
                    {
                        h.agree.setVisibility(View.GONE);
                        h.disagree.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Holder for both voice layouts: duration text, play animation and the bubble that takes the
     * tap.
     */
    class RightVoiceHolder extends ProcessBaseHolder
    {
        public TextView    voice_time;
        public ImageView   right_voice_anim;
        public View        main_content;
    }
    /**
     * 左语音消息
     * 
     * @param position
     * @param convertView
     * @return
     */
    private View disposeLeftVoice(final int position, View convertView)
    {
        // Builds a left voice row: the 't' duration under the bubble, and a tap on the bubble that
        // plays or stops the 'f' file through clickVoice.
        final OrderHistory orderHistory = (OrderHistory) list.get(position);
        RightVoiceHolder h = null;
        if (convertView == null
                || convertView.getId() != R.layout.process_left_voice)
        {
            h = new RightVoiceHolder();
            convertView = UIUtils.inflateView(R.layout.process_left_voice);
            h.time = (TextView) convertView.findViewById(R.id.time);
            h.photo = (ImageView) convertView.findViewById(R.id.person_photo);
            h.name = (TextView) convertView.findViewById(R.id.name_left);
            h.voice_time = (TextView) convertView.findViewById(R.id.voice_time);
            h.right_voice_anim = (ImageView) convertView
                    .findViewById(R.id.right_voice_anim);
            h.main_content = convertView
                    .findViewById(R.id.new_process_item_back);
            convertView.setTag(h);
        }
        else
        {
            h = (RightVoiceHolder) convertView.getTag();
        }
        setProcessBaseHolderContent(h, orderHistory);
        try
        {
            String content = orderHistory.getContent();
            JSONObject json = new JSONObject(content);
            // 't' is the duration in seconds, so 12 shows '12s'; a missing or non-numeric value
            // shows 未知 instead.
            int time = json.getInt("t");
            h.voice_time.setText(time + "s");
        }
        catch (Exception e)
        {
            h.voice_time.setText("未知");
        }
        h.right_voice_anim.setVisibility(View.VISIBLE);
        // The image's background must be an AnimationDrawable for this cast; it is captured so the
        // click hands this row's animation to clickVoice.
        final AnimationDrawable anim = (AnimationDrawable) h.right_voice_anim
                .getBackground();
        h.main_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // A JSONException here means the content has no 'f' file name, reported as a
                    // missing voice.
                    clickVoice(anim, orderHistory);
                }
                catch (JSONException e)
                {
                    UIUtils.makeToakt("语音不存在");
                }
            }
        });
        return convertView;
    }

    /**
     * Decides between starting and stopping a voice from the shared playback state. For example,
     * tapping row A starts A; tapping A again while it plays stops it; tapping B while A plays
     * stops A and starts B.
     */
    private void clickVoice(final AnimationDrawable anim, final OrderHistory data)
            throws JSONException
    {
        String content = data.getContent();
        JSONObject o = new JSONObject(content);
        // A missing 'f' throws JSONException to the caller, which shows a toast.
        final String fileName = o.getString("f");
        // A new play starts when no track exists, it reports no path, or its path differs from
        // this row's file under tempFolderInOrders.
        if (wavTrack == null
                || wavTrack.getPlayingPath() == null
                || !wavTrack.getPlayingPath().equals(
                        Tools.tempFolderInOrders() + fileName))
        {
            // Stops the current track and its animation before this row's animation becomes the
            // shared one.
            endingVoice();
            playVoiceAnim = anim;
            playVoice(fileName);
        }
        else
        {
            // Same file: a tap while it plays stops it, a tap after it ended starts it again.
            if (isplayrec)
            {
                endingVoice();
            }
            else
            {
                // 动画播放
                playVoiceAnim = anim;
                playVoice(fileName);
            }
        }
    }

    /**
     * Starts playPlaying this row's file on a new shared WavTrack with the current animation
     * running. A file already under tempFolderInOrders plays at once; otherwise it is downloaded
     * on a new thread and played when the download succeeds.
     */
    private void playVoice(final String fileName)
    {
        // The animation starts before the file checks, so it runs even while a download is
        // pending.
        playVoiceAnim.start();
        wavTrack = new WavTrack();
        // The end listener stops whatever animation playVoiceAnim references when playback ends
        // and clears the playing flag.
        wavTrack.setPlayStatListener(new WavTrack.PlayStatListener() {
            @Override
            public void onPlayEnd()
            {
                playVoiceAnim.stop();
                isplayrec = false;
            }
        });
        try
        {
            // Only a bare file name is accepted: 'a.wav' passes, while 'x/a.wav' and '..' are
            // rejected with the 'voice does not exist' toast.
            if (fileName != null && !"".equals(fileName)
                    && isPlainFileName(fileName))
            {
                // The local copy lives at tempFolderInOrders plus the name, the same path
                // clickVoice compares against.
                if (new File(Tools.tempFolderInOrders() + fileName).exists())
                {
                    wavTrack.StartPlay(Tools.tempFolderInOrders() + fileName);
                    isplayrec = true;
                }
                else
                {
                    UIUtils.makeToakt("开始为您下载留言，下载完毕后会自动为您播放。");
                    // Captured so the download thread starts the track created in this call even
                    // if wavTrack is replaced or cleared before the download ends.
                    final WavTrack track = wavTrack;
                    // The download runs off the UI thread; StartPlay and the playing flag follow
                    // only when downloadOrderVoice returns true.
                    new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            try
                            {
                                DataFromSoap dataFromSoap = new DataFromSoap();
                                boolean flag = dataFromSoap
                                        .downloadOrderVoice(fileName);
                                if (flag)
                                {
                                    track.StartPlay(Tools
                                            .tempFolderInOrders() + fileName);
                                    isplayrec = true;
                                }
                                else
                                {
                                    UIUtils.makeToakt("下载失败");
                                }
                            }
                            catch (FileNotFoundException e)
                            {
                                UIUtils.makeToakt("下载失败");
                            }
                        }
                    }).start();
                }
            }
            else
            {
                // Shown for a null, empty or non-plain file name.
                Toast.makeText(context, "语音不存在。", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stops and clears the shared track and its animation; safe to call when nothing is playing,
     * as each part checks for null first.
     */
    private void endingVoice()
    {
        if (wavTrack != null)
        {
            wavTrack.StopPlay();
            wavTrack = null;
            isplayrec = false;
        }
        if (playVoiceAnim != null)
        {
            playVoiceAnim.stop();
        }
    }

    /**
     * 未定义类型
     * 
     * @param position
     * @param convertView
     */
    private View disposeUnDefault(final int position, View convertView)
    {
        // Builds a row in the generic two-sided layout, used for every pair without a dedicated
        // code. The left side handles types 1, 2, 4, 5, 6 and 8 plus a default; the right side
        // handles 1, 2, 4, 5, 6, 7, 10, 11, 100 and 101 plus a default.
        final OrderHistory data = (OrderHistory) list.get(position);
        // Sets the shared field; the local copy taken below is the one the listeners keep.
        holder = null;
        // Same inflate-or-reuse test as in dispseLeftOrderMsg, here with a ProcessItemHolder in
        // the tag.
        if (convertView == null
                || convertView.getId() != R.layout.new_process_item)
        {
            holder = new ProcessItemHolder();
            convertView = UIUtils.inflateView(R.layout.new_process_item);
            holder.new_process_item_right = (LinearLayout) convertView
                    .findViewById(R.id.new_process_item_right);
            holder.new_process_item_left = (LinearLayout) convertView
                    .findViewById(R.id.new_process_item_left);
            holder.new_process_item_showmore = (ImageView) convertView
                    .findViewById(R.id.new_process_item_showmore);
            holder.new_process_item_more = (LinearLayout) convertView
                    .findViewById(R.id.new_process_item_more);
            holder.new_item_record = (RelativeLayout) convertView
                    .findViewById(R.id.new_item_record);
            holder.new_process_item_back = (RelativeLayout) convertView
                    .findViewById(R.id.new_process_item_back);
            holder.new_item_pigeonhole = (RelativeLayout) convertView
                    .findViewById(R.id.new_item_pigeonhole);
            holder.new_process_item_content = (TextView) convertView
                    .findViewById(R.id.new_process_item_content);
            holder.new_process_item_time = (TextView) convertView
                    .findViewById(R.id.new_process_item_time);
            holder.new_process_item_check = (ImageView) convertView
                    .findViewById(R.id.new_process_item_check);
            holder.picture_left = (ImageView) convertView
                    .findViewById(R.id.picture_left);
            holder.new_process_item_notagree = (TextView) convertView
                    .findViewById(R.id.new_process_item_notagree);
            holder.new_process_item_agree = (TextView) convertView
                    .findViewById(R.id.new_process_item_agree);
            holder.processbar_msg = (ProgressBar) convertView
                    .findViewById(R.id.processbar_msg);
            holder.new_photo_right = (ImageView) convertView
                    .findViewById(R.id.new_photo_right);
            holder.new_photo_left = (ImageView) convertView
                    .findViewById(R.id.new_photo_left);
            holder.name_left = (TextView) convertView
                    .findViewById(R.id.name_left);
            // 右边

            holder.new_process_itemright_showmore = (ImageView) convertView
                    .findViewById(R.id.new_process_itemright_showmore);
            holder.new_process_itemright_more = (LinearLayout) convertView
                    .findViewById(R.id.new_process_itemright_more);
            holder.new_itemright_record = (RelativeLayout) convertView
                    .findViewById(R.id.new_itemright_record);
            holder.new_processright_item_back = (RelativeLayout) convertView
                    .findViewById(R.id.new_processright_item_back);
            holder.new_itemright_pigeonhole = (RelativeLayout) convertView
                    .findViewById(R.id.new_itemright_pigeonhole);
            holder.new_process_itemright_content = (TextView) convertView
                    .findViewById(R.id.new_process_itemright_content);
            holder.new_process_itemright_time = (TextView) convertView
                    .findViewById(R.id.new_process_itemright_time);
            holder.name_right = (TextView) convertView
                    .findViewById(R.id.name_right);
            holder.new_process_itemright_check = (ImageView) convertView
                    .findViewById(R.id.new_process_itemright_check);
            holder.processbar_msg_right = (ProgressBar) convertView
                    .findViewById(R.id.processbar_msg_right);
            holder.right_voice_anim = (ImageView) convertView
                    .findViewById(R.id.right_voice_anim);
            holder.new_process_itemright_play = (ImageButton) convertView
                    .findViewById(R.id.new_process_itemright_play);
            holder.new_process_item_play = (ImageButton) convertView
                    .findViewById(R.id.new_process_item_play);
            holder.picture_right = (ImageView) convertView
                    .findViewById(R.id.picture_right);
            holder.new_process_itemright_reciveOrder = (TextView) convertView
                    .findViewById(R.id.new_process_itemright_reciveOrder);
            holder.new_process_itemright_retreatOrder = (TextView) convertView
                    .findViewById(R.id.new_process_itemright_retreatOrder);
            // Width caps are set only when the layout is first inflated; reused views keep the
            // ones set then.
            holder.new_process_itemright_content.setMaxWidth(maxScreenWidth);
            holder.new_process_item_content.setMaxWidth(maxScreenWidth);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ProcessItemHolder) convertView.getTag();
        }
        // the listeners below keep this row's holder, not the shared field
        final ProcessItemHolder holder = this.holder;
        // Lets onClick find this row's holder from the showmore view.
        holder.new_process_item_showmore.setTag(holder);

        // Every optional control is hidden before the branches run, because a reused view may come
        // from a row of another kind and each case below only turns on what it needs.
        holder.new_process_itemright_retreatOrder.setVisibility(View.GONE);
        holder.new_process_itemright_reciveOrder.setVisibility(View.GONE);
        holder.new_process_item_agree.setVisibility(View.GONE);
        holder.new_process_item_notagree.setVisibility(View.GONE);
        holder.new_process_itemright_check.setVisibility(View.GONE);
        holder.new_process_item_check.setVisibility(View.GONE);
        holder.picture_right.setVisibility(View.GONE);
        holder.picture_left.setVisibility(View.GONE);
        holder.processbar_msg.setVisibility(View.GONE);
        holder.processbar_msg_right.setVisibility(View.GONE);
        
        // Only 1 selects the left side; every other value, not just 0, is drawn on the right.
        int direct = data.gethDirect();
        if (direct == 1) // 左边
        {
            String pid = data.getSender();
            // Cleared first so a reused view does not keep the previous row's detail link; only
            // non-customer senders get a new one below.
            holder.new_photo_left.setOnClickListener(null);
            if (data.getSendertype() == 0)
            {
                UIUtils.showCustomerPhoto(String.valueOf(pid),
                        holder.new_photo_left);
                // Same customer pid offset as in setProcessBaseHolderContent; a non-numeric pid
                // blanks the name.
                try
                {
                    String personNameByPid = personDao
                            .getPersonNameByPid(String.valueOf(Integer
                                    .parseInt(pid)
                                    + UIUtils
                                            .getInteger(R.integer.consumer_id_increment)));
                    holder.name_left.setText(personNameByPid);
                }
                catch (Exception e)
                {
                    holder.name_left.setText("");
                }
            }
            else
            {
                UIUtils.showCorpPhoto(MtsmApplication.getSharePreferenceUtil()
                        .getCorpId(), pid, holder.new_photo_left);
                String personNameByPid = personDao.getPersonNameByPid(pid);
                holder.name_left.setText(personNameByPid);
                final String pidByUser = pid;
                holder.new_photo_left.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(context,
                                DetailsActivity.class);
                        intent.putExtra("personId", pidByUser);
                        intent.putExtra("bookid",
                                personDao.getBookidByPID(pidByUser));
                        context.startActivity(intent);
                    }
                });
            }
            MuchInfoDao muchInfoDao = new MuchInfoDao();
            String number = muchInfoDao.getNumberByPid(pid);
            if (number != null && number.isEmpty())
            {
            }
            // Shows the left bubble and hides the right one; the play button stays hidden unless a
            // call record with a path turns it on.
            holder.new_process_item_back.setVisibility(View.VISIBLE);
            holder.new_process_item_right.setVisibility(View.GONE);
            holder.new_process_item_play.setVisibility(View.GONE);
            holder.new_process_item_left.setVisibility(View.VISIBLE);
            // The adapter's onClick serves these three; the pigeonhole tag carries this row so
            // onClick can read its call record.
            holder.new_process_item_showmore.setOnClickListener(this);
            holder.new_item_record.setOnClickListener(this);
            holder.new_item_pigeonhole.setOnClickListener(this);
            holder.new_item_pigeonhole.setTag(data);
            try
            {
                // 时间
                holder.new_process_item_time.setText(data.gethTime());
                int type = data.gethType();
                // The default label comes first in the source, but Java matches every case label
                // before falling back to it.
                switch (type)
                {
                default:
                    String con6 = data.getContent();
                    try
                    {
                        JSONObject json6 = new JSONObject(con6);
                        int showCheck = json6.getInt("p");
                        String string = json6.getString("c");
                        // A 'p' of 0 hides the icon; any other value loads the drawable named
                        // 'process_<p>', so 3 loads process_3. getIdentifier returns 0 when no
                        // such drawable exists.
                        if (showCheck != 0)
                        {
                            holder.new_process_item_check
                                    .setVisibility(View.VISIBLE);
                            String resname = "process_"
                                    + String.valueOf(showCheck);
                            int resid = context.getResources().getIdentifier(
                                    resname, "drawable",
                                    context.getPackageName());
                            holder.new_process_item_check
                                    .setImageResource(resid);
                        }
                        else
                        {
                            holder.new_process_item_check
                                    .setVisibility(View.GONE);
                        }
                        holder.new_process_item_content.setText(string);
                    }
                    catch (Exception e)
                    {
                        // Content that is not JSON, or lacks 'p' or 'c', is shown as is.
                        holder.new_process_item_content.setText(con6);
                    }
                    break;
                // Left order row: key/value text as in dispseLeftOrderMsg, with the same accept
                // and reject flow while hbutton is 0.
                case 1:
                    json2Content(data.getContent(), holder.new_process_item_content);
                    if (data.getHbutton() == 0)
                    {
                        holder.new_process_item_agree.setVisibility(View.VISIBLE);
                        holder.new_process_item_notagree
                                .setVisibility(View.VISIBLE);
                        final OrderHistory orderHistory = data;
                        holder.new_process_item_agree
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {   
                                        String str = MtsmApplication
                                                .getSharePreferenceUtil()
                                                .getUserName() + "已受理订单";
                                        OrderUtils.insertOrderRight(
                                                orderHistory, str);
                                        holder.new_process_item_agree
                                                .setVisibility(View.GONE);
                                        holder.new_process_item_notagree
                                                .setVisibility(View.GONE);
                                    }
                                });
                        holder.new_process_item_notagree
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Set before makeSureTuidan, which copies the field into
                                        // its confirm listener.
                                        tuidanButtons = new View[] {
                                                holder.new_process_item_agree,
                                                holder.new_process_item_notagree };
                                        makeSureTuidan(orderHistory);
                                        if (makeSure)
                                        {
                                            holder.new_process_item_agree
                                                    .setVisibility(View.GONE);
                                            holder.new_process_item_notagree
                                                    .setVisibility(View.GONE);
                                        }
                                    }
                                });
                    }
                    break;
                // Call records use the left play button, which disposePhoneRecord shows when the
                // record has a recording path.
                case 2:
                    disposePhoneRecord(data, holder.new_process_item_content,
                            holder.new_process_item_play);
                    break;
                case 4:
                    //交流消息的接受图片
                    holder.picture_left.setOnClickListener(null);
                    // The content string is the picture reference itself, passed unchanged to
                    // showPicture and, on tap, to ShowBigPicture as 'filename'.
                    final String content = data.getContent();
                    holder.picture_left.setVisibility(View.VISIBLE);
                    holder.new_process_item_back.setVisibility(View.GONE);
                    UIUtils.showPicture(content, holder.picture_left);
                    holder.picture_left.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(context,ShowBigPicture.class);
                            intent.putExtra("filename", content);
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Left payment rows here only change the icon's visibility: a 'p' of 1 shows it
                // without setting an image, any other value hides it. A non-JSON row falls to the
                // outer catch, which only logs.
                case 5:
                    String con5 = data.getContent();
                    JSONObject json5 = new JSONObject(con5);
                    int showCheck = json5.getInt("p");
                    if (showCheck == 1)
                    {
                        holder.new_process_item_check
                                .setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        holder.new_process_item_check.setVisibility(View.GONE);
                    }
                    holder.new_process_item_content.setText(json5
                            .getString("c"));
                    break;
                // Same 'p' and 'c' handling as the default case.
                case 6:
                    String con6a = data.getContent();
                    try
                    {
                        JSONObject json6 = new JSONObject(con6a);
                        showCheck = json6.getInt("p");
                        String string = json6.getString("c");
                        if (showCheck != 0)
                        {
                            holder.new_process_item_check
                                    .setVisibility(View.VISIBLE);
                            String resname = "process_"
                                    + String.valueOf(showCheck);
                            int resid = context.getResources().getIdentifier(
                                    resname, "drawable",
                                    context.getPackageName());
                            holder.new_process_item_check
                                    .setImageResource(resid);
                        }
                        else
                        {
                            holder.new_process_item_check
                                    .setVisibility(View.GONE);
                        }
                        holder.new_process_item_content.setText(string);
                    }
                    catch (Exception e)
                    {
                        holder.new_process_item_content.setText(con6a);
                    }
                    break;
                // Left refund row: same keys and button flow as dispseLeftRefund, with the buttons
                // of the generic layout.
                case 8:
                    String con8 = data.getContent();
                    try
                    {
                        JSONObject json8 = new JSONObject(con8);
                        String url = null;
                        // The value is discarded, but a missing or non-integer 'p' still throws,
                        // so such rows show raw content and no buttons.
                        json8.getInt("p");
                        String string = json8.getString("c");
                        url = json8.getString("u");

                        holder.new_process_item_content.setText(string);
                        if (data.getHbutton() == 0)
                        {
                            holder.new_process_item_agree
                                    .setVisibility(View.VISIBLE);
                            holder.new_process_item_notagree
                                    .setVisibility(View.VISIBLE);
                            final String uRl = url;
                            final OrderHistory orderHistory = data;
                            holder.new_process_item_agree
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            holder.new_process_item_agree
                                                    .setVisibility(View.GONE);
                                            holder.new_process_item_notagree
                                                    .setVisibility(View.GONE);
                                            showDialog();
                                            // Agree sends 1 and disagree 0, each after hiding both
                                            // buttons and showing the progress dialog that
                                            // disposeOrder dismisses.
                                            disposeOrder(1, uRl, orderHistory);
                                       
                                        }
                                    });
                            holder.new_process_item_notagree
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            holder.new_process_item_agree
                                                    .setVisibility(View.GONE);
                                            holder.new_process_item_notagree
                                                    .setVisibility(View.GONE);
                                            showDialog();
                                            disposeOrder(0, uRl, orderHistory);
                                        }
                                    });
                        }
                    }
                    catch (Exception e)
                    {
                        holder.new_process_item_content.setText(con8);
                    }
                    break;
                }
            }
            catch (Exception e)
            {

                // Errors not caught inside a case are only logged here.
                e.printStackTrace();
            }
        }
        else
        { // 右边
            final String pid = data.getSender();
            // Unlike the left side, the right avatar opens the sender's detail page whatever the
            // sender type.
            holder.new_photo_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, DetailsActivity.class);
                    intent.putExtra("personId", pid);
                    intent.putExtra("bookid", personDao.getBookidByPID(pid));
                    context.startActivity(intent);
                }
            });
            // Corp senders are looked up by pid as it is; customers use the offset lookup below,
            // as on the left.
            if (data.getSendertype() != 0)
            {
                UIUtils.showCorpPhoto(MtsmApplication.getSharePreferenceUtil()
                        .getCorpId(), pid, holder.new_photo_right);
                String personNameByPid = personDao.getPersonNameByPid(pid);
                holder.name_right.setText(personNameByPid);
            }
            else
            {
                UIUtils.showCustomerPhoto(String.valueOf(pid),
                        holder.new_photo_right);
                try
                {
                    String personNameByPid = personDao
                            .getPersonNameByPid(String.valueOf(Integer
                                    .parseInt(pid)
                                    + UIUtils
                                            .getInteger(R.integer.consumer_id_increment)));
                    holder.name_right.setText(personNameByPid);
                }
                catch (Exception e)
                {
                    holder.name_right.setText("");
                }
            }
            MuchInfoDao muchInfoDao = new MuchInfoDao();
            String number = muchInfoDao.getNumberByPid(pid);
            if (number != null && number.isEmpty())
            {
            }
            // Shows the right bubble; its play button and animation are hidden until a voice or
            // call-record case turns one on.
            holder.new_process_item_right.setVisibility(View.VISIBLE);
            holder.new_process_item_left.setVisibility(View.GONE);
            holder.new_process_itemright_play.setVisibility(View.GONE);
            holder.right_voice_anim.setVisibility(View.GONE);

            holder.new_processright_item_back.setVisibility(View.VISIBLE);
            holder.new_process_itemright_showmore.setOnClickListener(this);
            holder.new_itemright_record.setOnClickListener(this);
            holder.new_itemright_pigeonhole.setOnClickListener(this);
            try
            {
                // 时间
                holder.new_process_itemright_time.setText(data.gethTime());
                int type = data.gethType();
                switch (type)
                {
                default:
                    String con6 = data.getContent();
                    try
                    {
                        JSONObject json6 = new JSONObject(con6);
                        int showCheck = json6.getInt("p");
                        String string = json6.getString("c");
                        if (showCheck != 0)
                        {
                            holder.new_process_itemright_check
                                    .setVisibility(View.VISIBLE);
                            String resname = "process_"
                                    + String.valueOf(showCheck);
                            int resid = context.getResources().getIdentifier(
                                    resname, "drawable",
                                    context.getPackageName());
                            holder.new_process_itemright_check
                                    .setImageResource(resid);
                        }
                        else
                        {
                            holder.new_process_itemright_check
                                    .setVisibility(View.GONE);
                        }
                        holder.new_process_itemright_content.setText(string);
                    }
                    catch (Exception e)
                    {
                        holder.new_process_itemright_content.setText(con6);
                    }
                    break;
                // Right order rows show only the key/value text; their accept and reject buttons
                // stay hidden.
                case 1:
                    // 订单
                    json2Content(data.getContent(), holder.new_process_itemright_content);
                    break;
                case 2:
                    // 电话
                    disposePhoneRecord(data,
                            holder.new_process_itemright_content,
                            holder.new_process_itemright_play);
                    break;
                case 4:
                    // 交流消息 发送的图片
                    holder.picture_right.setOnClickListener(null);
                    final String content = data.getContent();
                    
                    // Picture rows put the picture view in place of the bubble; the reset at the
                    // top of the next bind hides the picture again.
                    holder.picture_right.setVisibility(View.VISIBLE);
                    holder.new_processright_item_back.setVisibility(View.GONE);
                    UIUtils.showPicture(content, holder.picture_right);
                    holder.picture_right.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(context,ShowBigPicture.class);
                            intent.putExtra("filename", content);
                            context.startActivity(intent);
                        }
                    });
                    break;
                case 5:
                    // 付款信息
                    String con5 = data.getContent();
                    // Unlike the left branch, a right payment row loads the 'process_<p>' icon; a
                    // non-JSON row falls to the outer catch.
                    JSONObject json5 = new JSONObject(con5);
                    int showCheck = json5.getInt("p");
                    if (showCheck != 0)
                    {
                        holder.new_process_itemright_check
                                .setVisibility(View.VISIBLE);
                        String resname = "process_" + String.valueOf(showCheck);
                        int resid = context.getResources().getIdentifier(
                                resname, "drawable", context.getPackageName());
                        holder.new_process_itemright_check
                                .setImageResource(resid);
                    }
                    else
                    {
                        holder.new_process_itemright_check
                                .setVisibility(View.GONE);
                    }
                    holder.new_process_itemright_content.setText(json5
                            .getString("c"));
                    break;
                case 6:
                    // 系统消息
                    String con6a = data.getContent();
                    try
                    {
                        JSONObject json6 = new JSONObject(con6a);
                        showCheck = json6.getInt("p");
                        String string = json6.getString("c");
                        if (showCheck != 0)
                        {
                            holder.new_process_itemright_check
                                    .setVisibility(View.VISIBLE);
                            String resname = "process_"
                                    + String.valueOf(showCheck);
                            int resid = context.getResources().getIdentifier(
                                    resname, "drawable",
                                    context.getPackageName());
                            holder.new_process_itemright_check
                                    .setImageResource(resid);
                        }
                        else
                        {
                            holder.new_process_itemright_check
                                    .setVisibility(View.GONE);
                        }
                        holder.new_process_itemright_content.setText(string);
                    }
                    catch (Exception e)
                    {
                        holder.new_process_itemright_content.setText(con6a);
                    }
                    break;
                case 7:
                    // 转接排单和接受排单
                    String con7 = data.getContent();

                    try
                    {
                        JSONObject json7 = new JSONObject(con7);
                        showCheck = json7.getInt("p");
                        String string = json7.getString("c");
                        if (showCheck != 0)
                        {
                            holder.new_process_itemright_check
                                    .setVisibility(View.VISIBLE);
                            String resname = "process_"
                                    + String.valueOf(showCheck);
                            int resid = context.getResources().getIdentifier(
                                    resname, "drawable",
                                    context.getPackageName());
                            holder.new_process_itemright_check
                                    .setImageResource(resid);
                        }
                        else
                        {
                            holder.new_process_itemright_check
                                    .setVisibility(View.GONE);
                        }
                        holder.new_process_itemright_content.setText(string);
                        // receiver is normally a JSON array of objects with a 'pid'; the buttons
                        // appear when hbutton is 0 and an entry matches the current user's pid, so
                        // [{"pid":"7"}] matches a user whose pid is "7".
                        String receiver7 = data.getReceiver();
                        // The current user's pid is found from the stored user id through the
                        // person table.
                        String mypid = personDao
                                .getPIDByUser(MtsmApplication
                                        .getSharePreferenceUtil().getUserId());
                        try
                        {
                            JSONArray jsonArray = new JSONArray(receiver7);
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject jo = (JSONObject) jsonArray.get(i);
                                String receiverPid = jo.getString("pid");
                                if (data.getHbutton() == 0
                                        && mypid.equals(receiverPid))
                                {
                                    holder.new_process_itemright_retreatOrder
                                            .setVisibility(View.VISIBLE);
                                    holder.new_process_itemright_reciveOrder
                                            .setVisibility(View.VISIBLE);
                                    holder.new_process_itemright_reciveOrder
                                            .setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    // The progress dialog is shown and dismissed within
                                                    // the same click, around the insertOrderRight call.
                                                    showDialog();
                                                    String result = "订单已被员工"
                                                            + MtsmApplication
                                                                    .getSharePreferenceUtil()
                                                                    .getUserName()
                                                            + "接收";
                                                    holder.new_process_itemright_retreatOrder
                                                            .setVisibility(View.GONE);
                                                    holder.new_process_itemright_reciveOrder
                                                            .setVisibility(View.GONE);
                                                    OrderUtils
                                                            .insertOrderRight(
                                                                    data,
                                                                    result);
                                                    dialog.dismiss();
                                                }
                                            });
                                    holder.new_process_itemright_retreatOrder
                                            .setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    showDialog();
                                                    String result = "订单已被员工"
                                                            + MtsmApplication
                                                                    .getSharePreferenceUtil()
                                                                    .getUserName()
                                                            + "退回";
                                                    holder.new_process_itemright_retreatOrder
                                                            .setVisibility(View.GONE);
                                                    holder.new_process_itemright_reciveOrder
                                                            .setVisibility(View.GONE);
                                                    OrderUtils
                                                            .insertOrderRight(
                                                                    data,
                                                                    result);
                                                    dialog.dismiss();
                                                }
                                            });
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            // When receiver is not a JSON array it is compared with the user's pid
                            // as a plain string.
                            String nowPID = data.getReceiver();
                            if (data.getHbutton() == 0 && mypid.equals(nowPID))
                            {
                                holder.new_process_itemright_retreatOrder
                                        .setVisibility(View.VISIBLE);
                                holder.new_process_itemright_reciveOrder
                                        .setVisibility(View.VISIBLE);
                                holder.new_process_itemright_reciveOrder
                                        .setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                showDialog();
                                                String result = "订单已被员工"
                                                        + MtsmApplication
                                                                .getSharePreferenceUtil()
                                                                .getUserName()
                                                        + "接收";
                                                holder.new_process_itemright_retreatOrder
                                                        .setVisibility(View.GONE);
                                                holder.new_process_itemright_reciveOrder
                                                        .setVisibility(View.GONE);
                                                OrderUtils.insertOrderRight(
                                                        data, result);
                                                dialog.dismiss();
                                            }
                                        });
                                holder.new_process_itemright_retreatOrder
                                        .setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                showDialog();
                                                String result = "订单已被员工"
                                                        + MtsmApplication
                                                                .getSharePreferenceUtil()
                                                                .getUserName()
                                                        + "退回";
                                                holder.new_process_itemright_retreatOrder
                                                        .setVisibility(View.GONE);
                                                holder.new_process_itemright_reciveOrder
                                                        .setVisibility(View.GONE);
                                                OrderUtils.insertOrderRight(
                                                        data, result);
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        holder.new_process_itemright_content.setText(con7);
                    }
                    break;
                case 10:
                    // msgState 0 means the upload failed, 1 uploaded and 2 still uploading; other
                    // values change nothing here.
                    switch (data.getMsgState())
                    {
                    case 0:
                        holder.processbar_msg_right.setVisibility(View.GONE);
                        holder.new_process_itemright_play
                                .setVisibility(View.GONE);
                        holder.new_process_itemright_content.setText("上传失败");
                        break;
                    case 1:
                        holder.processbar_msg_right.setVisibility(View.GONE);
                        holder.new_process_itemright_play
                                .setVisibility(View.VISIBLE);
                        // Throws JSONException for a row without 'f' or 't'; the outer catch then
                        // only logs.
                        compassVoiceWhenSucc(holder, data);
                        break;
                    case 2:
                        holder.processbar_msg_right.setVisibility(View.VISIBLE);
                        holder.new_process_itemright_play
                                .setVisibility(View.GONE);
                        holder.new_process_itemright_content.setText("正在上传");
                        break;
                    }
                    break;
                case 11:
                    // 评价没有按钮
                    String con6c = data.getContent();
                    try
                    {
                        JSONObject json6 = new JSONObject(con6c);
                        showCheck = json6.getInt("p");
                        String string = json6.getString("c");
                        if (showCheck != 0)
                        {
                            holder.new_process_itemright_check
                                    .setVisibility(View.VISIBLE);
                            String resname = "process_"
                                    + String.valueOf(showCheck);
                            int resid = context.getResources().getIdentifier(
                                    resname, "drawable",
                                    context.getPackageName());
                            holder.new_process_itemright_check
                                    .setImageResource(resid);
                        }
                        else
                        {
                            holder.new_process_itemright_check
                                    .setVisibility(View.GONE);
                        }
                        holder.new_process_itemright_content.setText(string);
                    }
                    catch (Exception e)
                    {
                        holder.new_process_itemright_content.setText(con6c);
                    }
                    break;
                // Type 100 has no dedicated code, so getItemViewType sends it here; it is shown
                // like a system message.
                case 100:
                    String con6d = data.getContent();
                    try
                    {
                        JSONObject json6 = new JSONObject(con6d);
                        showCheck = json6.getInt("p");
                        String string = json6.getString("c");
                        if (showCheck != 0)
                        {
                            holder.new_process_itemright_check
                                    .setVisibility(View.VISIBLE);
                            String resname = "process_"
                                    + String.valueOf(showCheck);
                            int resid = context.getResources().getIdentifier(
                                    resname, "drawable",
                                    context.getPackageName());
                            holder.new_process_itemright_check
                                    .setImageResource(resid);
                        }
                        else
                        {
                            holder.new_process_itemright_check
                                    .setVisibility(View.GONE);
                        }
                        holder.new_process_itemright_content.setText(string);
                    }
                    catch (Exception e)
                    {
                        holder.new_process_itemright_content.setText(con6d);
                    }
                    break;
                case 101:
                    String con6b = data.getContent();
                    try
                    {
                        JSONObject json6 = new JSONObject(con6b);
                        showCheck = json6.getInt("p");
                        String string = json6.getString("c");
                        if (showCheck != 0)
                        {
                            holder.new_process_itemright_check
                                    .setVisibility(View.VISIBLE);
                            String resname = "process_"
                                    + String.valueOf(showCheck);
                            int resid = context.getResources().getIdentifier(
                                    resname, "drawable",
                                    context.getPackageName());
                            holder.new_process_itemright_check
                                    .setImageResource(resid);
                        }
                        else
                        {
                            holder.new_process_itemright_check
                                    .setVisibility(View.GONE);
                        }
                        holder.new_process_itemright_content.setText(string);
                    }
                    catch (Exception e)
                    {
                        holder.new_process_itemright_content.setText(con6b);
                    }
                    break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Holder for process_right_transmit_order: text, status icon and the receive and return
     * buttons.
     */
    class RightTransmitOrder extends ProcessBaseHolder
    {
        TextView  reciveOrder, retreatOrder, content;
        ImageView check;
    }


    /**
     * 右转接排单和接收排单
     */
    private View disposeRightTransmitOrder(int position, View convertView)
    {
        // Builds a right transmitted-order row: 'c' text and 'p' icon, plus receive and return
        // buttons for a listed receiver while hbutton is 0. Either button adds a reply naming the
        // user and marks the row decided.
        final OrderHistory orderHistory = (OrderHistory) list.get(position);
        RightTransmitOrder h = null;
        if (convertView == null
                || convertView.getId() != R.layout.process_right_transmit_order)
        {
            h = new RightTransmitOrder();
            convertView = UIUtils
                    .inflateView(R.layout.process_right_transmit_order);
            h.time = (TextView) convertView.findViewById(R.id.time);
            h.photo = (ImageView) convertView
                    .findViewById(R.id.new_photo_right);
            h.name = (TextView) convertView.findViewById(R.id.name_right);
            h.check = (ImageView) convertView.findViewById(R.id.check);
            h.content = (TextView) convertView.findViewById(R.id.content);
            h.reciveOrder = (TextView) convertView
                    .findViewById(R.id.reciveOrder);
            h.retreatOrder = (TextView) convertView
                    .findViewById(R.id.retreatOrder);
            convertView.setTag(h);
        }
        else
        {
            h = (RightTransmitOrder) convertView.getTag();
        }
        setProcessBaseHolderContent(h, orderHistory);
        h.content.setMaxWidth(maxScreenWidth);
        // Hidden first because a reused view may come from another row; only a matching receiver
        // turns them back on.
        h.reciveOrder.setVisibility(View.GONE);
        h.retreatOrder.setVisibility(View.GONE);
        final RightTransmitOrder th = h;
        String content = orderHistory.getContent();
        try
        {
            JSONObject json = new JSONObject(content);
            int showCheck = json.getInt("p");
            setImageViewResourceByImageID(showCheck,h.check);
            h.content.setText(json.getString("c"));
            String receiver = orderHistory.getReceiver();
            String mypid = personDao.getPIDByUser(MtsmApplication
                    .getSharePreferenceUtil().getUserId());
            try
            {
                // receiver is normally a JSON array of objects with a 'pid'; a plain string falls
                // to the catch below and is compared as one pid.
                JSONArray jsonArray = new JSONArray(receiver);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jo = (JSONObject) jsonArray.get(i);
                    String pid = jo.getString("pid");
                    if (orderHistory.getHbutton() == 0
                            && mypid.equals(pid))
                    {
                        h.reciveOrder.setVisibility(View.VISIBLE);
                        h.retreatOrder.setVisibility(View.VISIBLE);
                        h.reciveOrder.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                showDialog();
                                String result = "订单已被员工"
                                        + MtsmApplication
                                                .getSharePreferenceUtil()
                                                .getUserName() + "接收";
                                th.reciveOrder.setVisibility(View.GONE);
                                th.retreatOrder.setVisibility(View.GONE);
                                // Marks the row as decided so the hbutton == 0 check keeps the
                                // buttons hidden when this row is bound again.
                                orderHistory.setHbutton(1);
                                OrderUtils.insertOrderRight(orderHistory,
                                        result);
                                dialog.dismiss();
                            }
                        });
                        h.retreatOrder
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        showDialog();
                                        String result = "订单已被员工"
                                                + MtsmApplication
                                                        .getSharePreferenceUtil()
                                                        .getUserName() + "退回";
                                        th.reciveOrder.setVisibility(View.GONE);
                                        th.retreatOrder.setVisibility(View.GONE);
                                        orderHistory.setHbutton(1);
                                        OrderUtils.insertOrderRight(
                                                orderHistory, result);
                                        dialog.dismiss();
                                    }
                                });
                    }
                }
            }
            catch (Exception e)
            {
                // Fallback for a receiver that is not a JSON array: the whole string must equal
                // the current user's pid.
                String nowPID = orderHistory.getReceiver();
                if (orderHistory.getHbutton() == 0
                        && mypid.equals(nowPID))
                {
                    h.reciveOrder.setVisibility(View.VISIBLE);
                    h.retreatOrder.setVisibility(View.VISIBLE);
                    h.reciveOrder.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            showDialog();
                            String result = "订单已被员工"
                                    + MtsmApplication
                                            .getSharePreferenceUtil()
                                            .getUserName() + "接收";
                            th.reciveOrder.setVisibility(View.GONE);
                            th.retreatOrder.setVisibility(View.GONE);
                            orderHistory.setHbutton(1);
                            OrderUtils.insertOrderRight(orderHistory,
                                    result);
                            dialog.dismiss();
                        }
                    });
                    h.retreatOrder.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            showDialog();
                            String result = "订单已被员工"
                                    + MtsmApplication
                                            .getSharePreferenceUtil()
                                            .getUserName() + "退回";
                            th.reciveOrder.setVisibility(View.GONE);
                            th.retreatOrder.setVisibility(View.GONE);
                            orderHistory.setHbutton(1);
                            OrderUtils.insertOrderRight(orderHistory,
                                    result);
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
        catch (Exception e)
        {
            // Reached when the content is not JSON or lacks 'p' or 'c'; the raw content is shown
            // and no buttons appear.
            h.reciveOrder.setVisibility(View.GONE);
            h.retreatOrder.setVisibility(View.GONE);
            h.content.setText(content);
        }
        return convertView;
    }

    /**
     * Holder for process_right_system_msg: text and status icon.
     */
    class SystemMsgHolder extends ProcessBaseHolder
    {
        TextView  content;
        ImageView check;
    }

    /**
     * 系统消息和评价
     */
    private View disposeRightSystemMsg(int position, View convertView)
    {
        // Builds right system, evaluation and type 101 rows: 'c' text with the 'p' icon, or the
        // raw content with no icon when the JSON cannot be read.
        final OrderHistory orderHistory = (OrderHistory) list.get(position);
        SystemMsgHolder h = null;
        if (convertView == null
                || convertView.getId() != R.layout.process_right_system_msg)
        {
            h = new SystemMsgHolder();
            convertView = UIUtils
                    .inflateView(R.layout.process_right_system_msg);
            h.time = (TextView) convertView.findViewById(R.id.time);
            h.photo = (ImageView) convertView
                    .findViewById(R.id.new_photo_right);
            h.name = (TextView) convertView.findViewById(R.id.name_right);
            h.check = (ImageView) convertView.findViewById(R.id.check);
            h.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(h);
        }
        else
        {
            h = (SystemMsgHolder) convertView.getTag();
        }
        setProcessBaseHolderContent(h, orderHistory);
        h.content.setMaxWidth(maxScreenWidth);
        try
        {
            // Content must carry an integer 'p' and a string 'c'; either missing sends the row to
            // the raw-text fallback.
            JSONObject json5 = new JSONObject(orderHistory.getContent());
            int showCheck1 = json5.getInt("p");
            setImageViewResourceByImageID(showCheck1,h.check);
            h.content.setText(json5.getString("c"));
        }
        catch (Exception e)
        {
            h.check.setVisibility(View.GONE);
            h.content.setText(orderHistory.getContent());
        }
        return convertView;
    }

    /**
     * 右语音消息
     * 
     * @param position
     * @param convertView
     * @return
     */
    private View disposeRightVoice(final int position, View convertView)
    {
        // Builds a right voice row, mirroring disposeLeftVoice with the right-side views; playback
        // runs through the same shared clickVoice state.
        final OrderHistory orderHistory = (OrderHistory) list.get(position);
        RightVoiceHolder h = null;
        if (convertView == null
                || convertView.getId() != R.layout.process_right_voice)
        {
            h = new RightVoiceHolder();
            convertView = UIUtils.inflateView(R.layout.process_right_voice);
            h.time = (TextView) convertView.findViewById(R.id.time);
            h.photo = (ImageView) convertView
                    .findViewById(R.id.new_photo_right);
            h.name = (TextView) convertView.findViewById(R.id.name_right);
            h.voice_time = (TextView) convertView.findViewById(R.id.voice_time);
            h.right_voice_anim = (ImageView) convertView
                    .findViewById(R.id.right_voice_anim);
            // The whole bubble is the tap target, as in the left voice row.
            h.main_content = convertView
                    .findViewById(R.id.new_processright_item_back);
            convertView.setTag(h);
        }
        else
        {
            h = (RightVoiceHolder) convertView.getTag();
        }
        setProcessBaseHolderContent(h, orderHistory);
        try
        {
            String content = orderHistory.getContent();
            JSONObject json = new JSONObject(content);
            int time = json.getInt("t");
            h.voice_time.setText(time + "s");
        }
        catch (Exception e)
        {
            h.voice_time.setText("未知");
        }
        h.right_voice_anim.setVisibility(View.VISIBLE);
        final AnimationDrawable anim = (AnimationDrawable) h.right_voice_anim
                .getBackground();
        h.main_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    clickVoice(anim, orderHistory);
                }
                catch (JSONException e)
                {
                    UIUtils.makeToakt("语音不存在");
                }
            }
        });
        return convertView;
    }
    

    /**
     * Holder for process_right_call_log: the call summary and its play button.
     */
    class RightCallLogHolder extends ProcessBaseHolder
    {
        TextView    content;
        ImageButton play;
    }

    /**
     * 右通话记录
     */
    private View disposeRightCallLog(int position, View convertView)
    {
        // Builds a right call-log row; disposePhoneRecord writes the summary and shows the play
        // button when the record has a recording path.
        final OrderHistory orderHistory = (OrderHistory) list.get(position);
        RightCallLogHolder h = null;
        if (convertView == null
                || convertView.getId() != R.layout.process_right_call_log)
        {
            h = new RightCallLogHolder();
            convertView = UIUtils.inflateView(R.layout.process_right_call_log);
            h.time = (TextView) convertView.findViewById(R.id.time);
            h.photo = (ImageView) convertView
                    .findViewById(R.id.new_photo_right);
            h.name = (TextView) convertView.findViewById(R.id.name_right);
            h.content = (TextView) convertView.findViewById(R.id.content);
            h.play = (ImageButton) convertView.findViewById(R.id.play);
            convertView.setTag(h);
        }
        else
        {
            h = (RightCallLogHolder) convertView.getTag();
        }
        setProcessBaseHolderContent(h, orderHistory);
        h.content.setMaxWidth(maxScreenWidth);
        disposePhoneRecord(orderHistory, h.content, h.play);
        return convertView;
    }

    /**
     * Holder for process_right_sms: the message text.
     */
    class RightSMSHolder extends ProcessBaseHolder
    {
        TextView content;
    }

    /**
     * 右短信消息
     * 
     * @param position
     * @param convertView
     * @return
     */
    private View disposeRightSMS(int position, View convertView)
    {
        // Builds a right SMS row: the 'c' text under a fixed 'sent SMS' heading, so {"c":"hi"}
        // shows the heading then 'hi'; non-JSON content is shown raw under the same heading.
        final OrderHistory orderHistory = (OrderHistory) list.get(position);
        RightSMSHolder h = null;
        if (convertView == null
                || convertView.getId() != R.layout.process_right_sms)
        {
            h = new RightSMSHolder();
            convertView = UIUtils.inflateView(R.layout.process_right_sms);
            h.time = (TextView) convertView.findViewById(R.id.time);
            h.photo = (ImageView) convertView
                    .findViewById(R.id.new_photo_right);
            h.name = (TextView) convertView.findViewById(R.id.name_right);
            h.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(h);
        }
        else
        {
            h = (RightSMSHolder) convertView.getTag();
        }
        setProcessBaseHolderContent(h, orderHistory);
        h.content.setMaxWidth(maxScreenWidth);
        String con3 = orderHistory.getContent();
        String show3 = null;
        try
        {
            JSONObject json3 = new JSONObject(con3);
            String string = json3.getString("c");
            show3 = "短信发送  \n" + string;
            h.content.setText(show3);
        }
        catch (Exception e)
        {
            show3 = "短信发送  \n" + con3;
            h.content.setText(show3);
        }
        return convertView;
    }

    /**
     * Holder for process_right_picture: the picture view.
     */
    class RightPictureHolder extends ProcessBaseHolder
    {
        ImageView picture;
    }

    /**
     * 右图片消息
     * 
     * @param position
     * @param convertView
     * @return
     */
    private View disposeRightPtcture(int position, View convertView)
    {
        // Builds a right picture row; the content string is the picture reference, shown inline
        // and passed as 'filename' to ShowBigPicture on tap.
        final OrderHistory orderHistory = (OrderHistory) list.get(position);
        RightPictureHolder h = null;
        if (convertView == null
                || convertView.getId() != R.layout.process_right_picture)
        {
            h = new RightPictureHolder();
            convertView = UIUtils.inflateView(R.layout.process_right_picture);
            h.time = (TextView) convertView.findViewById(R.id.time);
            h.photo = (ImageView) convertView
                    .findViewById(R.id.new_photo_right);
            h.name = (TextView) convertView.findViewById(R.id.name_right);
            h.picture = (ImageView) convertView.findViewById(R.id.picture);
            convertView.setTag(h);
        }
        else
        {
            h = (RightPictureHolder) convertView.getTag();
        }
        setProcessBaseHolderContent(h, orderHistory);
        UIUtils.showPicture(orderHistory.getContent(), h.picture);
        h.picture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context,ShowBigPicture.class);
                intent.putExtra("filename", orderHistory.getContent());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * 电话记录消息
     * 
     * @param v
     * @param button
     */
    private void disposePhoneRecord(OrderHistory data, TextView v,
            ImageButton button)
    {
        // Writes a call record as labelled lines and wires the play button to open PlayAudioView.
        // For 's' "123", empty 'm', 't' "30", empty 'f' and empty 'c' the text is 号码: 123, 时间: 未知,
        // 时长: 30秒, 计费: 0.0元, with no reason line. Any missing key or non-JSON content shows the
        // raw content.
        String content = data.getContent();
        try
        {
            JSONObject json1 = new JSONObject(content);
            String receiver = json1.getString("s");
            String show = "号码: " + receiver;
            // An empty time is shown as 未知 rather than left blank.
            String callTime = json1.getString("m");
            if (callTime.isEmpty())
            {
                show = show.concat("\n时间: 未知");
            }
            else
            {
                show = show.concat("\n时间: " + callTime);
            }
            // getString also accepts a numeric 't', turning 30 into '30'.
            String time = json1.getString("t");
            show = show.concat("\n时长: " + time + "秒");
            // An empty fee is shown as 0.0; any other value is shown as given.
            String fee = json1.getString("f");
            if (fee.isEmpty())
            {
                show = show.concat("\n计费: 0.0元");
            }
            else
            {
                show = show.concat("\n计费: " + fee + "元");
            }
            String reason = json1.getString("c");

            // The reason line appears only when 'c' is not empty.
            if (!reason.isEmpty())
            {
                show = show.concat("\n事由: " + reason);
            }
            v.setText(show);
            // 'r' is the recording path with surrounding spaces trimmed; the play button is shown
            // and wired only when it is not empty.
            final String fpath = json1.getString("r").trim();
            if (fpath != null && !fpath.isEmpty())
            {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The extras carry the number, fee, call time, duration and recording path
                        // read from the record above.
                        Intent intent = new Intent(context,PlayAudioView.class);
                        intent.putExtra("number", receiver);
                        intent.putExtra("fee", fee);
                        intent.putExtra("time", callTime);
                        intent.putExtra("dur", time);
                        intent.putExtra("fpath", fpath);
                        context.startActivity(intent);
                    }
                });
            }
        }
        catch (Exception e)
        {
            v.setText(content);
        }
    }
    
    /**
     * 设置右边语音消息的时长和播放按钮
     * @param data 
     */
    private void compassVoiceWhenSucc(final ProcessItemHolder h, final OrderHistory data) 
            throws JSONException
    {
        // Shows a right voice row's duration as '语音:<t>s' and wires its play button as a play/stop
        // toggle. The listener is cleared first so a reused button does not keep the previous
        // row's file; a missing 'f' or 't' throws to the caller.
        h.new_process_itemright_play.setOnClickListener(null);
        String content = data.getContent();
        JSONObject jsonObject = new JSONObject(content);
        final String fileName = jsonObject.getString("f");
        int time = jsonObject.getInt("t");
        h.new_process_itemright_content.setText("语音:" + time + "s");
        h.new_process_itemright_play.setOnClickListener(new OnClickListener() {
            // This listener keeps its own track and flag, separate from the adapter's wavTrack and
            // isplayrec, so clickVoice does not see playback started here.
            WavTrack wavTrack     = null;
            boolean  isplayrec    = false;

            @Override
            public void onClick(final View v)
            {
                // While this button's own state says playing, a tap stops its track and restores
                // the play icon; otherwise a new track is created and started.
                if (isplayrec)
                {
                    if (wavTrack != null)
                    {
                        wavTrack.StopPlay();
                        wavTrack = null;
                    }
                    v.setBackgroundResource(R.drawable.tcall_play);
                }
                else
                {
                    wavTrack = new WavTrack();
                    wavTrack
                            .setPlayStatListener(new WavTrack.PlayStatListener() {
                                @Override
                                public void onPlayEnd()
                                {

                                    // The icon change at playback end is posted through
                                    // UIUtils.runOnUiThread.
                                    UIUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run()
                                        {
                                            v.setBackgroundResource(R.drawable.tcall_play);

                                        }
                                    });

                                }
                            });
                    try
                    {
                        // Same bare-name check as in playVoice: the file must sit directly in
                        // tempFolderInOrders.
                        if (fileName != null && !"".equals(fileName)
                                && isPlainFileName(fileName))
                        {
                            if (new File(Tools.tempFolderInOrders() + fileName)
                                    .exists())
                            {
                                try
                                {
                                    wavTrack.StartPlay(Tools
                                            .tempFolderInOrders() + fileName);
                                }
                                catch (FileNotFoundException e)
                                {
                                    UIUtils.makeToakt("语音不存在");
                                }
                            }
                            else
                            {
                                Toast.makeText(context,
                                        "开始为您下载留言，下载完毕后会自动为您播放。",
                                        Toast.LENGTH_LONG).show();
                                // Downloads off the UI thread and plays the file after a
                                // successful download.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            DataFromSoap dataFromSoap = new DataFromSoap();
                                            boolean flag = dataFromSoap
                                                    .downloadOrderVoice(fileName);
                                            if (flag)
                                            {
                                                WavTrack wavTrack = new WavTrack();
                                                wavTrack.StartPlay(Tools
                                                        .tempFolderInOrders()
                                                        + fileName);
                                            }
                                            else
                                            {
                                                UIUtils.makeToakt("下载失败");
                                            }
                                        }
                                        catch (FileNotFoundException e)
                                        {
                                            UIUtils.makeToakt("下载失败");
                                        }
                                    }
                                }).start();
                            }
                        }
                        else
                        {
                            Toast.makeText(context, "语音不存在。",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The stop icon is set whether or not playback actually started.
                    v.setBackgroundResource(R.drawable.tcall_stop);
                }
                // Flips after every tap, so the next tap takes the other branch.
                isplayrec = !isplayrec;
            }
        });
    }
    
    /**
     * Accepts only a bare file name: it must equal its own last path segment and not be '.' or
     * '..'. 'a.wav' passes, while 'x/a.wav' (last segment 'a.wav') and '..' fail, so appending it
     * to tempFolderInOrders names a file directly in that folder.
     */
    private static boolean isPlainFileName(String fileName)
    {
        return fileName.equals(new File(fileName).getName())
                && !".".equals(fileName) && !"..".equals(fileName);
    }

    /**
     * Shows the drawable 'process_<checkid>' for a non-zero id and hides the view for 0, so 5
     * loads process_5; getIdentifier yields 0 when no drawable has that name.
     */
    private void setImageViewResourceByImageID(int checkid, ImageView v)
    {       
            if (checkid != 0)
            {
                v.setVisibility(View.VISIBLE);
                String resname = "process_" + String.valueOf(checkid);
                int resid = context.getResources()
                        .getIdentifier(resname, "drawable", context.getPackageName());
                v.setImageResource(resid);
            }
            else
            {
                v.setVisibility(View.GONE);
            }
    }

}
