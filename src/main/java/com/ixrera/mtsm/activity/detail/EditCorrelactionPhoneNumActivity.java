/*
 * Edits a person's linked phone numbers, received as one comma-separated string, as a ListView of
 * editable rows followed by a single add row. A task handed to putThread splits the string into
 * row maps in a buffer, then the UI thread swaps them into the list shared by the adapter and the
 * click handlers. Row edits write straight back into those maps, and getData joins the non-empty
 * numbers again. On save, the joined string goes back to the caller for a new person, or to
 * DataFromSoap.SetPersonInfo on a worker thread; the handler then closes the progress dialog and,
 * on success, the activity.
 */
package com.ixrera.mtsm.activity.detail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.MyBaseAdapter;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 关联电话编辑:
 * 多个关联电话时只能是短号(最多5位), 添加多个时需要提示.
 *
 */
public class EditCorrelactionPhoneNumActivity extends BaseActivity implements OnClickListener,OnItemClickListener{

	/**
	 * Handler message codes: refresh the list, finish the activity, or only close the progress
	 * dialog; each case first dismisses the dialog if it is showing.
	 */
	private final int REFRESH_LISTVIEW = 0;
	private final int CLOSE_ACTIVITY = 1;
	private final int CANCEL_DIALOG = 2;
	/**
	 * Row kinds, stored as strings under the "type" key and used as view types; after loading, the
	 * list ends with one ADD_ITEM row, and new rows are inserted before it.
	 */
	private final int ADD_ITEM = 100;
	private final int EDIT_ITEM = 101;

