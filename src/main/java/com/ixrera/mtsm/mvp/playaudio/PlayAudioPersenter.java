/*
 * Drives the playback screen. start reads call details from the Intent on a single background
 * thread, derives the local file path and posts rows to the view on the UI thread. The play button
 * toggles startPlay, which downloads a missing file and then plays, and stopRecord, which pauses.
 * A lazily created MediaPlayer is shared with a seek-bar Timer, the seek-bar listener and the
 * focus listener, all kept in step through isPlayed; closing releases them.
 */
package com.ixrera.mtsm.mvp.playaudio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.utils.BitmapUtilsHelp;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.util.SharePreferenceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.yiqiao.app.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.obvelia.mtsm.ui.MtsmApplication;

public class PlayAudioPersenter implements PlayAudioContract.Presenter, View.OnClickListener {
	private PlayAudioContract.View playAudioView;
	private PlayAudioManager manager;
	private ExecutorService singleThreadExecutor;
	private ArrayList<HashMap<String, String>> listData;
	private MediaPlayer mediaPlayer;
	private Timer timer;
	private AudioManager.OnAudioFocusChangeListener focusListener;

	private String number;
	private double fee;
	private String time;
	private int dur;
	private String path;
	private String fpath;
	private String voiceType;

	/**
	 * True while playback runs; the play button, the timer task and every listener read or reset
	 * it.
	 */
	private boolean isPlayed = false;

	public PlayAudioPersenter(PlayAudioContract.View view) {
		playAudioView = view;
		manager = new PlayAudioManager();
	}

	/**
	 * Acts only when the user releases the thumb; progress is in milliseconds because the bar's
	 * max is set to the player's duration.
	 */
	class MySeekbarChangeListener implements SeekBar.OnSeekBarChangeListener {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {

			try {

				if (mediaPlayer == null) {
					// Before the first play there is no player to seek, so releasing the thumb
					// starts playback instead.
					playRecord();
				} else {
					mediaPlayer.seekTo(seekBar.getProgress());
				}

			} catch (Exception e) {
				
			}
		}
	}

