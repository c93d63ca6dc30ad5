/*
 * Shows one list that merges three server queries: incoming friend-corp requests, outgoing
 * requests and current friend corps. Each row carries a type that decides both its caption and
 * what a tap offers. Network calls run on putThread workers and hand their results back to the UI
 * thread, where the list behind the adapter is replaced in one step. A name search opens a picker
 * whose choice sends a request. Accepting, refusing, deleting and requesting all go through act,
 * which on success syncs the local friend address book and reloads the list.
 */
package com.ixrera.mtsm.activity.friend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.litebean.CorpFriend;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.FriendManageProtocol;
import com.ixrera.mtsm.protocol.LoginProtocol;
import com.ixrera.mtsm.protocol.bean.CorpFriendList;
import com.ixrera.mtsm.protocol.bean.GetCorpFriend;
import com.ixrera.mtsm.protocol.bean.GetCorpFriendResult;
import com.ixrera.mtsm.protocol.bean.OnlyResult;
import com.ixrera.mtsm.protocol.bean.SearchCorpByNameResult;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;

/**
 * 友商管理：列出友商、收到的申请（同意/拒绝）和发出的申请，按企业名称搜索并申请加为友商，删除友商。
 * 友商关系有变化后用 AddressUpdataUtils.updataFriend() 同步本地的友商通讯录。
 */
