/*
 * Binds a list of Chat records to list rows: getView inflates a fresh layout for each row from
 * chat_type and isLocal, fills it, and wires click handlers that open other screens, place a call
 * or stop a playing recording. Every row then goes through the same closing steps: a checkbox
 * whose ticks collect in the public checks map, the avatar, and the formatted time. The
 * application's PlayingRecord decides which recording buttons a call row shows, and the stop
 * button clears that record and redraws the list. Text rows turn bracketed keys into emoticon
 * images, and picture rows load a downscaled thumbnail from the chat image folder. A separate
 * MediaPlayer path, playVoice and stopVoice, plays an audio file and swaps the clicked view's
 * background to show its state.
 */
package com.ixrera.mtsm2.mobile.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.mobile.persistence.dao.SubnumberDao;
import com.ixrera.mts.mobile.persistence.model.Subnumber;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mts.mobile.util.WavTrack;
import com.ixrera.mtsm.activity.oa.FileListActivity;
import com.ixrera.mtsm.mvp.playaudio.PlayAudioView;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.ContactP;
import com.ixrera.mtsm2.mobile.SubAskAnswerUI;
import com.ixrera.mtsm2.mobile.app.PlayingRecord;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.obvelia.mtsm.TSipCallType;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;

public class ChatAdapter extends BaseAdapter implements OnClickListener{
    private Logger log = Logger.getLogger(getClass().getName());
    /**
     * Holds the caller's list itself, not a copy, so rows added or removed by the owner appear
     * once it calls notifyDataSetChanged.
     */
    private ArrayList<Chat> list = new ArrayList<Chat>();
    private static final int TYPE_MAX_COUNT = 4;
    /**
     * Matches a bracket, then the shortest run of non-whitespace characters, then a closing
     * bracket. For example, "hi [a][b]" yields "[a]" and "[b]" as two separate matches, and "[a
     * b]" yields nothing because of the space.
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
    private Context context;
    private final int TEXT_MSG_FROM = 0;
    private final int TEXT_MSG_TO = 1;
    private final int CALL_MSG_FROM = 2;
    private final int CALL_MSG_TO = 3;

    /**
     * The message code that the handler below reacts to; any other code falls through to the
     * default branch and is ignored.
     */
    private final int PLAY_VOICE_MAIL = 101;
    private MtsmApplication mApp;
    private Handler handler;
    /**
     * Lets the anonymous stop listener call notifyDataSetChanged on this adapter without writing
     * the outer-class qualifier.
     */
    private ChatAdapter adapter=this;
    
    /**
     * Read by getView on every bind, so a change only reaches rows that are drawn again after
     * notifyDataSetChanged.
     */
    public boolean showCheckBox;
    /**
     * Public so the owner can act on the ticked chats. Entries are added and removed only by the
     * row checkboxes.
     */
    public Map<Long,Chat> checks = new HashMap<Long, Chat>();
    private Map<String, Drawable> faces = new HashMap<String, Drawable>();

    private MediaPlayer mediaPlayer;
    
