/*
 * Drives the settings screen: builds the menu rows for the current company and role, turns row
 * clicks into screen navigation, and runs the logout sequence after the user confirms. start must
 * be called first, since it stores the view, creates the manager and reads the admin flag that
 * setSeetingListData needs. Clicks arrive as positions, are mapped back to row maps through the
 * view, and are routed on each row's "itemType". Exit goes through a confirmation dialog whose
 * answer comes back via onMakeSureReturn, which does the teardown on a worker thread and closes
 * the app on the main thread.
 */
package com.ixrera.mtsm.mvp.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixrera.mtsm.activity.oa.BookMarksActivity;
import com.ixrera.mtsm.litebean.ServiceModule;
import com.ixrera.mtsm.mvp.peripheral.manage.PeripheralManageActivity;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.service.ServiceUtil;
import com.ixrera.mtsm2.mobile.setting.SelfContactInfoUI2;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.yiqiao.app.R;

import java.util.HashMap;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.Receiver;
import org.obvelia.mtsm.ui.RegisterService;

public class SeetingPresenter implements SettingContract.Presenter {

    /**
     * Set in start; the other methods assume it is non-null.
     */
    private SettingContract.View v;
    private SettingContract.Manager manager;

    /**
     * Read once from shared preferences in start, so a change to the stored flag shows only after
     * start runs again.
     */
    private boolean admin;
    private boolean manageApp;
    private final int CROP_APP = 0;
    private final int MANAGE_APP = 1;
    private final int EXIT_APP = 2;
    private final String SHARE = "6";
    private final String CORP_SETTING = "8";
    private final String MANAGE_CUSTOMER = "9";
    private final String YIQIAO_CLOUD = "10";
    private final String MAIN_CORP = "12";

    @Override
    public void start(SettingContract.View v) {
        this.v = v;
        manager = new SeetingManager();
        manageApp = MtsmApplication.getSharePreferenceUtil().getManageApp();
        admin = MtsmApplication.getSharePreferenceUtil().getADMIN();

        // Runs last, after v, manager and admin are set, since it uses all three.
        setSeetingListData();
    }


    @Override
    public void setSeetingListData() {
        // Only modules stored for the current company id count; their service types decide which
        // extra rows appear.
        List<ServiceModule> serviceModules = LiteOrmDBUtil.getQueryByWhere(ServiceModule.class, "corpID", new Object[]{MtsmApplication.getSharePreferenceUtil().getCorpId()});
        v.setSeetingListData(manager.getManageServiceByType(admin,serviceModules), SettingContract.FUWUSHUJU);
    }

    @Override
    public void clickSeetingItem(int position, int type) {
        // The row comes from the view's own list, so the click maps to what is on screen.
        HashMap<String, Object> map = (HashMap<String, Object>) v.getItemData(position);
        disposeItemClickByItemType(map);
    }

    @Override
    public void onMakeSureReturn(int alreatType) {
        switch (alreatType) {
            // The progress dialog stays up while the teardown runs on a worker thread; it is
            // hidden only from the finally block.
            case EXIT_APP:
                v.showProgress();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The steps run one after another; if one throws, the rest of the try
                        // block is skipped but the finally block still runs.
                        try {
                            MtsmApplication.getInstance().closeOtherPush();
                            MtsmApplication.getInstance().setLogined(false);
                            BroadcastManager.exit();
                            BroadcastManager.cancelNewOrderNotifi();
                            // Without an engine (the SIP login failed) the other steps still run.
                            if (Receiver.mObveliaEngine != null) Receiver.mObveliaEngine.expire();
                            Receiver.reRegister(0);
                            Receiver.halt();
                            Receiver.mObveliaEngine = null;
                            UIUtils.getContext().stopService(new Intent(UIUtils.getContext(), RegisterService.class));
                            ServiceUtil.cancelTimerService(UIUtils.getContext());
                            new DataFromSoap().setAndroidEx("", 0);

                        } finally {
                            // Preferences are cleared whether or not the teardown succeeded. The
                            // dialog and activity work is posted to the main thread because
                            // Android views must be touched there.
                            MtsmApplication.getInstance().getSpUtil().clear();
                            UIUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    v.hideProgress();
                                    MtsmApplication.getInstance().finishActivity();
                                }
                            });

                        }
                    }
                }).start();

                break;

            default:
                break;
        }
    }


    private void disposeItemClickByItemType(HashMap<String, Object> map){
        if (map == null)
            return;
        // Each row must hold an Integer under "itemType", and every row from
        // getManageServiceByType does; a null map was already ignored above.
        int itemType = (Integer) map.get("itemType");
        switch (itemType) {
            case SettingContract.FUWUSHUJU:
                // The four web entries share one pattern: the base URL string resource plus a
                // suffix, a fixed title and showTitle true, opened in WebViewUI.
                Bundle bundle = new Bundle();
                bundle.putString("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url)).append(UIUtils.getString(R.string.fuwushuju)).toString());
                bundle.putString("title", "服务数据");
                bundle.putBoolean("showTitle", true);
                v.openActivity(WebViewUI.class, bundle);
                break;
            case SettingContract.GONGZHONGHAOGUANLI:
                Bundle bundles = new Bundle();
                // The suffix here is a literal rather than a string resource, as it is for
                // QIYEXINXI below.
                bundles.putString("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url)).append("12").toString());
                bundles.putString("title", "公众号管理");
                bundles.putBoolean("showTitle", true);
                v.openActivity(WebViewUI.class, bundles);
                break;
            case SettingContract.TONGXINGUANLI:
                Bundle be = new Bundle();
                be.putString("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url)).append(UIUtils.getString(R.string.tongxinguanli)).toString());
                be.putString("title", "通信管理");
                be.putBoolean("showTitle", true);
                v.openActivity(WebViewUI.class, be);
                break;
            case SettingContract.QIYEXINXI:
                Bundle bundl = new Bundle();
                bundl.putString("url", new StringBuffer(UIUtils.getString(R.string.wechat_manage_url)).append("8").toString());
                bundl.putString("title", "企业信息");
                bundl.putBoolean("showTitle", true);
                v.openActivity(WebViewUI.class, bundl);
                break;

            case SettingContract.GERENXINXI:
                v.openActivity(SelfContactInfoUI2.class);
                break;
            case SettingContract.BOOKMARKS:
                // A failure to start this activity is logged and dropped instead of leaving the
                // click handler.
                try {
                    v.openActivity(BookMarksActivity.class);
                } catch (Exception e) {
                    Log.e("BookMarksActivity", e.toString());
                }
                break;
            case SettingContract.WAISHEGUANLI:
                v.openActivity(PeripheralManageActivity.class);
                break;
            case SettingContract.TUICHU:
                // Only asks for confirmation; logout happens in onMakeSureReturn when the positive
                // button is pressed.
                v.alertMakeSure("确定退出吗？", EXIT_APP);
                break;
            // Codes with no case here, VERSION included, do nothing.
            default:
                break;
        }
    }
}
