/*
 * Builds settings menu rows as lists of maps keyed "name" and "icon"; the role-aware list also
 * carries an "itemType" code from SettingContract. getManageServiceByType puts a list together
 * from three builders: an admin-only block, a block per recognised service module, and a fixed
 * tail. Each call creates new maps, so callers can keep or change the result. The presenter later
 * reads "itemType" to route clicks, and the fragment reads "name" and "icon" to draw each row.
 */
package com.ixrera.mtsm.mvp.setting;

import com.ixrera.mtsm.litebean.ServiceModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SeetingManager implements SettingContract.Manager {

    @Override
    public ArrayList<HashMap<String, String>> getCorpServiceDatas() {
        ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("name", "企业大数据");
        hashMap.put("icon", "shujutongji");
        datas.add(hashMap);
        HashMap<String, String> hashMap1 = new HashMap<String, String>();
        hashMap1.put("name", "服务系统");
        hashMap1.put("icon", "fuwuxitong");
        datas.add(hashMap1);

        HashMap<String, String> hashMap2 = new HashMap<String, String>();
        hashMap2.put("name", "工作项目");
        hashMap2.put("icon", "gonguoxiangmu");
        datas.add(hashMap2);
        HashMap<String, String> hashMap3 = new HashMap<String, String>();
        hashMap3.put("name", "个人设置");
        hashMap3.put("icon", "gerenshezhi");
        datas.add(hashMap3);
        HashMap<String, String> hashMap4 = new HashMap<String, String>();
        hashMap4.put("name", "版本");
        hashMap4.put("icon", "version_new");
        datas.add(hashMap4);
        HashMap<String, String> hashMap5 = new HashMap<String, String>();
        hashMap5.put("name", "退出");
        hashMap5.put("icon", "tuichu_new");
        datas.add(hashMap5);
        return datas;
    }

    @Override
    public ArrayList<HashMap<String, String>> getManageServiceDatas() {
        ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> hashMap1 = new HashMap<String, String>();
        hashMap1.put("name", "服务数据");
        hashMap1.put("icon", "fenxiang_7517");
        datas.add(hashMap1);
        HashMap<String, String> hashMap2 = new HashMap<String, String>();
        hashMap2.put("name", "公众号管理");
        hashMap2.put("icon", "kefangguanli");
        datas.add(hashMap2);
        HashMap<String, String> hashMap3 = new HashMap<String, String>();
        hashMap3.put("name", "通信管理");
        hashMap3.put("icon", "tongxinguanli");
        datas.add(hashMap3);
        HashMap<String, String> hashMap4 = new HashMap<String, String>();
        hashMap4.put("name", "企业信息");
        hashMap4.put("icon", "qiyexinxi_7517");
        datas.add(hashMap4);
        HashMap<String, String> hashMap5 = new HashMap<String, String>();
        hashMap5.put("name", "个人信息");
        hashMap5.put("icon", "gerenxinxi_7517");
        datas.add(hashMap5);
        HashMap<String, String> hashMap6 = new HashMap<String, String>();
        hashMap6.put("name", "外设管理");
        hashMap6.put("icon", "waisheguanli");
        datas.add(hashMap6);

        HashMap<String, String> hashMap7 = new HashMap<String, String>();
        hashMap7.put("name", "退出");
        hashMap7.put("icon", "tuichu_7517");
        datas.add(hashMap7);

        return datas;
    }

    @Override
    public ArrayList<HashMap<String, Object>> getManageServiceByType(boolean admin, List<ServiceModule> typeList) {
        ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
        if (admin)
            datas.addAll(getAboveDefultItemDatas());
        for (int i = 0; i < typeList.size(); i++) {
            ServiceModule serviceModule = typeList.get(i);
            // Only service type 3 adds rows; every other type is skipped.
            switch (serviceModule.getServiceType()) {
                case 3://主宿服务
                    datas.addAll(getZhusuServices(admin));
                    break;
                default:
                    break;
            }
        }

        // The tail is added last in every case, so the TUICHU row always ends the list.
        datas.addAll(getDefultItemDatas());

        return datas;
    }

    /**
     * Four rows tagged FUWUSHUJU, GONGZHONGHAOGUANLI, TONGXINGUANLI and QIYEXINXI; the presenter
     * opens a web page for each of these codes.
     */
    private ArrayList<HashMap<String, Object>> getAboveDefultItemDatas(){
        ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
        hashMap1.put("name", "服务数据");
        hashMap1.put("icon", "fenxiang_7517");
        hashMap1.put("itemType", SettingContract.FUWUSHUJU);
        datas.add(hashMap1);
        HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
        hashMap2.put("name", "公众号管理");
        hashMap2.put("icon", "kefangguanli");
        hashMap2.put("itemType", SettingContract.GONGZHONGHAOGUANLI);
        datas.add(hashMap2);
        HashMap<String, Object> hashMap3 = new HashMap<String, Object>();
        hashMap3.put("name", "通信管理");
        hashMap3.put("icon", "tongxinguanli");
        hashMap3.put("itemType", SettingContract.TONGXINGUANLI);
        datas.add(hashMap3);
        HashMap<String, Object> hashMap4 = new HashMap<String, Object>();
        hashMap4.put("name", "企业信息");
        hashMap4.put("icon", "qiyexinxi_7517");
        hashMap4.put("itemType", SettingContract.QIYEXINXI);
        datas.add(hashMap4);
        return datas;
    }
    /**
     * One row tagged WAISHEGUANLI, added once per matching module.
     */
    private ArrayList<HashMap<String, Object>> getZhusuServices(boolean admin) {
        ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> hashMap4 = new HashMap<String, Object>();
        hashMap4.put("name", "外设管理");
        hashMap4.put("icon", "waisheguanli");
        hashMap4.put("itemType", SettingContract.WAISHEGUANLI);
        datas.add(hashMap4);

        return datas;
    }

    /**
     * Rows every user gets, tagged GERENXINXI, BOOKMARKS and TUICHU, in that order.
     */
    private ArrayList<HashMap<String, Object>> getDefultItemDatas(){
        ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> hashMap5 = new HashMap<String, Object>();
        hashMap5.put("name", "个人信息");
        hashMap5.put("icon", "gerenxinxi_7517");
        hashMap5.put("itemType", SettingContract.GERENXINXI);
        datas.add(hashMap5);

        HashMap<String, Object> bookmarks = new HashMap<String, Object>();
        bookmarks.put("name", "个人收藏");
        bookmarks.put("icon", "bookmarks");
        bookmarks.put("itemType", SettingContract.BOOKMARKS);
        datas.add(bookmarks);

        HashMap<String, Object> hashMap7 = new HashMap<String, Object>();
        hashMap7.put("name", "退出");
        hashMap7.put("icon", "tuichu_7517");
        hashMap7.put("itemType", SettingContract.TUICHU);
        datas.add(hashMap7);
        return datas;
    }
}
