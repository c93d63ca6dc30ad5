/*
 * Lets the user set one incoming-call voice entry as typed text or as a hold-to-talk recording,
 * then uploads it over SOAP. The entry's id, mode and text arrive as JSON in the "data" intent
 * extra. property holds the mode (0 text, 1 voice), and the shift button toggles it. Every
 * recording goes to one fixed file, and both playback and upload read that file. The upload runs
 * on a worker thread and reports back through mHandler, which also updates the microphone level
 * image while recording.
 */
package com.ixrera.mtsm.activity.setting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mts.mobile.util.WavTrack;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.protocol.CallInSetting;
import com.ixrera.mtsm.protocol.SoapInCommunication;
import com.ixrera.mtsm.utils.AudioRecordFunc;
import com.ixrera.mtsm.utils.FileUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CallinVoiceSettings extends BaseActivity implements View.OnClickListener
{
	/**
	 * Id of the entry being edited; it is sent with either upload, and initData closes the screen
	 * for values below -1.
	 */
	private int voiceid;
	/**
	 * Current mode: 0 for text, 1 for voice. The check2 methods set it, and upLoadCallinVoiceData
	 * reads it to pick the SOAP call.
	 */
	private int property;
	private Handler mHandler;
	private EditText text_content;
	private ImageButton play, talk;
	/**
	 * isTalkState tracks property == 1 for the shift toggle; isPlaying tells the play button
	 * whether a click should start or stop.
	 */
	private boolean isTalkState = true, isPlaying = false;
	private WavTrack wavTrack;
	/**
	 * Twelve level images, indexed 0 to 11 by the MicVolumeShow case of mHandler.
	 */
	private Drawable micImages[];
	/**
	 * Every take is recorded to this one path, and both startPlay and the voice upload read
	 * whatever file is there.
	 */
	private String audioPath = Tools.tempFolderInOrders() + "ivrset.voc";
	private ImageView micImage, shift;
	private String content = "";
	private final int UpLoadCallinVoiceDataSuccess = 0,
			UpLoadCallinVoiceDataFailed = 1, MicVolumeShow = 3;// 主线程handler
	private ProgressDialog dialog;
	private AudioRecordFunc audio;
	/**
	 * Time the current take was pressed; ACTION_UP uses it to reject takes shorter than 2000 ms.
	 */
	private long starttime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callin_voice_settings);
		// initHandler and initView must run before initData, because initData switches modes
		// through the views and may fill the text field.
		initHandler();
		initView();
		initData();
	}

	private void initHandler()
	{
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case UpLoadCallinVoiceDataSuccess:
					UIUtils.makeToakt("上传成功");
					setResult(RESULT_OK);
					finish();
					break;
				case UpLoadCallinVoiceDataFailed:
					dialog.dismiss();
					UIUtils.makeToakt("上传失败");
					break;
				case MicVolumeShow:
					// Clamps the level to the last image index; for example, a volume of 40 gives
					// arg1 13, which shows micImages[11].
					int i = msg.arg1 <= 11 ? msg.arg1 : 11;
					micImage.setImageDrawable(micImages[i]);
					break;
				}
			};
		};
	}

	private void initData()
	{
		try
		{
			String jsonString = getIntent().getStringExtra("data");
			JSONObject jsonObject = new JSONObject(jsonString);
			voiceid = jsonObject.getInt("VOICEID");
			property = jsonObject.getInt("PROPERTY");
			content = jsonObject.getString("CONTENT");
		} catch (JSONException e)
		{
			UIUtils.makeToakt("数据有误");
			finish();
		}
		// -1 is accepted here; only ids below it end the screen.
		if (voiceid < -1)
		{
			UIUtils.makeToakt("语音id有误");
			finish();
		}
		// Starts in the mode of the stored entry: a recording (property 1) opens in voice mode,
		// anything else in text mode.
		if (property == 1)
		{
			check2VoiceState();
		} else
		{
			check2TTSState();
		}
		if (property == 0)// 如果是文本形式 填充字符串
		{
			text_content.setText(content);
		}
	}

	private void initView()
	{
		((TextView) findViewById(R.id.title)).setText("呼入语音设置");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.right_text).setOnClickListener(this);
		text_content = (EditText) findViewById(R.id.text_content);
		play = (ImageButton) findViewById(R.id.play);
		play.setOnClickListener(this);
		// Play stays hidden until a take of at least 2000 ms has been recorded.
		play.setVisibility(View.GONE);
		micImage = (ImageView) findViewById(R.id.mic_image);
		shift = ((ImageView) findViewById(R.id.shift));
		shift.setOnClickListener(this);
		talk = (ImageButton) findViewById(R.id.talk);
		talk.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				disposeTalkTouch(event);
				// Returning false leaves the event to the button's own touch handling, so press
				// feedback still works.
				return false;
			}
		});
		dialog = new ProgressDialog(this, R.style.Dialog);
		dialog.setMessage("请稍候");
		// Order matters: image i is shown for level index i after the clamp in mHandler.
		micImages = new Drawable[] {
				getResources().getDrawable(R.drawable.luying1),
				getResources().getDrawable(R.drawable.luying2),
				getResources().getDrawable(R.drawable.luying3),
				getResources().getDrawable(R.drawable.luying4),
				getResources().getDrawable(R.drawable.luying5),
				getResources().getDrawable(R.drawable.luying6),
				getResources().getDrawable(R.drawable.luying7),
				getResources().getDrawable(R.drawable.luying8),
				getResources().getDrawable(R.drawable.luying9),
				getResources().getDrawable(R.drawable.luying10),
				getResources().getDrawable(R.drawable.luying11),
				getResources().getDrawable(R.drawable.luying12) };

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.play:
			if (isPlaying)
			{
				stopPlay();
			} else
			{
				try
				{
					startPlay();
				} catch (Exception e)
				{
					UIUtils.makeToakt("播放失败");
				}
			}
			break;
		case R.id.right_text:
			dialog.show();
			// The SOAP upload blocks, so it runs off the UI thread and reports back through
			// mHandler. The success path finishes the activity; a failure closes the dialog.
			new Thread(new Runnable() {

				@Override
				public void run()
				{
					boolean upLoadCallinVoiceData = upLoadCallinVoiceData();
					if (upLoadCallinVoiceData)
					{
						mHandler.sendEmptyMessage(UpLoadCallinVoiceDataSuccess);
					} else
					{
						mHandler.sendEmptyMessage(
								UpLoadCallinVoiceDataFailed);
					}
				}
			}).start();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.shift:
			disposeShiftClick((ImageView) v);
			break;
		}
	}

	/** 转换成文本模式 */
	private void check2TTSState()
	{
		talk.setVisibility(View.GONE);
		play.setVisibility(View.GONE);
		text_content.setVisibility(View.VISIBLE);
		shift.setBackgroundResource(R.drawable.yuyin);
		// Switching mode changes only the views and property. Existing text or a recording is
		// kept, but only the content of the current mode is uploaded.
		property = 0;
		isTalkState = false;
	}

	/** 转换成语音模式 */
	private void check2VoiceState()
	{
		talk.setVisibility(View.VISIBLE);
		play.setVisibility(View.GONE);
		text_content.setVisibility(View.GONE);
		shift.setBackgroundResource(R.drawable.jianpan);
		property = 1;
		isTalkState = true;
	}

	/** 处理切换按钮的点击事件 */
	private void disposeShiftClick(ImageView v)
	{
		if (isTalkState)
		{
			check2TTSState();
		} else
		{
			check2VoiceState();
		}
	}

	/** 处理录音按钮的手势操作 */
	private void disposeTalkTouch(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Each press starts a new take into audioPath and starts the level polling, which runs
			// while audio is non-null.
			audio = AudioRecordFunc.getInstance();
			starttime = System.currentTimeMillis();
			audio.startRecordAndFile(audioPath, false);
			updateMicStatus();
			
			micImage.setVisibility(View.VISIBLE);
		} else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			// audio is null if no ACTION_DOWN started a take, so a stray ACTION_UP does nothing.
			if (audio != null)
			{
				micImage.setVisibility(View.GONE);
				audio.stopRecordAndFile();
				// Clearing audio also ends the polling loop, because updateMicStatus posts nothing
				// more once audio is null.
				audio = null;
				long time = System.currentTimeMillis() - starttime;
				File file = new File(audioPath);
				// A short take is discarded. Released after 1500 ms, the file is deleted, the hint
				// is shown and play is hidden; released after 2500 ms, the file stays and play
				// appears.
				if (!file.exists() || time <2000)
				{
					if (file.exists())
					{
						file.delete();
					}
					UIUtils.makeToakt("请按住说话");
				}
				if(time >= 2000)
				{
					play.setVisibility(View.VISIBLE);
				}else
				{
					play.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * updateMicStatus re-posts this every 200 ms, which forms the level polling loop.
	 */
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run()
		{
		
			updateMicStatus();
		}
	};

	/** 更新话筒状态 */
	private void updateMicStatus()
	{
		if (audio != null)
		{
			int db = (int) audio.getVolume();
			mHandler.postDelayed(mUpdateMicStatusTimer, 200);
			Message msg = new Message();
			msg.what = MicVolumeShow;
			// The level index is volume / 3; for example, a volume of 27 gives index 9, and
			// volumes from 33 up are clamped to 11 in mHandler.
			msg.arg1 = db / 3;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Exceptions propagate to onClick, which shows a playback-failure toast.
	 */
	public void startPlay() throws Exception
	{
		File file = new File(audioPath);
		if (file.exists())
		{
			// A WavTrack plays only once, so each play gets a new one.
			initWavTrack();
			isPlaying = true;
			wavTrack.StartPlay(audioPath);
			play.setBackgroundResource(R.drawable.stop_to);
		} else
		{
			UIUtils.makeToakt("请录音");
		}
	}

	public void stopPlay()
	{
		if (wavTrack != null)
		{
			isPlaying = false;
			wavTrack.StopPlay();
			play.setBackgroundResource(R.drawable.play_to);
		}
	}

	/** 初始化播放对象 */
	public void initWavTrack()
	{
		wavTrack = new WavTrack();
		// The button image change is posted to the UI thread, and isPlaying is cleared so the next
		// click plays again.
		wavTrack.setPlayStatListener(new WavTrack.PlayStatListener() {

			@Override
			public void onPlayEnd()
			{

				UIUtils.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						play.setBackgroundResource(R.drawable.play_to);
					}
				});
				isPlaying = false;
			}
		});
	}

	/** 上传呼入设置语音文件 */
	private boolean upLoadCallinVoiceData()
	{
		boolean result = false;
		CallInSetting callInSetting = new SoapInCommunication();
		switch (property)
		{
		case 0:// 文本模式
			if (!text_content.getEditableText().toString().isEmpty())
			{
				result = callInSetting.updIvrContent(voiceid, text_content
						.getEditableText().toString());
			} else
			{
				result = false;
			}
			break;
		case 1:// 语音模式
			try
			{
				File file = new File(audioPath);
				if (file.exists())
				{
					String base64FileStr = FileUtils.encodeBase64File(audioPath);
					result = callInSetting.updIvrFile(voiceid, base64FileStr);
				} else
				{
					result = false;
				}
			} catch (Exception e)
			{
				result = false;
				e.printStackTrace();
			}
			break;
		}
		return result;
	}

}
