/*
 * Shows the stored groups in a list and lets the user add, edit or delete them. Rows are loaded
 * from AD_GROUPDao into a shared list, which the adapter displays. Tapping a row or the add button
 * opens CreateQunzuActivity for a result, and any return reloads the list. A delete request from
 * the adapter asks for confirmation, then calls the SOAP service on a worker thread. The outcome
 * comes back to the handler, which updates the list on the main thread.
 */
package com.ixrera.mtsm.activity.address;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.QunzuSetListAdapter;
import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.dao.AD_GROUPDao;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

public class QunzunSetActivity extends BaseActivity implements
	View.OnClickListener {

    /** Refilled in place by initData, so the adapter built on it sees every reload. */
    private List<AD_GROUP> list = new ArrayList<AD_GROUP>();
    private QunzuSetListAdapter qunzuSetListAdapter;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.avtivity_qunzu_set);
	// initData fills the list before initView hands it to the adapter.
	initData();
	initView();
    }

    /**
     * Builds a new DAO on each call and replaces the whole list, so edits made elsewhere are
     * picked up on reload.
     */
    private void initData() {
	AD_GROUPDao ad_GROUPDao=new AD_GROUPDao();
	list.clear();
	list.addAll(ad_GROUPDao.getDatas());
    }

    private void initView() {
	dialog=new ProgressDialog(this, R.style.Dialog);
	ListView listview = (ListView) findViewById(R.id.list);
	RelativeLayout add = (RelativeLayout) findViewById(R.id.add);
	add.setOnClickListener(this);
	findViewById(R.id.back).setOnClickListener(this);
	// The adapter is attached even to an empty list, so groups created later show up.
	{
	    qunzuSetListAdapter = new QunzuSetListAdapter(list);// 创建适配
	    listview.setAdapter(qunzuSetListAdapter);// 设置适配
	    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		    // The list is the one the adapter shows, so position indexes the row tapped.
		    AD_GROUP ad_GROUP = list.get(position);
		    Intent intent = new Intent(UIUtils.getContext(),
			   CreateQunzuActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putSerializable("group", ad_GROUP);
		    // The "edit" flag and the group distinguish editing from the add button, which starts
		    // the same screen with no extras.
		    bundle.putBoolean("edit", true);
		    intent.putExtras(bundle);
		    startActivityForResult(intent, 0);
		}
	    });
	    qunzuSetListAdapter.setDeletegroupListener(new QunzuSetListAdapter.DeletegroupListener() {
		
		@Override
		public void deletegroup(int position) {
		    showWarning(position);
		}
	    });
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.back:
	    finish();
	    break;
	case R.id.add:
	    Intent intent = new Intent(UIUtils.getContext(),
		    CreateQunzuActivity.class);
	    startActivityForResult(intent, 0);
	    break;
	default:
	    break;
	}
    }
    /**
     * The local dialog here shadows the progress-dialog field, which deleteGroup uses.
     */
    private void showWarning(final int position) {
	AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
	builder.setIcon(R.drawable.ic_launcher);
	builder.setTitle("确认删除群租---"+(list.get(position).getgName()));

	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

	    public void onClick(DialogInterface dialog, int whichButton) {
		deleteGroup(position);
	    }

	});

	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

	    public void onClick(DialogInterface dialog, int whichButton) {
	    }
	});

	AlertDialog dialog = builder.create();
	android.view.WindowManager.LayoutParams params = dialog.getWindow()
		.getAttributes();
	// These layout values are in pixels and must be set before show for the window to use them.
	params.width = 300;
	params.height = 200;
	dialog.getWindow().setAttributes(params);
	dialog.show();
    }
    private void deleteGroup(final int position) {
	dialog.setMessage("正在删除，请稍后...");
	dialog.show();
	// The group object is captured now, so the worker and the handler act on it even if positions
	// shift before the reply.
	final AD_GROUP group = list.get(position);
	new Thread() {
	    @Override
	    public void run() {
		DataFromSoap dataFromSoap = new DataFromSoap();
		boolean isSuccess = dataFromSoap.DelGroup(group.getGid());
		if (isSuccess) {
		    // Removal, adapter refresh and dismissing the dialog happen in the handler on the main
		    // thread, since the list and views must not be touched from this thread.
		    handler.obtainMessage(1, group).sendToTarget();
		} else {
		    handler.sendEmptyMessage(2);
		}
	    }
	}.start();
    }
    /**
     * Created on the main thread during construction, so it binds to that thread's looper. Message
     * 1 carries the deleted group and message 2 signals failure.
     */
    private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 1:
		// Removes by object equality, not by index, so the row goes only if that group is still in
		// the list.
		list.remove(msg.obj);
		qunzuSetListAdapter.notifyDataSetChanged();
		dialog.dismiss();
		UIUtils.makeToakt("删除成功");
		break;
	    case 2:
		dialog.dismiss();
		UIUtils.makeToakt("删除失败");
		break;
	    }
	}
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Reloads for every request and result code, including a cancelled edit, then refreshes the
	// adapter built in initView.
	initData();
	qunzuSetListAdapter.notifyDataSetChanged();
    }
}
