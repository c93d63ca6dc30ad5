/*
 * Lists the timed-call tasks stored for the member id passed in as "mid", loading them from
 * TimerCallDao on a worker thread and showing them through ListAdapter. A tap opens the task's
 * details, a long press offers a one-entry delete menu, and each row's buttons add a task to its
 * group, open its member list or play its recorded voice file. Playback state is shared: isplayrec
 * and track hold the one playing recording, and each TimerCall's bPlay flag picks its row's icon,
 * with MyWavTrack reporting the end through mHandler. Returning with RESULT_OK from the add screen
 * reloads the list.
 */
package com.ixrera.mts.mobile.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mts.mobile.persistence.dao.TimerCallDao;
import com.ixrera.mts.mobile.persistence.model.TimerCall;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mts.mobile.util.WavTrack;
import com.ixrera.mts.quick_action_bar.QuickAction;
import com.ixrera.mts.quick_action_bar.QuickActionBar;
import com.ixrera.mts.quick_action_bar.QuickActionWidget;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.yiqiao.app.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoCallActivity extends MyActivity implements OnClickListener {
    
    private ListAdapter adapter;
    private List listAutocallTask;
    private Context m_context;
    private ListView lvAutoCallTask; 
    private ProgressDialog pd;
    final int MSG_GET_AUTOCALLTASK_SUCC = 30;
	final int MSG_GET_AUTOCALLTASK_FAIL = 31;
	/**
	 * Request code shared by the title button and each row's new-task button, so a successful
	 * return from either reloads the list.
	 */
	final int AUTOCALL_NEW_RCODE = 10;
	private QuickActionWidget mBar;
	private View m_view;
	private int mid;
	private MyWavTrack track;
	/**
	 * Flipped by every press of any row's play button; false means the next press starts a
	 * recording, true means it stops the current one.
	 */
	private boolean isplayrec = false;
	int sposition = -1; // 长按中被操作的位置
	static final int MSG_PLAYEND = 100;
	private LayoutInflater inflater = null;
	private Map<Integer, Boolean> dataMap;
	/**
	 * Created in a field initializer on the UI thread, so its messages run there. It dismisses the
	 * dialog of the latest getSvrData call for either outcome; a failed load keeps the rows
	 * already shown.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case MSG_GET_AUTOCALLTASK_SUCC:
				adapter.notifyDataSetChanged();
				break;
			case MSG_GET_AUTOCALLTASK_FAIL:
				Toast.makeText(AutoCallActivity.this, R.string.syncaddrbookfail,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_call);
		m_context = this;
		m_view = findViewById(R.layout.activity_auto_call);
		inflater = LayoutInflater.from(this);
		lvAutoCallTask = ((ListView) findViewById(R.id.listView1));
		// Raw list of TimerCall objects, cast back on each read; ListAdapter reads this field
		// directly for its counts and rows.
		listAutocallTask = new ArrayList();
		dataMap = new HashMap<Integer, Boolean>();
		// The app list (AppActivity) opens this screen without a "mid": it lists no task then.
		mid = this.getIntent().getIntExtra("mid", 0);
		adapter = new ListAdapter();
		lvAutoCallTask.setAdapter(adapter);
		TextView tvTitle = ((TextView) findViewById(R.id.title_right));		
		tvTitle.setOnClickListener(this);
		tvTitle = ((TextView) findViewById(R.id.name));
		tvTitle.setOnClickListener(this);
		ImageView ivTitle = (ImageView)findViewById(R.id.back);
		ivTitle.setOnClickListener(this);
		lvAutoCallTask.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(m_context,
						AutoCallDetailActivity.class);
				Bundle data = new Bundle();
				// AutoCallDetailActivity reads the task (its grpid), its text and its call time
				TimerCall timercall = (TimerCall) listAutocallTask.get(arg2);
				data.putInt("tid", timercall.getGrpid());
				data.putString("tts", timercall.getContent());
				data.putString("stime", timercall.getStime());
				intent.putExtras(data);
				startActivity(intent);

			}
		});
		lvAutoCallTask.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Kept for the delete action, which runs later from the quick-action callback
				// rather than here.
				sposition = position;
				shoPopMenu(view.findViewById(R.id.icon));
				// Returning true consumes the long press, so the task is not also opened.
				return true;
			}
		});
		getSvrData();
	}
	/**
	 * Builds a fresh bar on each long press with a single delete action at index 0 and anchors it
	 * to the pressed row's icon view.
	 */
	private void shoPopMenu(View view) {
	
	
		mBar = new QuickActionBar(this);
		mBar.addQuickAction(new QuickAction(this, R.drawable.ic_action_delete_pressed,
				R.string.string_del));
		mBar.setOnQuickActionClickListener(new QuickActionWidget.OnQuickActionClickListener() {
			// 事件监听
			public void onQuickActionClicked(QuickActionWidget widget,
					int position) {
				if (position == 0)// 删除
				{
					removeItemView(m_view, sposition);
				}
			}
		});
		mBar.show(view);
	
	}
	private void getSvrData()
	{
		pd = ProgressDialog.show(AutoCallActivity.this, "自动外呼", "数据加载中，请稍后……");		
		// The rows are read on this background thread; the list and dataMap are filled on the UI
		// thread, right before the success message refreshes the adapter.
		new Thread(new Runnable() {
			public void run() {
				try {
					TimerCallDao tcDao = new TimerCallDao();
					final List datas = tcDao.getByMid(mid);
					handler.post(new Runnable() {
						public void run() {
							// Clearing first makes each load replace the rows instead of
							// appending, so reloading after an add shows no duplicates.
							listAutocallTask.clear();
							for(int i=0;i<datas.size();i++)
							{
								listAutocallTask.add(datas.get(i));
							}
							dataMap.clear();
							for (int j = 0; j < listAutocallTask.size(); j++) {
								dataMap.put(j, false);
							}
						}
					});
					// Swapping this with the post above would let the refresh run before the rows
					// change.
					handler.sendEmptyMessage(MSG_GET_AUTOCALLTASK_SUCC);

				} catch (Exception e) {
					// A failed read leaves the current rows and shows the failure toast.
					handler.sendEmptyMessage(MSG_GET_AUTOCALLTASK_FAIL);
				}
			}
		}).start();
	}
	private void removeItemView(View v, int position) {
   	
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.auto_call, menu);
		return true;
	}
	private final class ViewHolder
	{
		public TextView btn_newtask;
		public String vocFile;
		public ImageButton btn_playrec;
		public TextView ctime;
		public TextView name;
		public ImageButton imageButton1;
	}	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
		case R.id.back:
			finish();
			break;
		case R.id.title_right:
			Intent intent = new Intent(AutoCallActivity.this,	AutoCallAddActivity.class);
			// Started for a result so that onActivityResult can reload the tasks once the add
			// screen finishes.
			this.startActivityForResult(intent, AUTOCALL_NEW_RCODE);
			break;
		default:
			break;
		}		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == AUTOCALL_NEW_RCODE) {
			if (resultCode == RESULT_OK) {
				getSvrData();
			}
		}
	}
	/**
	 * Serves rows straight from listAutocallTask; item ids are just positions, so they change when
	 * the list is reloaded.
	 */
	class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listAutocallTask == null ? 0 : listAutocallTask.size();
		}

		@Override
		public Object getItem(int position) {
			return listAutocallTask == null ? null : listAutocallTask.get(position);
		}

		@Override
		public long getItemId(int position) {			
			return position;
		}
		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the ViewHolder in its tag, skipping the inflate and view
			// lookups.
			if (v == null) {
				v = inflater.inflate(R.layout.autocall_task_item,null);
				holder = new ViewHolder();
				holder.name = (TextView) v.findViewById(R.id.tts_context);
				holder.ctime =(TextView) v.findViewById(R.id.autocall_ctime);
				holder.btn_newtask = (TextView) v.findViewById(R.id.btn_newtask);
				holder.btn_playrec = (ImageButton) v
						.findViewById(R.id.btn_playrec);
				holder.imageButton1 = (ImageButton) v.findViewById(R.id.imageButton1);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			// Final so the click listeners below can capture it; they are set again on every bind,
			// so a recycled row always acts on the task now at pos.
			final TimerCall timercall = (TimerCall)listAutocallTask.get(pos);
			String name = "";
			// Both mask bits must be set: type 0x801001 gives 0x801001 & 0x801000 = 0x801000, so
			// the row hides its text and shows the play button, while 0x800000 keeps only 0x800000
			// and shows the content text with no button.
			if((timercall.getType()&0x801000)==0x801000){	
				name = "";
				holder.btn_playrec.setVisibility(View.VISIBLE);
			}
			else{
				name = timercall.getContent();
				holder.btn_playrec.setVisibility(View.GONE);
			}
			holder.name.setText(name);
			holder.ctime.setText(timercall.getCtime());
			if (timercall.isbPlay() == true) {
				holder.btn_playrec.setBackgroundResource(R.drawable.tcall_stop);
			} else {
				holder.btn_playrec.setBackgroundResource(R.drawable.tcall_play);
			}
			
			holder.btn_newtask.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(m_context, AutoCallAddActivity.class);
					// Passes the row's group id as "grpid" to the add screen, under the same
					// request code as the title button.
					intent.putExtra("grpid", timercall.getGrpid());
					startActivityForResult(intent, AUTOCALL_NEW_RCODE);	
				}
			
			});
			holder.btn_playrec.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (isplayrec == false) {
						// A new track per start; the path is the voice folder plus the group id,
						// so group 12 plays "12.voc" in that folder.
						track = new MyWavTrack();				
						try {
							// 播放的录音文件名
							track.StartPlay(Tools.timerCallVocFolder() + timercall.getGrpid() + ".voc");
						} catch (FileNotFoundException e) {
							e
									.printStackTrace();
						}
						// Clears every row's flag before marking this one, so at most one row
						// shows the stop image.
						for (int j = 0; j < listAutocallTask
								.size(); j++) {
							TimerCall tempdn = (TimerCall) listAutocallTask
									.get(j);
							tempdn.setbPlay(false);
						}
						timercall.setbPlay(true);
					} else {
						// While isplayrec is true this branch runs for a press on any row: it
						// stops the shared track and clears only the pressed row's flag.
						if (track != null) {
							track.StopPlay();
							track = null;

						}
						timercall.setbPlay(false);
					}
					isplayrec = !isplayrec;
					// Rebinds all visible rows so their play and stop images follow the new flags.
					adapter.notifyDataSetChanged();				
				}
			});
	
			holder.imageButton1.setOnClickListener(new OnClickListener() {
			    @Override
			    public void onClick(View v) {
					Intent intent = new Intent(m_context, AutoCallMemberActivity.class);
					Bundle data = new Bundle();			
					data.putSerializable("timercall", timercall);
					intent.putExtras(data);
					startActivity(intent);
			    }
			});     
			return v;
		}
		
	}
    /**
     * Reports the end of playback as MSG_PLAYEND through mHandler, so the flags and list are
     * changed on the UI thread mHandler was created on.
     */
    private class MyWavTrack extends WavTrack{
    	@Override
    	public void OnPlayend() {
    		mHandler.sendEmptyMessage(MSG_PLAYEND);
    	}
    }
	Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PLAYEND:
            	// 播放结束
            	// 设置所有TimerCall都为停止
            	  for (int j = 0; j < listAutocallTask.size(); j++) {
					TimerCall tempdn = (TimerCall) listAutocallTask.get(j);
					tempdn.setbPlay(false);
				}
            	adapter.notifyDataSetChanged();
            	break;
            }
        }
    };
}
