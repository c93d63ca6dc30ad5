/*
 * Turns a list of MeetingChat into chat rows, choosing a layout from chat_type. The row kinds are
 * text with emoticon image spans, system notices, picture thumbnails that open in a viewer,
 * whiteboard shares with a join action, and a meeting-end summary with duration, fee and optional
 * recording playback. Every getView inflates a fresh row. Selection lives in the public checks map
 * keyed by createms: checkbox listeners fill it and each bind reads it back. The public
 * showCheckBox flag decides whether the boxes are visible.
 */
package com.ixrera.mtsm2.mobile.meeting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.mvp.playaudio.PlayAudioView;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.WhiteBoard;
import com.ixrera.util.DateUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.obvelia.mtsm.TSipCallType;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;

public class MeetingChatAdapter extends BaseAdapter {

	private String TAG = this.getClass().getSimpleName();
	private ArrayList<MeetingChat> list = new ArrayList<MeetingChat>();
	private Context context;
	private String corpID;
	private MeetingChatAdapter adapter = this;
	private MtsmApplication mApp;
	/**
	 * Keyed by createms, so a ticked message stays ticked when its row is rebuilt, since each bind
	 * restores the box from this map.
	 */
	public Map<Long, MeetingChat> checks = new HashMap<Long, MeetingChat>();
	public boolean showCheckBox;

	private Map<String, Drawable> faces = new HashMap<String, Drawable>();

	/**
	 * Matches the shortest run of non-space characters inside square brackets, so "[a][b]" yields
	 * two matches, "[a]" and "[b]".
	 */
	public static final Pattern EMOTION_URL = Pattern
			.compile("\\[(\\S+?)\\]");

