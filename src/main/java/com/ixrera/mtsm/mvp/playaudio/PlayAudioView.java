/*
 * Activity for the playback screen. It passes itself as the View to PlayAudioPersenter, wires the
 * close and play buttons to it, and lets the presenter fill the list and switch the play icon. The
 * list's adapter holds the same listData the presenter refills, and the seek bar is handed to the
 * presenter to drive and listen to.
 */
package com.ixrera.mtsm.mvp.playaudio;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.MyBaseAdapter;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayAudioView extends BaseActivity implements PlayAudioContract.View {
	private TextView title;

	private ListView list;
	private ImageButton play;

	private SeekBar seekBar;

	/**
	 * Owned here and given to the adapter once; setListViewData refills this same instance instead
	 * of replacing it.
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();

	private ListAdapter listAdapter;

	private PlayAudioPersenter persenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_audio);
		// Created before initView, which registers it as the click listener, and start runs after
		// initView because it sets the title and the seek bar listener.
		persenter = new PlayAudioPersenter(this);
		initView();
		persenter.start(getIntent());
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		list = (ListView) findViewById(R.id.list);
		play = (ImageButton) findViewById(R.id.play);
		seekBar = (SeekBar) findViewById(R.id.process_bar);
		listAdapter = new ListAdapter(listData);
		list.setAdapter(listAdapter);
		View new_actionbar_othershow = findViewById(R.id.new_actionbar_othershow);
		new_actionbar_othershow.setOnClickListener(persenter);
		play.setOnClickListener(persenter);
	}

	/**
	 * Back closes the screen as its close button does, which releases the player, its timer and
	 * the audio focus.
	 */
	@Override
	public void onBackPressed() {
		findViewById(R.id.new_actionbar_othershow).performClick();
	}

	private ProgressDialog dialog;

	@Override
	public void showProgress(String showText) {
		// One dialog is reused; a second call only changes the message and does not show it twice.
		if (dialog == null) {
			dialog = new ProgressDialog(this, R.style.Dialog);
		}
		dialog.setMessage(showText);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void hideProgress() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void setTitle(String title) {
		this.title.setText(title);
	}

	@Override
	public void setListViewData(ArrayList<HashMap<String, String>> data) {
		// Clears and refills the adapter's own list, then notifies, so the ListView sees the new
		// rows.
		listData.clear();
		listData.addAll(data);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void closeActivity() {
		finish();
	}

	@Override
	public void setPlayState() {
		// The stop drawable means playback is running; setStopState puts back the play drawable.
		play.setBackgroundResource(R.drawable.stop_to);
	}

	@Override
	public void setStopState() {
		play.setBackgroundResource(R.drawable.play_to);
	}

	/**
	 * Caches a row's two TextViews in the view's tag so recycled rows skip findViewById.
	 */
	class ItemHolder {
		TextView left;
		TextView right;
	}

	private class ListAdapter extends MyBaseAdapter<HashMap<String, String>> {
		public ListAdapter(List<HashMap<String, String>> list) {
			super(list);
		}

		@Override
		public android.view.View getconvertView(int position,
				android.view.View convertView, ViewGroup parent) {
			ItemHolder h;
			// A new row is inflated only when no recycled view is offered; otherwise its cached
			// holder is reused.
			if (convertView == null) {
				convertView = UIUtils.inflateView(R.layout.simple_adapter_view);
				h = new ItemHolder();
				h.left = (TextView) convertView.findViewById(R.id.left);
				h.right = (TextView) convertView.findViewById(R.id.right);
				convertView.setTag(h);
			} else {
				h = (ItemHolder) convertView.getTag();
			}
			HashMap<String, String> map = list.get(position);
			// Left shows the row label and right its value, from the "title" and "content" keys
			// PlayAudioManager sets.
			h.left.setText(map.get("title"));
			h.right.setText(map.get("content"));
			return convertView;
		}

	}

	@Override
	public SeekBar getSeekBar() {
		// Used by the presenter to register its seek listener, set the max and move the progress.
		return seekBar;
	}
}