	public ChatAdapter(Context context, ArrayList<Chat> chattings) {
		// A Handler built with the no-argument constructor binds to the Looper of the thread that
		// runs this constructor, so the adapter must be built on a thread that has one, such as
		// the UI thread.
		handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case PLAY_VOICE_MAIL:
                    // The fileName extra must be present, or getString returns null and the
                    // replace throws. replaceAll changes every "voc", not just the extension:
                    // "voc1.voc" becomes "wav1.wav".
                    String fileName = msg.getData().getString("fileName").replaceAll("voc", "wav");// 将.voc替换成.wav
                    //判断文件是否存在
                    if (new File(Tools.voiceMailFolder() + fileName).exists()) {
                        playVoiceMail(fileName);
                    }else{
                        Toast.makeText(ChatAdapter.this.context, "留言不存在。", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
                }
            }
        };
        
        
        // Casting the application context requires the app to run with MtsmApplication as its
        // Application class. Otherwise this line throws ClassCastException.
        mApp = (MtsmApplication) context.getApplicationContext();
		this.context = context;
		// A null argument gives an empty private list, so getCount returns 0 rather than throwing.
		if (chattings == null) {
			list = new ArrayList<Chat>();
		} else {
			list = chattings;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT+1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only chat types 1050625 and 1052680 are mapped, to types 0 to 3 by direction. Every
		// other chat_type reports type 0.
		Chat chat = list.get(position);
		int type = 0;
		switch (chat.chat_type) {
		case 1050625:// 文字消息
			type = chat.isLocal ? TEXT_MSG_TO : TEXT_MSG_FROM;
			break;
		case 1052680:// 通话记录
			type = chat.isLocal ? CALL_MSG_TO : CALL_MSG_FROM;
			break;
		}
		return type;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes whenever rows are inserted or removed ahead
		// of the chat.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Read once per bind, so the play and stop buttons reflect the playing state at the moment
		// the row is drawn.
		PlayingRecord playing = mApp.getPlayingRecord();
		final Chat chat = list.get(position);
		// A new Holder is filled on each call and stored as the view tag at the end. Which fields
		// are set depends on the branch taken below.
		final Holder h = new Holder();
		switch (chat.chat_type) {
		case 1050625:// 文字消息
			if (chat.isLocal) {
				// Each branch inflates a new view with a null parent rather than reusing
				// convertView, so layout parameters from the list are not applied at inflate time.
				view = LayoutInflater.from(context).inflate(R.layout.sl_chat_from_word, null);
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.sl_chat_to_word, null);
			}
			h.word = (TextView) view.findViewById(R.id.word);
			// chat.text must be non-null here, because the emoticon conversion calls startsWith on
			// it.
			h.word.setText(convertNormalStringToSpannableString(chat.text),TextView.BufferType.SPANNABLE);
			break;
		case 1050626:// 图片消息
			if (chat.isLocal) {
				view = LayoutInflater.from(context).inflate(R.layout.sl_chat_from_picture, null);
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.sl_chat_to_picture, null);
			}
			h.chatting_content_iv = (ImageView) view.findViewById(R.id.chatting_content_iv);
			h.chatting_avatar_iv = (ImageView) view.findViewById(R.id.chatting_avatar_iv);
			// chat.text holds the file name, joined directly onto the chat image folder path.
			final String imgPath = Tools.chatImgFolder() + chat.text;
			final File f = new File(imgPath);
			
			// This call runs first. If the local file exists, the thumbnail set below replaces
			// whatever it shows; if not, the placeholder resource does.
			UIUtils.showPicture(chat.text, h.chatting_content_iv);
			
