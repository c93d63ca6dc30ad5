/*
 * Shows the address book as a list plus four action buttons and forwards each click to the
 * presenter. The presenter pushes rows back through setAddressListData and asks for dialogs, new
 * screens and broadcast receivers through the other View methods. The adapter and this fragment
 * share one row list, so a presenter update replaces that list's contents and notifies the
 * adapter. The presenter is created in onCreate, bound in onCreateView once the views are built,
 * and released in onDestroy.
 */
package com.ixrera.mtsm.mvp.addresslist;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrera.mtsm.adapter.New_Address_Adapter;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */

public class AddressListFragment extends Fragment implements AddressListContract.View, AdapterView.OnItemClickListener, View.OnClickListener {

    private ProgressDialog dialog;
    private AddressListContract.Presenter presenter;
    private New_Address_Adapter new_Address_Adapter;
    /**
     * This is the same list object the adapter reads, so only its contents are ever replaced,
     * never the reference.
     */
    private List<New_Address_Bean> datas = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new_Address_Adapter = new New_Address_Adapter(datas);
        presenter = new AddressListPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.tongxunlu_12_27, container, false);
        initView(root);
        // Runs after initView so the adapter and the dialog exist before the presenter can call
        // back into this view.
        presenter.start(this);
        return root;
    }

    private void initView(View view) {
        ListView listView = (ListView) view.findViewById(R.id.tongxunlu);
        listView.setAdapter(new_Address_Adapter);
        listView.setOnItemClickListener(this);

        view.findViewById(R.id.message).setOnClickListener(this);
        view.findViewById(R.id.huiyi).setOnClickListener(this);
        view.findViewById(R.id.bohaopan).setOnClickListener(this);
        view.findViewById(R.id.houyisheng).setOnClickListener(this);

        dialog = new ProgressDialog(getActivity(), R.style.Dialog);
        dialog.setMessage("请稍候");
    }

    @Override
    public void setAddressListData(ArrayList<New_Address_Bean> data) {
        // Copying into the adapter's own list keeps the adapter bound to it, and the caller's list
        // is not kept.
        datas.clear();
        datas.addAll(data);
        new_Address_Adapter.notifyDataSetChanged();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions index datas directly, because the adapter is backed by that same list and
        // no header rows are added.
        presenter.onClickAddressListItem(datas.get(position), position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.huiyi:
                presenter.onClickHuiYI();
                break;
            case R.id.houyisheng:
                presenter.onClickHouYiSheng();
                break;
            case R.id.message:
                presenter.onClickMessage();
                break;
            case R.id.bohaopan:
                presenter.onClickBoHaoPan();
                break;
        }
    }

    @Override
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void openActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    @Override
    public void registerReceiver(IntentFilter myIntentFilter, BroadcastReceiver receiver) {
        // Receivers are registered on the host activity's context, and unregisterReceiver removes
        // them from that same context.
        getActivity().registerReceiver(receiver, myIntentFilter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onDestroy() {
        // Lets the presenter release its resources before the fragment's own teardown runs.
        presenter.destroyRes();
        super.onDestroy();
    }

}
