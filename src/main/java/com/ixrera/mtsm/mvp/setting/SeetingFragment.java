/*
 * Shows the settings menu as a list of icon-and-label rows and passes user actions to a presenter,
 * which decides what each row does. onCreate builds the backing list, adapter and presenter.
 * onCreateView inflates the layout, wires the list and the progress dialog, then calls
 * presenter.start, which sends rows back through setSeetingListData. Clicks and dialog
 * confirmations go to the presenter, which answers through openActivity, showProgress,
 * hideProgress or alertMakeSure.
 */
package com.ixrera.mtsm.mvp.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SeetingFragment extends Fragment implements SettingContract.View,AdapterView.OnItemClickListener{
    /**
     * Captured in onCreate; the adapter uses it to look up drawable ids by name.
     */
    private Context mcontext;
    /**
     * Rows read by the adapter; each map is expected to hold a "name" CharSequence and an "icon"
     * String.
     */
    private ArrayList<HashMap<String, Object>> data;
    private ServiceAdapter serviceAdapter;
    /**
     * Last item type given by the presenter, handed back on every click.
     */
    private int itemType;
    private ProgressDialog dialog;
    private SettingContract.Presenter presenter;

    public SeetingFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mcontext = getActivity();
        data = new ArrayList<HashMap<String, Object>>();
        serviceAdapter = new ServiceAdapter();
        // Created here but only started in onCreateView, once the list and dialog exist.
        presenter = new SeetingPresenter();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = UIUtils.inflateView(R.layout.sl_shezhi);
        initView(view);
        // Must follow initView: start fills the list at once through setSeetingListData, and later
        // presenter calls use the dialog.
        presenter.start(this);
        return view;
    }

    private void initView(View v) {
        ListView listview = (ListView) v.findViewById(R.id.listView);
        listview.setAdapter(serviceAdapter);
        listview.setOnItemClickListener(this);
        dialog = new ProgressDialog(getActivity(), R.style.Dialog);
        dialog.setMessage("请稍候");
    }


    @Override
    public void setSeetingListData(ArrayList<HashMap<String, Object>> data, int itemType) {
        this.itemType = itemType;
        // Clearing and refilling keeps the adapter bound to the same list object, so later changes
        // to the caller's list do not reach the screen.
        this.data.clear();
        this.data.addAll(data);
        serviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void showProgress() {
        dialog.show();
    }

    @Override
    public void hideProgress() {
        dialog.dismiss();
    }

    @Override
    public void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtras(extras);
        startActivity(intent);
    }
    @Override
    public void openActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        presenter.clickSeetingItem(position, itemType);
    }

    class ServiceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public HashMap<String, Object> getItem(int position) {
            return data.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            // A new row is inflated once and its views cached in the tag; recycled rows reuse the
            // cached views.
            if (convertView == null) {
                convertView = UIUtils.inflateView(R.layout.servicefragment_item);
                h = new ViewHolder();
                h.image = (ImageView) convertView.findViewById(R.id.image);
                h.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }
            h.text.setText((CharSequence) data.get(position).get("name"));
            // The icon is a drawable resource name resolved at run time against this app's
            // package, e.g. "icon" = "bookmarks" shows the drawable of that name. With an empty
            // name the image is left as is, so a recycled row keeps the icon it showed before.
            String iconName = (String) ((HashMap) data.get(position)).get("icon");
            if (!iconName.isEmpty()) {
                int resid = mcontext.getResources().getIdentifier(iconName, "drawable", mcontext.getPackageName());
                h.image.setImageResource(resid);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            TextView text;
        }
    }


    @Override
    public void alertMakeSure(String title, final int alatType) {
        // Only the positive button reports back, passing alatType so the presenter knows which
        // action was confirmed; the negative one just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_TRADITIONAL);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(title);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                presenter.onMakeSureReturn(alatType);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog dialog = builder.create();
        // Size is set on the window after create, when the window exists; values are in pixels.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = 300;
        params.height = 200;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    @Override
    public HashMap<String, Object> getItemData(int position) {
        return serviceAdapter.getItem(position);
    }

}
