/*
 * Edits the list of work project types. Rows come from the "data" intent extra. Tapping a row
 * opens EditStringActivity with that row, a trailing extra row opens it without one, and each
 * delete icon asks for confirmation before removing the type over SOAP. When the editor returns
 * result code 1, the list is reloaded from ohgetorderclass, keeping only types numbered above 899.
 * Network calls run on worker threads, and list changes are applied on the UI thread through
 * handler, which also dismisses the shared progress dialog.
 */
package com.ixrera.mtsm.activity.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.protocol.DataForOrderClass;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProjectFroWorkActivity extends BaseActivity implements
		View.OnClickListener
{

	private ListView list;
	private EditAdapter adapter;
	/**
	 * Rows hold ordertype and typename; the adapter shows one more row than this list has.
	 */
	private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private ProgressDialog dialog;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case FINISH:
				finish();
				break;
			case REFRESH:
				dialog.dismiss();
				adapter.notifyDataSetChanged();
				break;
			case REFRESH_FAILED:
				dialog.dismiss();
				UIUtils.makeToakt("刷新失败");
				break;

			}
		};
	};
	final int FINISH = 0, REFRESH = 1, REFRESH_FAILED = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_projectfeowork_edit);
		// initData fills data before initView creates the adapter, so the first layout already
		// shows the rows.
		initData();
		initView();
	}

	private void initView()
	{
		dialog = new ProgressDialog(this, R.style.Dialog);
		findViewById(R.id.back).setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		adapter = new EditAdapter();
		list.setAdapter(adapter);
	}

	private void initData()
	{
		try
		{
			Intent intent = getIntent();
			// A missing extra makes addAll throw, which is caught, so the screen opens with only
			// the add row.
			data.addAll(intent.getParcelableArrayListExtra("data"));
		} catch (Exception e)
		{
			UIUtils.makeToakt("获取数据失败");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only result code 1 triggers a reload; the request code is not checked, and other results
		// leave the list unchanged.
		switch (resultCode)
		{
		case 1:
			// 处理刷新
			dialog.setMessage("正在刷新数据");
			dialog.show();
			new Thread(new Runnable() {

				@Override
				public void run()
				{
					DataFromSoap mSoap = new DataFromSoap();
					JSONArray responseFromSoap = mSoap.ohgetorderclass();
					// An empty array counts as a failure here, so the current list stays on
					// screen.
					if (responseFromSoap != null
							&& responseFromSoap.length() != 0)
					{
						final ArrayList<HashMap<String, String>> loaded = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < responseFromSoap.length(); i++)
						{
							try
							{
								HashMap<String, String> hashMap = new HashMap<String, String>();
								JSONObject jsonObject = responseFromSoap
										.getJSONObject(i);
								String type = jsonObject.getString("ordertype");
								if (899 < Integer.valueOf(type)) // 只保留编号大于899的类型
								{
									hashMap.put("ordertype", type);
									hashMap.put("typename", jsonObject
											.getString("typename"));
									loaded.add(hashMap);
								}
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						// The new rows are swapped in on the UI thread, and REFRESH then dismisses
						// the progress dialog.
						handler.post(new Runnable() {
							@Override
							public void run()
							{
								EditProjectFroWorkActivity.this.data.clear();
								EditProjectFroWorkActivity.this.data.addAll(loaded);
								adapter.notifyDataSetChanged();
								handler.sendEmptyMessage(REFRESH);
							}
						});
					} else
					{
						handler.sendEmptyMessage(REFRESH_FAILED);
					}
				}
			}).start();

			break;
		}
	}

	private void showWarning(final int position)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(
				EditProjectFroWorkActivity.this, AlertDialog.THEME_TRADITIONAL);
		builder.setIcon(R.drawable.ic_launcher);

		// position indexes data directly; the add row never reaches this method because it has no
		// delete icon.
		HashMap<String, String> hashMap = data.get(position);
		builder.setTitle("确认删除工作项目---" + hashMap.get("typename"));

		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton)
				{
					deleteWorkProject(position);
				}
			});

		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(
						DialogInterface dialog,
						int whichButton)
				{
					//do nothing
				}
			});
		AlertDialog dialog = builder.create();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Fixed size in pixels, set on the window before the dialog is shown.
		params.width = 300;
		params.height = 200;
		dialog.getWindow().setAttributes(params);
		dialog.show();
	};

	/** 删除工作项目 */
	private void deleteWorkProject(final int position)
	{
		new Thread() {
			@Override
			public void run()
			{
				// 1.获取type
				String type = data.get(position).get("ordertype");
				DataForOrderClass mSoap = new DataFromSoap();
				boolean statu = mSoap.ohdelorderclass(Integer.valueOf(type));
				if (statu)
				{
					// The row is removed on the UI thread; REFRESH dismisses the progress dialog and
					// redraws the list.
					handler.post(new Runnable() {
						@Override
						public void run()
						{
							data.remove(position);
							adapter.notifyDataSetChanged();
							handler.sendEmptyMessage(REFRESH);
						}
					});
				} else
				{
					UIUtils.makeToakt("删除失败");
				}
			};
		}.start();
	}

	class EditAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// One extra row at the end is the add row, so 3 types give 4 rows.
			return data != null ? data.size() + 1 : 1;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Only the last position gets view type 1, the add row; with 4 rows, that is position
			// 3.
			return position == getCount() - 1 ? 1 : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			View view = null;
			EditTypeHolder holder = null;
			int type = getItemViewType(position);
			if (convertView == null)
			{
				switch (type)
				{
				case 0:
					view = UIUtils.inflateView(R.layout.adapter_createneworder_edittype);
					holder = new EditTypeHolder();
					holder.title = (TextView) view.findViewById(R.id.title);
					holder.delete = (ImageView) view
							.findViewById(R.id.delete);
					view.setTag(holder);
					break;
				case 1:
					view = UIUtils
							.inflateView(R.layout.adapter_createneworder_edittype_last);
					break;
				}
			} else
			{
				view = convertView;
				// Type 1 views carry no tag, so holder is null for them. It is used only in the
				// type 0 branch, and the adapter recycles the two view types separately.
				holder = (EditTypeHolder) view.getTag();
			}
			switch (type)
			{
			case 0:
				final HashMap<String, String> hashMap = data.get(position);
				holder.title.setText(hashMap.get("typename"));
				// Listeners are reattached on every bind, so a recycled view acts on its current
				// position.
				holder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0)
					{
						showWarning(position);
					}
				});
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0)
					{

						Intent intent = new Intent(
								EditProjectFroWorkActivity.this,
								EditStringActivity.class);
						intent.putExtra("title", "工作项目");
						intent.putExtra("content", hashMap.get("typename"));
						intent.putExtra("type", 1);
						// The row's map is sent so the editor has its ordertype; the add row sends
						// neither content nor data.
						intent.putExtra("data", hashMap);
						startActivityForResult(intent, 0);
					}
				});
				break;
			case 1:
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent(
								EditProjectFroWorkActivity.this,
								EditStringActivity.class);
						intent.putExtra("title", "工作项目");
						intent.putExtra("type", 1);
						startActivityForResult(intent, 0);
					}
				});
				break;
			}
			return view;
		}

		class EditTypeHolder
		{
			public TextView title;
			public ImageView delete;
		}
	}
}
