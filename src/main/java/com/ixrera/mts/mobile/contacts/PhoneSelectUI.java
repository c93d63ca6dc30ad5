/*
 * Lets the user tick phone numbers from the device contacts and returns the ticked ones to the
 * calling activity. On create, a background task takes the contact list held by the application.
 * Back on the UI thread, it sorts that list by name with a Chinese-locale collator, binds it to
 * the list view and starts listening to the search box. Row clicks toggle a check box and the
 * matching item's flag. Each search edit clears phoneItems and refills it from a contacts query,
 * then notifies the adapter built on it. The confirm button packs the ticked items into the result
 * bundle.
 */
package com.ixrera.mts.mobile.contacts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm2.mobile.MyActivity;
import com.yiqiao.app.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.obvelia.mtsm.ui.MtsmApplication;

public class PhoneSelectUI extends MyActivity {
	/**
	 * Id shared by showDialog, onCreateDialog and removeDialog for the loading dialog.
	 */
	private static final int DIALOG_KEY = 0;
	private ListView phone_lv;
	private LinearLayout content;
	/**
	 * Backs the list view, so its indexes must match list positions. After the background task it
	 * refers to the list the application returned.
	 */
	private ArrayList<PhoneSelectItem> phoneItems = new ArrayList<PhoneSelectItem>();
	private View content_v;
	private LayoutInflater inflater;
	private PhoneSelectAdapter phone_adapter;
	/**
	 * Count of checked rows. It is changed by row clicks and reset when the search text rebuilds
	 * the list unchecked.
	 */
	private int chose_contact; /* 选择的联系人数量 */
	private TextView msg_tv;
	private AutoCompleteTextView search_tv;
	private TextView empty_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mm_pref_notitle);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content = (LinearLayout) findViewById(R.id.content_llayout);
		// The layout is inflated without a parent, then added to fill the content area.
		content_v = inflater.inflate(R.layout.phone_select, null);
		content.addView(content_v, LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// These activity-level lookups find the views only because content_v was attached just
		// above.
		msg_tv = (TextView) findViewById(R.id.phone_select_msg_tv);
		search_tv = (AutoCompleteTextView) findViewById(R.id.phone_select_search_tv);
		empty_tv = (TextView) findViewById(R.id.phone_select_empty_tv);
		phone_lv = (ListView) findViewById(R.id.phone_select_lv);

		phone_lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
				// The cast expects each row to be a LinearLayout whose first child holds the check
				// box.
				LinearLayout ll = (LinearLayout) view;
				CheckBox cb = (CheckBox) ll.getChildAt(0).findViewById(
						R.id.phone_select_item_check);
				if (cb.isChecked()) {
					cb.setChecked(false);
					// The click position indexes phoneItems directly, which holds because the
					// adapter was built on the same sorted list.
					phoneItems.get(position).setIsChecked(false);
					chose_contact--;
				} else {
					cb.setChecked(true);
					phoneItems.get(position).setIsChecked(true);
					chose_contact++;
				}
				msgChange();
			}

		});

		// The list and search listener are wired only in onPostExecute; the string argument is not
		// read by the task.
		new GetContactTask().execute("");

		Button btn_sub = (Button) findViewById(R.id.phone_select_btn_sub);
		btn_sub.setOnClickListener(btnClick);

		Button btn_cancel = (Button) findViewById(R.id.phone_select_btn_cancel);
		btn_cancel.setOnClickListener(btnClick);
	}

	private OnClickListener btnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phone_select_btn_sub:
				// Checked items are gathered in list order, so NAMES[i] and NUMBERS[i] describe
				// the same entry. For example, ticking rows 0 and 3 yields two-element arrays.
				ArrayList<PhoneSelectItem> phones = new ArrayList<PhoneSelectItem>();
				ArrayList<String> names = new ArrayList<String>();
				ArrayList<String> numbers = new ArrayList<String>();
				for (int i = 0; i < phoneItems.size(); i++) {
					if (phoneItems.get(i).getIsChecked()) {
						phones.add(phoneItems.get(i));
						names.add(phoneItems.get(i).getName());
						numbers.add(phoneItems.get(i).getNumber());
					}
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArray("NAMES",
						names.toArray(new String[] {}));
				bundle.putStringArray("NUMBERS",
						numbers.toArray(new String[] {}));
				// The checked items themselves go under the ARRAY key as well.
				setArray(bundle, phones);
				intent.putExtras(bundle);
				PhoneSelectUI.this.setResult(Activity.RESULT_OK, intent);
				PhoneSelectUI.this.finish();
				break;
			case R.id.phone_select_btn_cancel:
				// Finishing without setResult gives the caller RESULT_CANCELED and no data.
				PhoneSelectUI.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_KEY:
			// The dialog is cancelable, so back dismisses it while the task keeps running.
			// onPostExecute still removes it by id.
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("获取通讯录中...请稍候");
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(true);
			break;
		default:
			// Unknown ids get no dialog.
			dialog = null;
		}
		return dialog;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private void setArray(Bundle bundle, ArrayList items) {
		ArrayList array = new ArrayList();
		array.add(items);
		bundle.putCharSequenceArrayList("ARRAY", array);
	}

	private class GetContactTask extends AsyncTask<String, String, String> {

		@Override
		public String doInBackground(String... params) {
			MtsmApplication app = (MtsmApplication) PhoneSelectUI.this
					.getApplicationContext();
			// Runs off the UI thread. From here on, phoneItems is the application's list object
			// rather than the field's initial empty list.
			phoneItems = app.getPhoneItems();
			return "";
		}

		@Override
		protected void onPreExecute() {
			// Shown before the background read starts.
			PhoneSelectUI.this.showDialog(DIALOG_KEY);
		}

		@Override
		public void onPostExecute(String result) {
			// With no contacts, no adapter or search listener is created; msgChange then reports
			// zero rows.
			if (phoneItems.size() == 0) {
				empty_tv.setVisibility(View.VISIBLE);
			} else {
				empty_tv.setVisibility(View.GONE);
				Comparator comp = new Mycomparator();
				// Sorted in place before binding, so adapter positions and phoneItems indexes
				// agree.
				Collections.sort(phoneItems, comp);
				phone_adapter = new PhoneSelectAdapter(PhoneSelectUI.this,
						phoneItems);
				phone_lv.setAdapter(phone_adapter);
				phone_lv.setTextFilterEnabled(true);
				search_tv.addTextChangedListener(mTextWatcher);
			}
			PhoneSelectUI.this.removeDialog(DIALOG_KEY);
			msgChange();
		}
	}

	private class Mycomparator implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			PhoneSelectItem p1 = (PhoneSelectItem) o1;
			PhoneSelectItem p2 = (PhoneSelectItem) o2;
			// A collator is fetched on every comparison.
			Comparator cmp = Collator.getInstance(Locale.CHINA);
			return cmp.compare(p1.getName(), p2.getName());
		}
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every change to the text, including deleting it, rebuilds the list through the
			// keyword query.
			GetLocalContact(s.toString());
			// Rebuilt items are all unchecked, so earlier ticks are dropped and the count restarts
			// at zero.
			chose_contact = 0;
			if (phoneItems.size() == 0) {
				empty_tv.setVisibility(View.VISIBLE);
			} else {
				empty_tv.setVisibility(View.GONE);
				Comparator comp = new Mycomparator();
				Collections.sort(phoneItems, comp);
			}
			// The adapter is not replaced; it is told that its list changed in place.
			phone_adapter.notifyDataSetChanged();
			msgChange();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Fills phoneItems with one item per phone number of each contact whose display name starts
	 * with keyword, all unchecked. The keyword is uppercased, and single quotes are doubled so the
	 * LIKE literal stays quoted; for example O'B becomes 'O''B%'. An empty keyword reloads every
	 * contact and stores the list back in the application.
	 */
	private void GetLocalContact(String keyword) {
		// Cleared first, because both branches only append to the list.
		phoneItems.clear();
		if (!"".equals(keyword)) {
			ContentResolver cr = getContentResolver();
			String input = keyword.toUpperCase();
			input = input.replaceAll("'", "''");
			String selection = ContactsContract.Contacts.DISPLAY_NAME
					+ " LIKE '" + input + "%'";
			Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
					null, selection, null, null);
			// Each contact needs a second query for its numbers. A contact with no number adds no
			// row, and one with two numbers adds two rows with the same name.
			while (cursor.moveToNext()) {
				int nameFieldColumnIndex = cursor
						.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				String name = cursor.getString(nameFieldColumnIndex);

				int id = cursor.getInt(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor phone = cr.query(Phone.CONTENT_URI, null,
						Phone.CONTACT_ID + "=?",
						new String[] { Integer.toString(id) }, null);

				while (phone.moveToNext()) {
					PhoneSelectItem psi = new PhoneSelectItem();
					psi.setName(name);
					String strPhoneNumber = phone
							.getString(phone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					psi.setNumber(strPhoneNumber);
					psi.setIsChecked(false);

					phoneItems.add(psi);
				}
				// The per-contact phone cursor is closed before moving to the next contact.
				phone.close();
			}
			// Closed only after all contacts have been read.
			cursor.close();
		}else{
			MtsmApplication app = (MtsmApplication) PhoneSelectUI.this
					.getApplicationContext();
			// The full list is reloaded and stored, so the shared cache holds every contact again
			// after the search text is erased.
			GetLocalContact();
			app.setPhoneItems(phoneItems);
		}
	}

	/**
	 * Appends one unchecked item per number for every contact, without clearing. It prints the
	 * elapsed query time in milliseconds.
	 */
	private void GetLocalContact() {
		/* 获取starttime */
		long time1 = System.currentTimeMillis();
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		while (cursor.moveToNext()) {
			int nameFieldColumnIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
			String name = cursor.getString(nameFieldColumnIndex);

			int id = cursor.getInt(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phone = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
					+ "=?", new String[] { Integer.toString(id) }, null);

			while (phone.moveToNext()) {
				PhoneSelectItem psi = new PhoneSelectItem();
				psi.setName(name);
				String strPhoneNumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				psi.setNumber(strPhoneNumber);
				psi.setIsChecked(false);

				phoneItems.add(psi);

			}
			phone.close();
		}
		cursor.close();
		/* 获取endtime */
		long time2 = System.currentTimeMillis();

		System.out.println("Query time is " + (time2 - time1));

	}

	/**
	 * Writes the row total and the checked count into the message line. It runs after loading,
	 * after each row click and after each search.
	 */
	private void msgChange() {
		// 通讯录为空时没有创建适配器
		int count = phone_adapter == null ? 0 : phone_adapter.getCount();
		msg_tv.setText("共有" + count + "个联系人，选择了"
				+ chose_contact + "个联系人");
	}

}