	/**
	 * Row maps with "type" and, for edit rows, "content"; the adapter holds this same list, so a
	 * change shows only after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ProgressDialog dialog;
	private Handler handler;
	
	private boolean isNewPerson;
	private int pid;
	private int infoId;
	private String unsplitdata = "";   //原始数据
	

	private EditItemAdapter editItemAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_chosegender_layout);
		
		initIntentData();
		initHandler();
		initView();
		initData();
	}


	private void initIntentData() {
		Intent intent = getIntent();
		isNewPerson =  intent.getBooleanExtra("isNewPerson", false);
		unsplitdata = intent.getStringExtra("unsplitdata");
		if(!isNewPerson){
			pid = intent.getIntExtra("pid", 0);
			// For an existing person the field id comes from an integer resource, and pid falls
			// back to 0 when the extra is missing.
			infoId = UIUtils.getInteger(R.integer.hotel_serice_num);
		}
	}


	private void initView() {
		dialog = new ProgressDialog(this, R.style.Dialog);
		dialog.setMessage("正在加载");
		
		View actionbar_save = findViewById(R.id.actionbar_save);
		actionbar_save.setVisibility(View.VISIBLE);
		actionbar_save.setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);
		
		((TextView)findViewById(R.id.actionbar_title)).setText("关联电话");
		ListView listview = (ListView) findViewById(R.id.listview);
		editItemAdapter = new EditItemAdapter(list);
		listview.setAdapter(editItemAdapter);
		listview.setOnItemClickListener(this);
		
	}

	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_LISTVIEW:
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					editItemAdapter.notifyDataSetChanged();
					break;
				case CLOSE_ACTIVITY:
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					finish();
					break;
				case CANCEL_DIALOG:
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					break;
				}
			}

		};
	}


	private void initData() {
		dialog.show();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				final ArrayList<HashMap<String, String>> bufferList = new ArrayList<HashMap<String,String>>();
				initEditData(bufferList);
				initAddData(bufferList);
				
				// The list is rebuilt off the UI thread in a buffer and swapped in on the UI thread
				// at the end. The adapter is told right after the swap.
				handler.post(new Runnable() {
					@Override
					public void run() {
						list.clear();
						list.addAll(bufferList);
						editItemAdapter.notifyDataSetChanged();
						handler.sendEmptyMessage(REFRESH_LISTVIEW);
					}
				});
			}

		};
		putThread(runnable);
	}
	
	/**
	 * Gives one EDIT_ITEM row per entry, e.g. "123,45678" yields rows "123" and "45678"; an empty
	 * string yields one empty row, and String.split drops trailing empty entries.
	 */
	private void initEditData(ArrayList<HashMap<String, String>> list) {
		String[] split = unsplitdata.split(",");
		for (String string : split) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("content", string);
			hashMap.put("type", String.valueOf(EDIT_ITEM));
			list.add(hashMap);
		}
	}


	
	/**
	 * The add row has no "content" key, and getData skips it by its type.
	 */
	private void initAddData(ArrayList<HashMap<String, String>> list) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("type", String.valueOf(ADD_ITEM));
		list.add(hashMap);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int itemViewType = editItemAdapter.getItemViewType(position);
		switch (itemViewType) {
		case ADD_ITEM:
			// A size of 2 means one edit row plus the add row: a second number is refused if the
			// first is longer than five characters, so an 11-digit number shows the toast while
			// "12345" passes.
			if(2 == list.size()){
				String content = list.get(0).get("content");
				if(!StringUtils.isEmpty(content) && content.length()>5){
					UIUtils.makeToakt("多个关联电话只能是短号!");
					return;
				}
			}
			
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("content", "");
			hashMap.put("type", String.valueOf(EDIT_ITEM));
			// Inserting at size-1 keeps the add row last, e.g. with [A, add] the new empty row
			// lands at index 1.
			list.add(list.size()-1,hashMap);
			editItemAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	
	/**
	 * ListView的适配器
	 */
	class EditItemAdapter extends MyBaseAdapter<HashMap<String, String>>{
		public EditItemAdapter(List<HashMap<String, String>> list) {
			super(list);
		}
		
		@Override
		public int getItemViewType(int position) {
			return Integer.parseInt(getItem(position).get("type"));
		}

		@Override
		public View getconvertView(final int position, View convertView,
				ViewGroup parent) {
			int type = Integer.parseInt(getItem(position).get("type"));
			switch (type) {
			case ADD_ITEM:
				if(convertView == null || R.layout.new_detailecontent_lasthow != convertView.getId()){
					convertView = UIUtils.inflateView(R.layout.new_detailecontent_lasthow);
					convertView.findViewById(R.id.bottom_line).setVisibility(View.GONE);
				}
				break;
			case EDIT_ITEM:
				Holder holder;
				if(convertView == null || R.layout.sample_edittext != convertView.getId()){
					convertView = UIUtils.inflateView(R.layout.sample_edittext);
					holder = new Holder();
					holder.edit_content = (EditText) convertView.findViewById(R.id.edit_content);
					holder.delete = convertView.findViewById(R.id.delete);
					convertView.setTag(holder);
					
				}else{
					holder = (Holder) convertView.getTag();
				}
				
				final HashMap<String, String> data = getItem(position);
				holder.edit_content.setInputType(InputType.TYPE_CLASS_NUMBER);
				holder.edit_content.setText(data.get("content"));
				holder.delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes by the position captured when this row was bound, then refreshes
						// so later rows shift up.
						list.remove(position);
						editItemAdapter.notifyDataSetChanged();
					}
					
				});
				holder.edit_content.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
					@Override
					public void afterTextChanged(Editable s) {
						// More than two entries means at least two numbers, so each is cut to five
						// characters: typing "123456" leaves "12345". The delete calls
						// afterTextChanged again, which then finds length 5 and only stores the
						// text.
						if(2<list.size()){
							if(s.length()>5){
								s.delete(5, s.length());
							}
						}
						// Writes the text back into the row map, which getData reads on save.
						data.put("content", s.toString().toString());
					}
				
				});
				break;
			}
			return convertView;
		}
	}
	class Holder{
		EditText edit_content;
		View delete;
	}
	
	private void saveData() {
		dialog.show();
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				
				// An empty join skips the server call and only closes the dialog.
				String content = getData();
				
				if(StringUtils.isEmpty(content)){
					UIUtils.makeToakt("无数据");
					handler.sendEmptyMessage(CANCEL_DIALOG);
				}else{
					DataFromSoap soap = new DataFromSoap();
					// On success the same joined string goes back to the caller under "data"
					// before the handler finishes the activity.
					boolean setPersonInfo = soap.SetPersonInfo(pid,infoId, content);
					if(!setPersonInfo){
						UIUtils.makeToakt("保存失败");
						handler.sendEmptyMessage(CANCEL_DIALOG);
					}else{
						UIUtils.makeToakt("保存成功");
						Intent intent = new Intent();
						intent.putExtra("data", content);
						setResult(RESULT_OK, intent);
						handler.sendEmptyMessage(CLOSE_ACTIVITY);
					}
				}
			}
		};
		
		putThread(runnable);
	}
	/**
	 * Used for a new person: returns the joined numbers without calling the server.
	 */
	private void returnData() {
		String content = getData();
		Intent intent = new Intent();
		intent.putExtra("data", content);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Joins the non-empty contents of edit rows with commas and strips the final comma, e.g. rows
	 * "123", "", "456" give "123,456"; with no numbers it returns an empty string.
	 */
	private String getData(){
		String content = "";
		for (HashMap<String, String> map : list) {
			int type = Integer.parseInt(map.get("type"));
			switch (type) {
			case EDIT_ITEM:
				String num = map.get("content");
				if(!StringUtils.isEmpty(num)){
					content += num + ",";
				}
				break;
			}
		}
		
		if(!StringUtils.isEmpty(content) && content.endsWith(",")){
			content = content.substring(0, content.length()-1);
		}
		return content;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.actionbar_save:
			if(isNewPerson){
				returnData();
			}else{
				saveData();
			}
			break;
		}
	}
}
