/*
 * Drives the address list screen. It builds the list on a background thread and passes it to the
 * view on the UI thread. Clicking a department row expands or collapses it, and clicking a person
 * row opens a detail screen chosen by book id. A refresh broadcast patches the list in place.
 * Every list change runs on the one single-thread executor, so loading, expanding and refreshing
 * happen one at a time in the order they were submitted. start must run before anything else
 * because it creates the manager, the executor and the receiver.
 */
package com.ixrera.mtsm.mvp.addresslist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ixrera.mts.mobile.app.AutoCallAddActivity;
import com.ixrera.mtsm.activity.address.QunzuDetailActivity;
import com.ixrera.mtsm.activity.detail.DetailsActivity;
import com.ixrera.mtsm.activity.mangehotel.HotelActivity;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.utils.AddressUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.meeting.MeetingChatUI2;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.obvelia.mtsm.ui.DialPanelActivity;
import org.obvelia.mtsm.ui.MtsmApplication;

public class AddressListPresenter implements AddressListContract.Presenter {

    AddressListContract.View view;
    AddressListContract.Manager manager;
    /**
     * Because there is one worker thread, a click submitted while the first load is pending runs
     * after it and sees the loaded list.
     */
    private ExecutorService singleThreadExecutor;
    private BroadcastReceiver receiver;
    /**
     * These match the show_type values switched on in onClickAddressListItem. PERSON is also the
     * default address_type when a broadcast has none.
     */
    private final int DEPARTMENT = 0;
    private final int PERSON = 1;
    /**
     * Starts empty and is replaced by the initFirstShow result. After that it is changed in place
     * by expand, collapse and refresh work.
     */
    private ArrayList<New_Address_Bean> addressListData = new ArrayList<>();

    @Override
    public void start(AddressListContract.View view) {
        manager = new AddressListManager();
        this.view = view;
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        setAddressListData();
        registerReceiver();
    }

