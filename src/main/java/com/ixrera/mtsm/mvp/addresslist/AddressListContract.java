/*
 * Groups the address-book screen's three MVP roles. The Manager edits or expands a flat list of
 * rows by id. The View is implemented by the fragment to show rows, show dialogs and open screens.
 * The Presenter handles the fragment's clicks. The fragment creates the presenter, binds itself
 * through start, and calls destroyRes when it is destroyed.
 */
package com.ixrera.mtsm.mvp.addresslist;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ixrera.mtsm.bean.New_Address_Bean;

import java.util.ArrayList;

/**
 * @Description 通讯录
 */
public interface AddressListContract {
    /**
     * In AddressListManager, every method that takes a list changes that list in place rather than
     * returning an edited copy.
     */
    interface Manager {

        boolean addNewBookBean(ArrayList<New_Address_Bean> datas, int corpID, int bookid, int dirID);

        boolean addNewPersonBean(ArrayList<New_Address_Bean> datas, int pid);

        boolean upDataPersonBean(ArrayList<New_Address_Bean> datas, int pid);

        boolean deletePersonBean(ArrayList<New_Address_Bean> datas, int pid);

        boolean upDataBookBean(ArrayList<New_Address_Bean> datas, int dirID);

        void deleteBookBean(ArrayList<New_Address_Bean> datas, int corpID, int bookid, int dirID);

        ArrayList<New_Address_Bean> clickDepartmentItemDown(New_Address_Bean data);

        ArrayList<New_Address_Bean> clickDepartmentItemUp(ArrayList<New_Address_Bean> datas, New_Address_Bean data, int position);
    }

    interface View {
        void hideProgress();

        void showProgress();

        void setAddressListData(ArrayList<New_Address_Bean> data);

        void openActivity(Class<?> cls, Bundle bundle);

        void openActivity(Class<?> cls);

        void registerReceiver(IntentFilter myIntentFilter, BroadcastReceiver receiver);

        void unregisterReceiver(BroadcastReceiver receiver);
    }

    interface Presenter {

        //设置通讯录数据
        void setAddressListData();

        //点击通讯录
        void onClickAddressListItem(New_Address_Bean data, int position);

        //点击拨号盘
        void onClickBoHaoPan();

        //点击会议
        void onClickHuiYI();

        //   点击侯医生
        void onClickHouYiSheng();

        //点击短信
        void onClickMessage();

        void destroyRes();

        /**
         * Binds the view to the presenter; the fragment calls this from onCreateView after its
         * child views exist.
         */
        void start(View view);

        void registerReceiver();
    }
}