	@Override
	public void start(final Intent intent) {
		playAudioView.setTitle("录音回放");
		// Created here, so start must run before startPlay, which queues downloads on this same
		// thread.
		singleThreadExecutor = Executors.newSingleThreadExecutor();
		playAudioView.getSeekBar().setOnSeekBarChangeListener(
				new MySeekbarChangeListener());
		singleThreadExecutor.execute(new Runnable() {
			@Override
			public void run() {
				number = intent.getStringExtra("number");
				fee = intent.getDoubleExtra("fee", 0d);
				time = intent.getStringExtra("time");
				dur = intent.getIntExtra("dur", 0);
				fpath = intent.getStringExtra("fpath");
				voiceType = intent.getStringExtra("voiceType");
				// Meeting recordings are a file named by fpath; other calls are a folder holding
				// Audio.voc, and the download URL follows the same split.
				if ("meeting".equals(voiceType)) {
					path = Tools.tempFolderInOrders() + fpath;
				} else {
					path = Tools.tempFolderInOrders() + fpath + "/Audio.voc";
				}
				listData = new ArrayList<HashMap<String, String>>();
				listData.addAll(manager.getListData(number, fee, time, dur));
				// setListViewData changes the adapter's list and redraws, so it is posted to the
				// UI thread.
				UIUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						playAudioView.setListViewData(listData);
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_actionbar_othershow:
			// Pauses, stops the timer, releases the player and gives up audio focus before
			// finishing; with no player there is nothing to release.
			if (mediaPlayer != null) {
				stopRecord();
				if (timer != null) {
					timer.cancel();
				}
				mediaPlayer.release();
				if (focusListener != null) {
					((AudioManager) UIUtils.getContext().getSystemService(
							Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
				}
			}
			playAudioView.closeActivity();
			break;
		case R.id.play:
			// isPlayed decides the toggle: playing means pause, otherwise play.
			if (isPlayed) {
				stopRecord();
			} else {
				startPlay();
			}
			break;
		default:
			break;
		}
	}

	public void startPlay() {
		// A file already on disk is played at once; otherwise it is fetched and played when the
		// download succeeds.
		if (new File(path).exists()) {
			playRecord();
		} else {
			UIUtils.makeToakt("开始为您下载留言，下载完毕后会自动为您播放。");
			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					SharePreferenceUtil sp = MtsmApplication
							.getSharePreferenceUtil();
					String urlString;
					if ("meeting".equals(voiceType)) {
						urlString = "http://" + sp.getMtsRecvIp() + ":"
								+ sp.getMtsRecvIpPort() + "/record/" + fpath;
					} else {
						urlString = "http://" + sp.getMtsRecvIp() + ":"
								+ sp.getMtsRecvIpPort() + "/record/" + fpath
								+ "/Audio.voc";
					}
					HttpUtils http = BitmapUtilsHelp.getHttpUtils();
					http.download(urlString, path, true, true,
							new RequestCallBack<File>() {
								@Override
								public void onFailure(HttpException arg0,
										String arg1) {
									UIUtils.makeToakt("下载失败");
								}

								@Override
								public void onSuccess(ResponseInfo<File> arg0) {
									playRecord();
								}
							});
				}
			});
		}
	}

	@Override
	public void playRecord() {
		try {
			// Set before initMediaPlayer so the timer task updates the bar from the first tick,
			// and reset in the catch if setup or start fails.
			isPlayed = true;
			if (mediaPlayer == null) {
				initMediaPlayer();
			}
			// After a pause this resumes from the paused position, since stopRecord only pauses.
			mediaPlayer.start();
			playAudioView.setPlayState();
		} catch (Exception e) {
			e.printStackTrace();
			isPlayed = false;
			playAudioView.setStopState();
			UIUtils.makeToakt("录音解析失败");
		}

	}

	@Override
	public void stopRecord() {
		// Pauses rather than stops, so the prepared player and its position are kept for the next
		// playRecord.
		if (mediaPlayer != null) {
			isPlayed = false;
			mediaPlayer.pause();
			playAudioView.setStopState();
		}
	}

	private void initMediaPlayer() throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		mediaPlayer = new MediaPlayer();
		File file = new File(path);
		// prepare is synchronous, so getDuration below is valid when the seek bar's max is set.
		mediaPlayer.reset();
		mediaPlayer.setDataSource(file.getAbsolutePath());
		mediaPlayer.prepare();
		// 获得系统AudioManger 服务
		AudioManager am = (AudioManager) UIUtils.getContext().getSystemService(
				Context.AUDIO_SERVICE);
		// 设置Audio Stream为Stream_ Music
		// 参数1：声音监听器，接收系统Audio状态改变时的回应。
		// 参数2：音频STREAM类型
		// 参数3：音频焦点持续类型
		am.requestAudioFocus(focusListener = new AudioManager.OnAudioFocusChangeListener() {
			// 参数focusChange监听范围
			public void onAudioFocusChange(int focusChange) {
				// 匹配声音变化范围
				switch (focusChange) {
				// 暂时失去声音焦点
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					mediaPlayer.pause();
					isPlayed = false;
					playAudioView.setStopState();
					break;
				// 暂时失去声音焦点但音量可以保持在一个较低的位置
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					mediaPlayer.pause();
					isPlayed = false;
					playAudioView.setStopState();
					break;
				// 永久失去声音焦点
				case AudioManager.AUDIOFOCUS_LOSS:
					mediaPlayer.pause();
					isPlayed = false;
					playAudioView.setStopState();
					break;
				}
			}
		}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		// Returning false lets MediaPlayer also call the completion listener after an error.
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				isPlayed = false;
				playAudioView.setStopState();
				return false;
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				isPlayed = false;
				playAudioView.setStopState();
			}
		});

		SeekBar seekBar = playAudioView.getSeekBar();
		// Bar units are milliseconds, matching getCurrentPosition and seekTo; a 30-second file
		// gives a max of 30000.
		seekBar.setMax(mediaPlayer.getDuration());

		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				if (isPlayed) {
					playAudioView.getSeekBar().setProgress(
							mediaPlayer.getCurrentPosition());
				}
			}
		};
		timer = new Timer();
		// Runs every 10 ms from time zero on the Timer's own thread, writing progress only while
		// isPlayed is true.
		timer.schedule(task, 0, 10);
	}
}