    @Override
    public void setAddressListData() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // This replaces the field reference, so later in-place edits and refresh tasks
                // work on the newly loaded list.
                addressListData = AddressUtils.instance.initFirstShow();
                UIUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setAddressListData(addressListData);
                    }
                });
            }
        };
        singleThreadExecutor.submit(runnable);
    }

    @Override
    public void onClickAddressListItem(final New_Address_Bean data, final int position) {
        // A show_type other than DEPARTMENT or PERSON does nothing.
        switch (data.getShow_type()) {
            case DEPARTMENT:
                view.showProgress();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // An expanded row collapses by removing the rows the manager returns. A
                        // collapsed row expands by inserting the manager's rows right after it.
                        // For example, clicking the row at index 3 inserts its rows starting at
                        // index 4. So position must be the row's index in addressListData.
                        if (data.isDown()) {
                            ArrayList<New_Address_Bean> deleteData = manager.clickDepartmentItemUp(addressListData, data, position);
                            addressListData.removeAll(deleteData);
                        } else {
                            ArrayList<New_Address_Bean> clickDepartmentItemDown = manager.clickDepartmentItemDown(data);
                            addressListData.addAll(position + 1, clickDepartmentItemDown);
                        }
                        // The flag is flipped after the list changes, so the next click on the
                        // same row takes the other branch.
                        data.setDown(!data.isDown());
                        UIUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //刷新适配器
                                view.setAddressListData(addressListData);
                                //隐藏进度条
                                view.hideProgress();
                            }
                        });
                    }
                };
                singleThreadExecutor.submit(runnable);
                break;
            case PERSON:
                // Book id -1 opens the group detail when parent_id is -10 and the person detail
                // otherwise. -3 opens the hotel screen. -2, 1 and 2 do nothing. Any other id opens
                // the person detail.
                switch (data.getBookid()) {
                    case -1:
                        if (-10 == data.getParent_id()) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("id", data.getA_id());
                            view.openActivity(QunzuDetailActivity.class, bundle);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("personId", data.getA_id() + "");
                            bundle.putString("bookid", data.getBookid() + "");
                            view.openActivity(DetailsActivity.class, bundle);
                        }
                        break;
                    case -2:
                        break;
                    case -3:
                        Bundle bundle = new Bundle();
                        bundle.putString("personId", data.getA_id() + "");
                        bundle.putString("bookid", data.getBookid() + "");
                        view.openActivity(HotelActivity.class, bundle);
                        break;
                    case 1:
                    case 2:
                        break;
                    default:
                        // This reuses the bundle variable declared under case -3, since a variable
                        // declared in a switch block stays in scope for the later cases.
                        bundle = new Bundle();
                        bundle.putString("personId", data.getA_id() + "");
                        bundle.putString("bookid", data.getBookid() + "");
                        view.openActivity(DetailsActivity.class, bundle);
                        break;
                }
                break;
        }
    }

    @Override
    public void onClickHuiYI() {
        // The meeting screen opens only when the corp id check passes and the meeting flag is on.
        // Otherwise a toast explains which check failed.
        if (!isOpenMtsFunction()) {
            UIUtils.makeToakt(UIUtils.getString(R.string.not_open_mtsm));
        } else if (!MtsmApplication.getSharePreferenceUtil().getMEETING_ON_OFF()) {
            UIUtils.makeToakt(UIUtils.getString(R.string.no_role));
        } else {
            // The meeting screen without a "tid" opens in new-meeting mode (members, then start).
            view.openActivity(MeetingChatUI2.class);
        }
    }

    @Override
    public void onClickBoHaoPan() {
        view.openActivity(DialPanelActivity.class);
    }

    @Override
    public void onClickHouYiSheng() {
        if (!isOpenMtsFunction()) {
            UIUtils.makeToakt(UIUtils.getString(R.string.not_open_mtsm));
        } else if (!MtsmApplication.getSharePreferenceUtil().getBROADCAST_ON_OFF()) {
            UIUtils.makeToakt(UIUtils.getString(R.string.no_role));
        } else {
            view.openActivity(AutoCallAddActivity.class);
        }
    }

    @Override
    public void onClickMessage() {
        Bundle bundle = new Bundle();
        // The page address is the string resource with "6" appended.
        bundle.putString("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url) + "6").toString());
        bundle.putString("title", "消息");
        bundle.putBoolean("showTitle", true);
        view.openActivity(WebViewUI.class, bundle);
    }

    /**
     * 判断微信企业号企业id是否有待遇
     */
    private boolean isOpenMtsFunction() {
        // Returns true only for a non-empty id other than "0". For example, "" and "0" give false
        // and "1234" gives true.
        String mtsCorpId = MtsmApplication.getSharePreferenceUtil().getMtsCorpId();
        if (!mtsCorpId.isEmpty()) {
            return !mtsCorpId.equals("0");
        }
        return false;
    }

    /**
     * 注册广播ERP刷新的通告
     */
    @Override
    public void registerReceiver() {
        // start runs on every onCreateView, so the receiver of the previous view is released first.
        if (receiver != null) {
            view.unregisterReceiver(receiver);
        }
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("EGT_CONTENT_REFRESH_DATA");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("EGT_CONTENT_REFRESH_DATA")) {
                    // A missing address_type counts as 1, so a bare refresh broadcast runs the
                    // person refresh. Type 0 runs the full refresh, and any other value is
                    // ignored.
                    int address_type = intent.getIntExtra("address_type", PERSON);
                    ArrayList<CharSequence> data = intent.getCharSequenceArrayListExtra("data");
                    switch (address_type) {
                        case 0:
                            //所有通讯录数据刷新提示
                            refreshAllBookData(data);
                            break;
                        case 1://个人通讯录数据更新提示
                            refreshNewPerson(data);
                            break;
                    }
                }
            }
        };
        // The view owns the registration; destroyRes unregisters it through the view.
        view.registerReceiver(myIntentFilter, receiver);
    }

    /**
     * 刷新个人通讯录数据
     */
    private void refreshNewPerson(final ArrayList<CharSequence> data) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                /**
                 * 更新->新增->删除
                 */
                if (addressListData == null || addressListData.size() == 0) {
                    return;
                }
                for (int i = 0; i < data.size(); i++) {
                    // An id is deleted only when it neither updated an existing row nor added a
                    // new one. A non-numeric entry throws here, which ends the task before the
                    // view is refreshed.
                    int pid = Integer.parseInt((data.get(i)).toString());
                    boolean isUpDataPersonBean = manager.upDataPersonBean(addressListData, pid);//更新已有的个人数据
                    boolean isAddNewPersonBean = false;
                    if (!isUpDataPersonBean) {
                        isAddNewPersonBean = manager.addNewPersonBean(addressListData, pid);//新增个人数据
                    }
                    if (!isUpDataPersonBean && !isAddNewPersonBean) {
                        manager.deletePersonBean(addressListData, pid);//删除已经不存在的个人数据
                    }
                }
                UIUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setAddressListData(addressListData);
                    }
                });
            }
        };
        singleThreadExecutor.submit(runnable);
    }

    private void refreshAllBookData(final ArrayList<CharSequence> data) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                /**
                 * 更新->新增->删除
                 */
                if (addressListData == null || addressListData.size() == 0) {
                    return;
                }
                for (int i = 0; i < data.size(); i++) {
                    int dirid = Integer.parseInt((data.get(i)).toString());
                    // The corp id is read from preferences and parsed again for each directory id.
                    int corpId = Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId());
                    boolean isUpDataBookBean = manager.upDataBookBean(addressListData, dirid);
                    boolean isAddNewPersonBean = false;
                    if (!isUpDataBookBean) {
                        // All four book ids (0, -1, -3, -4) are tried, because each call is a
                        // separate statement and none is skipped. The directory counts as added if
                        // any call returns true.
                        boolean result_0 = manager.addNewBookBean(addressListData, corpId, 0, dirid);
                        boolean result_1 = manager.addNewBookBean(addressListData, corpId, -1, dirid);
                        boolean result_3 = manager.addNewBookBean(addressListData, corpId, -3, dirid);
                        boolean result_4 = manager.addNewBookBean(addressListData, corpId, -4, dirid);
                        if (result_0 || result_1 || result_3 || result_4) {
                            isAddNewPersonBean = true;
                        }
                    }
                    if (!isUpDataBookBean && !isAddNewPersonBean) {
                        // The same four book ids are cleared when neither the update nor any add
                        // matched.
                        manager.deleteBookBean(addressListData, corpId, 0, dirid);
                        manager.deleteBookBean(addressListData, corpId, -1, dirid);
                        manager.deleteBookBean(addressListData, corpId, -3, dirid);
                        manager.deleteBookBean(addressListData, corpId, -4, dirid);
                    }
                }
                UIUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setAddressListData(addressListData);
                    }
                });
            }
        };
        singleThreadExecutor.submit(runnable);
    }

    @Override
    public void destroyRes() {
        if (receiver != null) {
            view.unregisterReceiver(receiver);
            // Clearing the field stops a later registerReceiver from unregistering the same
            // receiver a second time.
            receiver = null;
        }
    }
}
