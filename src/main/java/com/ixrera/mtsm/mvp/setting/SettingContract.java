/*
 * Defines the view, presenter and manager roles of the settings screen, and the integer codes that
 * tag each menu row under the "itemType" key.
 */
package com.ixrera.mtsm.mvp.setting;

import android.os.Bundle;

import com.ixrera.mtsm.litebean.ServiceModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface SettingContract {

    interface View {

        /**
         * The view stores itemtype and hands it back to clickSeetingItem as its type argument.
         */
        void setSeetingListData(ArrayList<HashMap<String, Object>> data, int itemtype);

        void openActivity(Class<?> cls, Bundle extras);

        void openActivity(Class<?> cls);

        void showProgress();

        void hideProgress();

        void alertMakeSure(String title, int alatType);

        HashMap<String, Object> getItemData(int position);
    }

    interface Presenter {
        void start(View view);

        void setSeetingListData();

        void clickSeetingItem(int position, int type);

        void onMakeSureReturn(int alreatType);
    }

    interface Manager {
        ArrayList<HashMap<String, String>> getCorpServiceDatas();

        ArrayList<HashMap<String, String>> getManageServiceDatas();

        ArrayList<HashMap<String, Object>> getManageServiceByType(boolean admin, List<ServiceModule> typeList);
    }

    /**
     * Row codes stored under "itemType" by the manager and matched in the presenter's click
     * switch; each value must stay unique, since the switch tells rows apart only by it.
     */
    public static final int FUWUSHUJU = 1;
    public static final int GONGZHONGHAOGUANLI = 2;
    public static final int TONGXINGUANLI = 3;
    public static final int QIYEXINXI = 4;
    public static final int GERENXINXI = 5;
    public static final int BOOKMARKS = 6;
    public static final int WAISHEGUANLI = 7;
    public static final int VERSION = 8;
    public static final int TUICHU = 9;
}