public class FriendManage extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * One object serves both protocol interfaces: loadData casts it to LoginProtocol to fetch the
	 * current friends, so it must be a class that implements both.
	 */
	private FriendManageProtocol soap = new DataFromSoap();
	/**
	 * Backing list of the adapter; it is changed only inside the runnable that loadData posts to
	 * the UI thread, followed by notifyDataSetChanged.
	 */
	private ArrayList<GetCorpFriend> list = new ArrayList<GetCorpFriend>();
	private ArrayAdapter<GetCorpFriend> adapter;
	private EditText searchName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_manage);
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.friend_search).setOnClickListener(this);
		searchName = (EditText) findViewById(R.id.friend_search_name);
		ListView listView = (ListView) findViewById(R.id.friend_list);
		// simple_list_item_2 has two text views; text1 is given as the field id for ArrayAdapter,
		// and getView then overwrites text1 with the corp name and text2 with the state caption.
		adapter = new ArrayAdapter<GetCorpFriend>(this, android.R.layout.simple_list_item_2, android.R.id.text1, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				GetCorpFriend f = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(f.name);
				((TextView) view.findViewById(android.R.id.text2)).setText(stateText(f));
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		loadData();
	}

	/**
	 * Maps the type set in loadData to a caption; any type other than the two request types,
	 * FRIENDCORP included, falls to the default.
	 */
	private String stateText(GetCorpFriend f) {
		switch (f.type) {
		case GetCorpFriend.I_AM_THIS_CORP_FRIEND:
			return "申请加为友商，点击处理";
		case GetCorpFriend.THIS_CORP_IS_MY_FRIEND:
			return "已申请，等待对方审核";
		default:
			return "友商";
		}
	}

	/** 友商、收到的申请、发出的申请 */
	private void loadData() {
		putThread(new Runnable() {
			@Override
			public void run() {
				// Filled off the UI thread in a fresh list so the adapter's list is not touched
				// here; incoming requests come first, then outgoing, then friends, and that is the
				// order shown.
				final ArrayList<GetCorpFriend> datas = new ArrayList<GetCorpFriend>();
				add(datas, soap.getCorpFriendIn(), GetCorpFriend.I_AM_THIS_CORP_FRIEND);
				add(datas, soap.getCorpFriendOut(), GetCorpFriend.THIS_CORP_IS_MY_FRIEND);
				// Friends come back as CorpFriend rows, so each is copied field by field into a
				// GetCorpFriend of type FRIENDCORP to share one list type with the requests; a
				// null result or null datas adds no friend rows.
				CorpFriendList friends = ((LoginProtocol) soap).getCorpFriend();
				if (friends != null && friends.datas != null) {
					for (CorpFriend cf : friends.datas) {
						GetCorpFriend f = new GetCorpFriend();
						f.id = cf.getId();
						f.mycorp = cf.getMycorp();
						f.friendcorp = cf.getFriendcorp();
						f.name = cf.getName();
						f.type = GetCorpFriend.FRIENDCORP;
						datas.add(f);
					}
				}
				UIUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list.clear();
						list.addAll(datas);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	/**
	 * Stamps every item of a request result with the given type, changing the result objects in
	 * place; a null result or null datas adds nothing, so a failed call shows as an empty section
	 * rather than an error.
	 */
	private void add(ArrayList<GetCorpFriend> datas, GetCorpFriendResult result, int type) {
		if (result != null && result.datas != null) {
			for (GetCorpFriend f : result.datas) {
				f.type = type;
				datas.add(f);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.friend_search:
			// Trimmed so a name of only spaces counts as empty in search.
			search(searchName.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	private void search(final String name) {
		if (name.isEmpty()) {
			UIUtils.makeToakt("请输入企业名称");
			return;
		}
		putThread(new Runnable() {
			@Override
			public void run() {
				final SearchCorpByNameResult result = soap.searchCorpByName(name);
				UIUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// No result, null datas and an empty list all get the same not-found
						// toast.
						if (result == null || result.datas == null || result.datas.isEmpty()) {
							UIUtils.makeToakt("没有找到企业");
							return;
						}
						// The dialog index which maps back into corps, so names must be built in
						// the same order as corps.
						final ArrayList<SearchCorpByNameResult.SearchCorpByNameData> corps = result.datas;
						String[] names = new String[corps.size()];
						for (int i = 0; i < names.length; i++) {
							names[i] = corps.get(i).toString();
						}
						new AlertDialog.Builder(FriendManage.this).setTitle("申请加为友商")
								.setItems(names, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, final int which) {
										// The request goes through act, so success also syncs the
										// friend address book and reloads the list.
										act("申请已发出", new Action() {
											public OnlyResult run() {
												return soap.requestCorpFriend(corps.get(which).id);
											}
										});
									}
								}).show();
					}
				});
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes straight into list because this ListView has no header views.
		final GetCorpFriend f = list.get(position);
		// Outgoing requests, type THIS_CORP_IS_MY_FRIEND, fall to the default and open nothing.
		switch (f.type) {
		case GetCorpFriend.I_AM_THIS_CORP_FRIEND:
			new AlertDialog.Builder(this).setTitle(f.name).setItems(new String[] { "同意", "拒绝" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 agrees; any other index refuses.
							if (which == 0) {
								act("已同意", new Action() {
									public OnlyResult run() {
										return soap.okCorpFriend(f.id);
									}
								});
							} else {
								act("已拒绝", new Action() {
									public OnlyResult run() {
										return soap.refuseCorpFriend(f.id);
									}
								});
							}
						}
					}).show();
			break;
		case GetCorpFriend.FRIENDCORP:
			new AlertDialog.Builder(this).setTitle(f.name).setItems(new String[] { "删除友商" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							act("已删除", new Action() {
								public OnlyResult run() {
									return soap.delCorpFriend(f.id);
								}
							});
						}
					}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * One server call returning an OnlyResult, run by act on a worker thread.
	 */
	private interface Action {
		OnlyResult run();
	}

	/** 执行一个友商操作，成功后同步友商通讯录并刷新列表 */
	private void act(final String success, final Action action) {
		putThread(new Runnable() {
			@Override
			public void run() {
				OnlyResult result = action.run();
				if (result != null && result.result == OnlyResult.SUCCESS) {
					UIUtils.makeToakt(success);
					AddressUpdataUtils.updataFriend();
					loadData();
				} else {
					UIUtils.makeToakt("操作失败");
				}
			}
		});
	}
}