			if (f.exists() && f.isFile()) {
				// The thumbnail fits in a 320 by 320 box. For example, a 1280 by 720 photo becomes
				// 320 by 180.
				Bitmap bitmap = getImageThumbnail(imgPath, 320, 320);
				Drawable drawable = new BitmapDrawable(bitmap);
				h.chatting_content_iv.setImageDrawable(drawable);
				// The tap hands the file to any app that accepts ACTION_VIEW for image types.
				h.chatting_content_iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setDataAndType(Uri.fromFile(f), "image/*");
						ChatAdapter.this.context.startActivity(it);
					}
				});
			} else {
				if (chat.isLocal) {
					h.chatting_content_iv.setImageResource(R.drawable.none_pic_from);
				} else {
					h.chatting_content_iv.setImageResource(R.drawable.none_pic_to);
				}
			}
			
			
			break;
		case 1052680:// 通话记录
			String mark;
			if (chat.isLocal) {
				view = LayoutInflater.from(context).inflate(R.layout.sl_chat_to_callrecord, null);
				mark = "呼叫号码:"+chat.numberl;
				h.fee = (TextView) view.findViewById(R.id.fee);
				h.fee.setText("计费:"+""+chat.fee+"元");
				
				// A lookup of the dialled number as a subnumber. When it finds one, the fee text
				// set just above is replaced with the fixed label.
				SubnumberDao dao = new SubnumberDao();
				Subnumber subnumber = dao.getSubByTel2(chat.numberl);
				if(subnumber!=null){
					h.fee.setText("内线呼叫");
				}
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.sl_chat_from_callrecord, null);
				mark = "来电号码:"+chat.numberr;
			}
			
			h.chatting_avatar_iv = (ImageView) view.findViewById(R.id.chatting_avatar_iv);
			h.number = (TextView) view.findViewById(R.id.number);
			h.dur = (TextView) view.findViewById(R.id.dur);
			h.play = (ImageView) view.findViewById(R.id.play);
			h.stop = (ImageView) view.findViewById(R.id.stop);
			h.recall = (ImageView) view.findViewById(R.id.recall);
			h.chatting_time_tv = (TextView) view.findViewById(R.id.chatting_time_tv);
			// These time settings are applied again after the switch, so the values set here are
			// repeated for call rows.
			h.chatting_time_tv.setVisibility(View.VISIBLE);
			h.chatting_time_tv.setText(Tools.castShowTime2(chat.stime));
			h.new_process_item_more = (LinearLayout) view.findViewById(R.id.new_process_item_more);
			h.new_item_pigeonhole = (RelativeLayout) view.findViewById(R.id.new_item_pigeonhole);
			h.new_item_record = (RelativeLayout) view.findViewById(R.id.new_item_record);
			
			h.new_process_item_showmore = (ImageView) view.findViewById(R.id.new_process_item_showmore);
			
            // 显示头像
            if (chat.isLocal) {// 本地记录
                // For call rows, a local record shows the user's own photo and a remote one shows
                // the corp photo for tid. The other chat types use the opposite rule.
                if (chat.chat_type == 1052680) {
                    UIUtils.showMyselfPhoto(h.chatting_avatar_iv);
                } else {
                    UIUtils.showCorpPhoto(MtsmApplication.getInstance().getSpUtil().getCorpId(),chat.tid, h.chatting_avatar_iv);
                }
            } else {// 同事记录
                if (chat.chat_type == 1052680) {
                    UIUtils.showCorpPhoto(MtsmApplication.getInstance().getSpUtil().getCorpId(),chat.tid, h.chatting_avatar_iv);
                } else {
                    UIUtils.showMyselfPhoto(h.chatting_avatar_iv);
                }
            }
            
            // Toggles the extra action panel between VISIBLE and GONE. The panel's starting state
            // comes from the layout.
            h.new_process_item_showmore.setOnClickListener(new OnClickListener() {
 				public void onClick(View v) {
                  if (h.new_process_item_more.getVisibility() == View.VISIBLE) {
                  	h.new_process_item_more.setVisibility(View.GONE);
                  }else {
                  	h.new_process_item_more.setVisibility(View.VISIBLE);
                   }
				}
			});
            
            h.new_process_item_showmore.setTag(chat);
            h.new_item_pigeonhole.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Passes the call's number, duration, start time, recording path and formatted
                    // time to the archive screen.
                    Intent intent = new Intent(UIUtils.getContext(), FileListActivity.class);
                    intent.putExtra("title","归档");
                    intent.putExtra("number",chat.numberl);
                    intent.putExtra("time",chat.dur);
                    intent.putExtra("stime",chat.stime);
                    intent.putExtra("fpath",chat.fpath);
                    intent.putExtra("mtime",Tools.castShowTime2(chat.stime));
                    
                    // NEW_TASK is needed because the start goes through the context from UIUtils
                    // rather than the row's Activity, and starting an activity from a context that
                    // is not an Activity requires this flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    UIUtils.getContext().startActivity(intent);
                }
            });
            
         // 处理点击事件
            h.new_item_record.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                	
                }
            });
			
			h.number.setText(mark);
			h.dur.setText("通话时长:"+chat.dur+"秒");
			// 录音路径、录音按钮显示或隐藏
			if (chat.fpath == null || "".equals(chat.fpath)) {
				h.play.setVisibility(View.GONE);
				h.stop.setVisibility(View.GONE);
			} else {
				// Play shows only when nothing is playing. Stop shows only when the playing record
				// has this row's fpath and isStart is true. Every other combination hides both
				// buttons.
				if(playing==null){
					h.play.setVisibility(View.VISIBLE);
					h.stop.setVisibility(View.GONE);
				}else if(!playing.getFpath().equals(chat.fpath)){
					h.play.setVisibility(View.GONE);
					h.stop.setVisibility(View.GONE);
				}else if(!playing.isStart()){
					h.play.setVisibility(View.GONE);
					h.stop.setVisibility(View.GONE);
				}else{
					h.play.setVisibility(View.GONE);
					h.stop.setVisibility(View.GONE);
					if(playing.getFpath().equals(chat.fpath) && playing.isStart()){
						h.stop.setVisibility(View.VISIBLE);
					}
				}
				
				// Play does not start audio here. It opens PlayAudioView with the call's details,
				// and that screen takes the fpath from the extras.
				h.play.setOnClickListener(new OnClickListener() {
					WavTrack wavTrack = null;
					boolean isplayrec = false;

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PlayAudioView.class);
						intent.putExtra("number", chat.numberl);
						intent.putExtra("fee", chat.fee);
						intent.putExtra("time", Tools.castShowTime2(chat.stime));
						intent.putExtra("dur", chat.dur);
						intent.putExtra("fpath", chat.fpath);
						context.startActivity(intent);
					}
				});
				
				h.stop.setOnClickListener(new OnClickListener() {
					public void onClick(final View v) {
						//停止回放
						try {
							// If no record is playing, getPlayingRecord returns null and the
							// resulting exception is caught below, so neither the toast nor the
							// endcall step runs.
							mApp.getPlayingRecord().setStart(false);
							adapter.notifyDataSetChanged();
							Receiver.endcall();
							// The record is cleared after endcall, so the next bind finds no
							// playing record and shows play again on every call row that has a
							// recording.
							mApp.setPlayingRecord(null);
							Toast.makeText(context, "回放终止", Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			h.recall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Redial always uses numberl, the same field that local call rows display.
					Tools.call(context, chat.numberl);
				}
			});
			break;
		case 1064968:// 语音留言
			view = LayoutInflater.from(context).inflate(R.layout.sl_chat_from_voicemail, null);
			h.number = (TextView) view.findViewById(R.id.number);
			h.play = (ImageView) view.findViewById(R.id.play);
			h.recall = (ImageView) view.findViewById(R.id.recall);
			// Voice mail rows use numberl as the caller and reuse the same PlayAudioView extras as
			// call rows.
			h.number.setText("来电号码："+chat.numberl);
			h.play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PlayAudioView.class);
					intent.putExtra("number", chat.numberl);
					intent.putExtra("fee", chat.fee);
					intent.putExtra("time", Tools.castShowTime2(chat.stime));
					intent.putExtra("dur", chat.dur);
					intent.putExtra("fpath", chat.fpath);
					context.startActivity(intent);
				}
			});

			h.recall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Tools.call(context, chat.numberl);
				}
			});
			break;
		case 1050628:// 新闻消息
			view = LayoutInflater.from(context).inflate(R.layout.sl_chat_msnews, null);
			h.chatting_avatar_iv = (ImageView) view.findViewById(R.id.chatting_avatar_iv);
			TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
			content_tv.setText(chat.text);
			content_tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ContactP cp = new ContactP();
					// The stored corp id must be a decimal integer string, otherwise parseInt
					// throws NumberFormatException inside the click.
					cp.setCorpid(Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId()));
					cp.setPid(chat.tid);
					Tools.openMsWebWindow(ChatAdapter.this.context, cp);
				}
			});
			break;
		case 67125312:// 分机提问
			view = LayoutInflater.from(context).inflate(R.layout.sl_chat_subnumberask, null);
			h.chatting_avatar_iv = (ImageView) view.findViewById(R.id.chatting_avatar_iv);
			h.item_layout = (LinearLayout) view.findViewById(R.id.item_layout);
			h.item_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ChatAdapter.this.context, SubAskAnswerUI.class);
					// chat.text must hold the ask id as a decimal integer, otherwise the click
					// throws NumberFormatException.
					intent.putExtra("askId", Integer.parseInt(chat.text));
					context.startActivity(intent);
				}
			});
			break;
		}
		// 获取头像
		h.chatting_avatar_iv = (ImageView) view.findViewById(R.id.chatting_avatar_iv);
		
		
		// 消息是否是勾选消息
		h.item_chk = (CheckBox) view.findViewById(R.id.item_chk);
		// Ticking adds the chat to checks and unticking removes it, so only ticked chats are
		// deleted. The map is keyed by createms, so two chats with the same createms share one entry.
		h.item_chk.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					checks.put(chat.createms, chat);
				} else {
					checks.remove(chat.createms);
				}
			}
			
		});
		
		// The checkbox listener is attached before setChecked below, so setChecked fires it.
		// Ticking puts back the same chat and unticking removes an absent key, which leaves checks
		// unchanged.
		if (this.showCheckBox) {
			h.item_chk.setVisibility(View.VISIBLE);
		}else{
			h.item_chk.setVisibility(View.GONE);
		}
		
		if (this.checks.containsKey(chat.createms)) {
			h.item_chk.setChecked(true);
		}else{
			h.item_chk.setChecked(false);
		}

		// 显示头像
		if (chat.isLocal) {// 本地记录
			// This avatar step runs for every chat type. For call rows it repeats the one done
			// inside their branch.
			if (chat.chat_type == 1052680) {
				UIUtils.showMyselfPhoto(h.chatting_avatar_iv);
			} else {
				UIUtils.showCorpPhoto(MtsmApplication.getInstance().getSpUtil().getCorpId(),chat.tid, h.chatting_avatar_iv);
			}
		} else {// 同事记录
			if (chat.chat_type == 1052680) {
				UIUtils.showCorpPhoto(MtsmApplication.getInstance().getSpUtil().getCorpId(),chat.tid, h.chatting_avatar_iv);
			} else {
				UIUtils.showMyselfPhoto(h.chatting_avatar_iv);
			}
		}
		
		h.chatting_time_tv = (TextView) view.findViewById(R.id.chatting_time_tv);
		h.chatting_time_tv.setText(Tools.castShowTime2(chat.stime));
		h.chatting_time_tv.setVisibility(View.VISIBLE);

		// The holder is stored on the row but the view is never reused by this method, since
		// convertView is not read back.
		view.setTag(h);
		System.gc();
		return view;
	}

	 /**
	  * A bag of view references for one row. A type's branch only fills the fields that its layout
	  * contains.
	  */
	 class Holder{
        	ProgressBar uploading_pb;
		ImageView chatting_avatar_iv;
		ImageView chatting_content_iv;
		ImageView play;
		ImageView stop;
		ImageView recall;
		TextView chatting_time_tv;
		
		TextView word;
		
		TextView number;
		TextView dur;
		TextView fee;
        CheckBox item_chk;
        
        LinearLayout item_layout;
        
    	public LinearLayout new_process_item_more;
    	public RelativeLayout new_item_pigeonhole;
    	public RelativeLayout new_item_record;
    	
    	public ImageView new_process_item_showmore;
    	
	}
	
	private void playVoiceMail(String fileName) {
		Intent it = new Intent(Intent.ACTION_VIEW);
		// Builds a file URI from the voice mail folder and the converted name and hands it to
		// whichever app views audio/wav.
		it.setDataAndType(Uri.parse("file://" + Tools.voiceMailFolder() + fileName), "audio/wav");
		context.startActivity(it);
	}
	
	private void recordPlay(String recordId,String recordDate) {
        // The stored corp id must be a decimal integer string for parseInt.
        SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
        int corpid = Integer.parseInt(mSpUtil.getCorpId());
        
        TSipCallType useragent = new TSipCallType(corpid, 4, 5, 120, 0);
        
        // The text buffer is 44 chars long, and 20 bytes of the user agent buffer are converted
        // into it. Unused trailing chars are trimmed before the call.
        char[] Text = new char[44];
        TSipCallType.YQBinToText(Text, 44, useragent.getBuf(), 20);
        String str = String.valueOf(Text);
        
		// The recording id and date are joined with "*0*", so id "12" and date "0301" give
		// "12*0*0301".
		Receiver.startrecplay(recordId+"*0*"+recordDate, false,str.trim());
	}

	// 构建一个缩略图
	private Bitmap getImageThumbnail(String imagePath, int maxWidth, int maxHeight) {
		// The first decode only reads the image size, without allocating pixels. The sample factor
		// is the longer side divided by its limit, and the other side is scaled in proportion. For
		// a 200 by 100 image the factor is 0, it is raised to 1, and the target becomes 320 by
		// 160.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int h = options.outHeight;
		int w = options.outWidth;
		int beWidth, beHeight;
		int be;
		if (w > h) {
			be = w / maxWidth;
			beWidth = maxWidth;
			beHeight = (h * maxWidth) / w;
		} else {
			be = h / maxHeight;
			beHeight = maxHeight;
			beWidth = (w * maxHeight) / h;
		}
		if (be <= 0) {
			be = 1;
		}
		// BitmapFactory treats inSampleSize as a power of two, rounding down, so a factor of 3
		// decodes at half size before the thumbnail step resizes it.
		options.inSampleSize = be;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// 缩放到合适的大小
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, beWidth, beHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		// extractThumbnail scales and center-crops to the target size. OPTIONS_RECYCLE_INPUT
		// recycles the intermediate decoded bitmap.
		return bitmap;
	}

	private CharSequence convertNormalStringToSpannableString(String message) {
			 String hackTxt;
			 // A message that both starts with "[" and ends with "]" gets a trailing space, so
			 // "[ok]" becomes "[ok] " and the match no longer reaches the end of the text.
			 if (message.startsWith("[")&& message.endsWith("]")) {
			 hackTxt = message + " ";
			 } else {
				 hackTxt = message;
			 }
			 SpannableString value = SpannableString.valueOf(hackTxt);
			 Matcher localMatcher = EMOTION_URL.matcher(value);
			 while (localMatcher.find()) {
				 // The key includes the brackets, so face map keys must be stored with them, as in
				 // "[ok]".
				 String faceKey = localMatcher.group(0);
				 
				 int start = localMatcher.start();
				 int end = localMatcher.end();
				 // Only matches shorter than 8 characters, brackets included, are looked up.
				 // "[smile]" (7) is checked and "[laughing]" (10) is left as plain text.
				 if (end - start < 8) {
					 if(MtsmApplication.getInstance().getFaceMap().containsKey(faceKey)){
						 int face = (Integer) MtsmApplication.getInstance().getFaceMap().get(faceKey);
						 Drawable drawable = context.getResources().getDrawable(face);
						 // Every emoticon is drawn at 40 by 40 pixels, whatever the resource's own
						 // size.
						 drawable.setBounds(0, 0, 40, 40);
						 
						 // The decoded bitmap is only a check: the span is added only when the
						 // resource decodes, and the bitmap itself is not used.
						 Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), face);
						 if (bitmap != null) {
							 ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
							 value.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						 }
					 }
				 }
			 }
		return value;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	
	public void playVoice(String failpath, final View v) {
		try {
			// Any exception from stopping the previous player is swallowed, so a new player is
			// always created for the new file.
			if (mediaPlayer != null) {
				try {
					stopVoice();
				} catch (Exception e) {
				}
			}
			mediaPlayer = new MediaPlayer();

			File audioFile = new File(failpath);

			mediaPlayer.reset();

			mediaPlayer.setDataSource(audioFile.getAbsolutePath());

			// prepare blocks the calling thread until the file is ready and throws for a missing
			// or unreadable file. The outer catch turns that into a toast.
			mediaPlayer.prepare();

			mediaPlayer.start();

			v.setBackgroundResource(R.drawable.stop_to);
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					v.setBackgroundResource(R.drawable.stop_to);
				}
			});
			
			AudioManager am = (AudioManager)UIUtils.getContext().getSystemService(Context.AUDIO_SERVICE);   
            // Focus is requested after playback has already started. A loss of focus, of any of
            // the three kinds, only swaps the icon and does not pause the player.
            am.requestAudioFocus(new OnAudioFocusChangeListener() {  
                @Override  
                public void onAudioFocusChange(int focusChange) {  
                    switch (focusChange) {  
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
            },AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			
			mediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					v.setBackgroundResource(R.drawable.play_to);
					// Returning false makes MediaPlayer also call the completion listener after
					// this error.
					return false;
				}
			});
			// This listener replaces the one set just after start, so on completion the view ends
			// with the play_to background.
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					v.setBackgroundResource(R.drawable.play_to);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			UIUtils.makeToakt("录音解析失败");
		}
	}
	
	public void stopVoice(){
		if (mediaPlayer != null) {
			// The field still points to the released player afterwards, so the next playVoice
			// reaches stopVoice again, and its exception is swallowed there.
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}
}