	public MeetingChatAdapter(Context context, ArrayList<MeetingChat> list) {
		this.mApp = (MtsmApplication) context.getApplicationContext();
		this.context = context;
		if (list == null) {
			this.list = new ArrayList<MeetingChat>();
		} else {
			this.list = list;
		}
		
		// The corp id is read once here and used for the avatars in text rows.
		corpID = MtsmApplication.getSharePreferenceUtil().getCorpId();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call inflates a new row together with a new Holder.
		View view = null;
		mApp.getPlayingRecord();
		MeetingChat chat = list.get(position);
		final Holder holder = new Holder();
		switch (chat.chat_type) {
		case 2099201:

			// A local message uses the "from" layout and any other message uses the "to" layout.
			if (chat.isLocal) {
				view = LayoutInflater.from(context).inflate(
						R.layout.sl_chat_from_word, null);
			} else {
				view = LayoutInflater.from(context).inflate(
						R.layout.sl_chat_to_word, null);

			}
			holder.word = (TextView) view.findViewById(R.id.word);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.word.setText(convertNormalStringToSpannableString(chat.text), TextView.BufferType.SPANNABLE);
			holder.chatting_avatar_iv = (ImageView) view
					.findViewById(R.id.chatting_avatar_iv);
			holder.item_chk = (CheckBox) view.findViewById(R.id.item_chk);

			// The listener is attached before setChecked below, so setChecked also fires it.
			// Checking re-puts the same entry and unchecking removes a key that is absent, so
			// neither changes the map.
			holder.item_chk
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								checks.put(chat.createms, chat);
							} else {
								// unticked: not deleted
								checks.remove(chat.createms);
							}
						}
					});

			if (showCheckBox) {
				holder.item_chk.setVisibility(View.VISIBLE);
			} else {
				holder.item_chk.setVisibility(View.GONE);
			}
			if (checks.containsKey(chat.createms)) {
				holder.item_chk.setChecked(true);
			} else {
				holder.item_chk.setChecked(false);
			}
			// The avatar is looked up from the corp id and the sender's tid.
			UIUtils.showCorpPhoto(corpID, chat.tid,holder.chatting_avatar_iv);
			holder.chatting_time_tv = (TextView) view.findViewById(R.id.chatting_time_tv);
			holder.chatting_time_tv.setText(Tools.castShowTime2(chat.stime));
			holder.chatting_time_tv.setVisibility(View.VISIBLE);
			holder.name.setText(chat.name);
			break;
		case 2097424:
			view = LayoutInflater.from(context).inflate(R.layout.sl_chat_sysinfo, null);
			holder.sys_info = (TextView) view.findViewById(R.id.sys_info);
			holder.sys_info.setVisibility(View.VISIBLE);
			holder.sys_info.setText(chat.text);
			// The plain text is already set, so it still shows when stime fails to parse. On
			// success, a stime in yyyy-MM-dd HH:mm:ss.0 form puts its hour and minute before the
			// text.
			try {
				Date d = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss.0",
						chat.stime);
				String t = DateUtil.convertDateToString("HH:mm", d);
				holder.sys_info.setText(t+" "+chat.text);
					
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case 2099202:
			if (chat.isLocal) {
				view = LayoutInflater.from(context).inflate(
						R.layout.sl_chat_from_picture, null);
			} else {
				view = LayoutInflater.from(context).inflate(
						R.layout.sl_chat_to_picture, null);
			}
			holder.chatting_content_iv = (ImageView) view
					.findViewById(R.id.chatting_content_iv);
			holder.chatting_avatar_iv = (ImageView) view
					.findViewById(R.id.chatting_avatar_iv);
			
			// The picture file lives in the meeting's image folder for mid, and the message text
			// is its file name.
			final String imgPath = Tools.meetingImgFolder(chat.mid)+chat.text;
			final File f = new File(imgPath);
			if(f.exists() && f.isFile()){
				Bitmap bitmap = getImageThumbnail(imgPath, 320, 320);
					Drawable drawable = new BitmapDrawable(bitmap);
					holder.chatting_content_iv.setImageDrawable(drawable);
					holder.chatting_content_iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent it = new Intent(Intent.ACTION_VIEW);
		                       it.setDataAndType(Uri.fromFile(f), "image/*");   
		                       context.startActivity(it); 
						}
					});
				
				
			} else {
				if (chat.isLocal) {
					holder.chatting_content_iv
							.setImageResource(R.drawable.none_pic_from);
				} else {
					holder.chatting_content_iv
							.setImageResource(R.drawable.none_pic_to);

				}
			}

			holder.chatting_avatar_iv = (ImageView) view
					.findViewById(R.id.chatting_avatar_iv);
			holder.item_chk = (CheckBox) view.findViewById(R.id.item_chk);
			holder.item_chk
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								checks.put(chat.createms, chat);
							} else {
								// unticked: not deleted
								checks.remove(chat.createms);
							}
						}
					});

			if (showCheckBox) {
				holder.item_chk.setVisibility(View.VISIBLE);
			} else {
				holder.item_chk.setVisibility(View.GONE);
			}
			if (checks.containsKey(chat.createms)) {
				holder.item_chk.setChecked(true);
			} else {
				holder.item_chk.setChecked(false);
			}
			
			
			if (chat.isLocal) {
				Tools.face(context, holder.chatting_avatar_iv, 1,chat.tid);
			} else {
				Tools.face(context, holder.chatting_avatar_iv, 0,null);
			}
			holder.chatting_time_tv = (TextView) view.findViewById(R.id.chatting_time_tv);
			holder.chatting_time_tv.setText(Tools.castShowTime2(chat.stime));
			holder.chatting_time_tv.setVisibility(View.VISIBLE);
			break;
		case 2101249:
			view = LayoutInflater.from(context).inflate(
					R.layout.sl_chat_whiteboard_share, null);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.join = (TextView) view.findViewById(R.id.join);

			// tid must be numeric for parseInt. When no contact name is found, the raw tid is
			// shown.
			ContactDao cdao = new ContactDao();
			String name = cdao.getNameByPid(Integer.parseInt(chat.tid));
			if (name != null) {
				holder.name.setText(name);
			} else {
				holder.name.setText(chat.tid);
			}

			String json = chat.text;
			final WhiteBoard whiteboard = WhiteBoard
					.getInstance(json);
			// The join click is registered only when the JSON text yields a WhiteBoard. Otherwise
			// tapping join does nothing.
			if (whiteboard != null) {
				holder.join.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BroadcastManager.joinMeetingWhiteBoard(chat.confid,
								whiteboard);
					}
				});
			}

			break;
		
		case 2097680:
			final ConfDao dao = new ConfDao();
			final Conf conf = dao.getByConfid(chat.confid);
			view = LayoutInflater.from(context).inflate(R.layout.sl_chat_meeting_end, null);
			holder.play = (ImageView) view.findViewById(R.id.play_record);
			holder.stop = (ImageView) view
					.findViewById(R.id.stop_record);
			holder.tx1 = (TextView) view.findViewById(R.id.tx1);
			holder.tx2 = (TextView) view.findViewById(R.id.tx2);
			// Any exception, such as a null conf or an unparsable time, stops the row at that
			// point. tx1 is filled first so the message text still shows.
			try {
				holder.tx1.setText(chat.text);

				Date start = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", conf.getCtime());
				Date end = DateUtil.convertStringToDate("yyyy-MM-dd HH:mm:ss", conf.getEtime());
				// For example, 3725 seconds gives sec = 5, min = 3720 / 60 % 60 = 2 and hour =
				// (3725 - 5 - 120) / 3600 = 1, so the text is "1小时2分钟5秒". Zero parts are left out.
				long between = (end.getTime()-start.getTime())/1000;//除以1000是为了转换成秒
				long sec = between % 60;

				long min = (between-sec)/60 % 60;
				long hour = (between-sec-(min*60))/3600;
				
				String content="";
				if(hour>0) {
					content=content+hour+"小时";
				}

				if(min>0) {
					content=content+min+"分钟";
				}

				if(sec>0) {
					content=content+sec+"秒";
				}
				// The fee always has two decimals, so 1.5 becomes "1.50".
				DecimalFormat df=new DecimalFormat("0.00");
				content = content+" 话费"+df.format(conf.getFee());
				
				
				holder.tx2.setText(content);

				

				// Play is shown only when the conf has a non-empty file path. Stop is hidden in
				// both cases.
				if (conf.getFpath() == null || "".equals(conf.getFpath())) {
					holder.play.setVisibility(View.GONE);
					holder.stop.setVisibility(View.GONE);
				} else {
					holder.play.setVisibility(View.VISIBLE);
					holder.stop.setVisibility(View.GONE);
					holder.play.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, PlayAudioView.class);
							// PlayAudioPersenter reads "number" as a String and "dur" as an int (the
							// whole length in seconds)
							intent.putExtra("number", String.valueOf(conf.getConfid()));
							intent.putExtra("fee", conf.getFee());
							intent.putExtra("time", conf.getCtime());
							intent.putExtra("dur", (int) between);
							intent.putExtra("fpath", conf.getFpath());
							intent.putExtra("voiceType", "meeting");
							context.startActivity(intent);
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		// This notice shows the text alone, without a time prefix.
		case 2098192:
			view = LayoutInflater.from(context).inflate(R.layout.sl_chat_sysinfo, null);
			holder.sys_info = (TextView) view.findViewById(R.id.sys_info);
			holder.sys_info.setVisibility(View.VISIBLE);
			holder.sys_info.setText(chat.text);
			break;
		// Other types get the notice layout with none of its views filled.
		default:
			view = LayoutInflater.from(context).inflate( R.layout.sl_chat_sysinfo, null);
			break;

		}
		view.setTag(holder);
		System.gc();
		return view;

	}

	/**
	 * 获取图片的缩略图
	 */
	private Bitmap getImageThumbnail(String imagePath, int maxWidth,
			int maxHeight) {
		// 获取这个图片的宽和高
		Bitmap bitmap = null;
		// Decodes in two passes. The first reads only the image size. The second decodes at a
		// sample size equal to the whole ratio of the longer side to its limit, then scales to a
		// size that keeps the aspect ratio. For example, 1280x960 with 320 limits gives be = 4 and
		// a 320x240 target.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 设置true,只是计算图片大小
		BitmapFactory.decodeFile(imagePath, options);
		// 计算缩放比
		int h = options.outHeight;
		int w = options.outWidth;
		int be;
		int beWidth;
		int beHeight;
		if (w > h) {
			be = w / maxWidth;
			beWidth = maxWidth;
			beHeight = h * maxWidth / w;
		} else {
			be = h / maxHeight;
			beHeight = maxHeight;
			beWidth = w * maxHeight / h;
		}
		// An image smaller than the limit gives a ratio of 0, which is raised to 1 so it decodes
		// at full size.
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		// 重新读入图片，读取缩放后的bitmap，注意这次要把options.inJustDecodeBounds 设为 false;
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(imagePath, options);
		// 利用ThumbnailUtils来创建缩略图，这里要指定要缩放哪个Bitmap对象
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, beWidth, beHeight,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * One holder type serves every row kind, and each branch fills only the fields its layout has.
	 */
	class Holder{
		ImageView recall;
		ImageView play;
		ImageView stop; 
		ImageView chatting_content_iv, chatting_avatar_iv; 
		TextView word; 
		TextView number,dur,fee;
		TextView sys_info;
		TextView tx1,tx2;
		CheckBox item_chk;
		TextView join;
		TextView name;
		TextView chatting_time_tv;
		ProgressBar uploading_pb;
		
	}

	
	
	
	/**
	 * str must be non-null. Text that both starts with "[" and ends with "]" gets a trailing
	 * space, so the last span no longer ends at the very end of the text.
	 */
	private CharSequence convertNormalStringToSpannableString(String str) {
		SpannableString spannableString;
		String hackTxt;
		if (str.startsWith("[") && str.endsWith("]")) {
			hackTxt = str + " ";
		} else {
			hackTxt = str;
		}

		spannableString = SpannableString.valueOf(hackTxt);
		Matcher localMatcher = EMOTION_URL.matcher(spannableString);
		// A bracketed token becomes a 40x40 image span only when it is shorter than 8 characters
		// and is a key in the application's face map. For example, "[abc]" has 5 characters and is
		// replaced when mapped, while longer tokens stay as plain text.
		while (localMatcher.find()) {
			String emotion = localMatcher.group(0);
			int start = localMatcher.start();
			int end = localMatcher.end();
			if (end - start < 8 && MtsmApplication.getInstance().getFaceMap().containsKey(emotion)) {
				int k = MtsmApplication.getInstance().getFaceMap().get(emotion);
				Drawable drawable = context.getResources().getDrawable(
						k);
				drawable.setBounds(0, 0, 40, 40);
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), k);
				// The span is added only when the face resource also decodes as a bitmap.
				if (null != bitmap) {
					ImageSpan imageSpan = new ImageSpan(drawable,
							ImageSpan.ALIGN_BASELINE);
					spannableString.setSpan(imageSpan, start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

		}
		return spannableString;
	}
	
	/**
	 * The corp id must parse as an int. It is packed into a TSipCallType, whose buffer is
	 * converted into 44 characters of text, trimmed and passed as the user agent. Playback starts
	 * for the id "recordId*0*recordDate".
	 */
	private void recordPlay(String recordId, String recordDate) {
		SharePreferenceUtil mSpUtil = MtsmApplication.getInstance().getSpUtil();
		 TSipCallType useragent;
			int corpid = Integer.parseInt(mSpUtil.getCorpId());
			
			useragent = new TSipCallType(corpid, 4, 5, 120, 0);
			char[] buf = new char[44];
			TSipCallType.YQBinToText(buf, 44, useragent.getBuf(), 20);
			String useragent1 = String.valueOf(buf);
			
		 
		 Receiver.startrecplay(recordId+"*0*"+recordDate, false, useragent1.trim());
	}

}
