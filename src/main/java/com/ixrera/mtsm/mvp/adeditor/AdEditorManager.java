/*
 * Fills the given list by appending five IMAGE entries that share one remote path, and always
 * returns true.
 */
package com.ixrera.mtsm.mvp.adeditor;

import java.util.ArrayList;

public class AdEditorManager implements AdEditorContract.Manager {

    @Override
    public boolean getAdDatas(ArrayList<AdBean> ad) {
        for (int i = 0; i < 5; i++) {
            AdBean adBean = new AdBean();
            adBean.type = AdBean.IMAGE;
            adBean.path = "http://img4.imgtn.bdimg.com/it/u=227953490,3054069314&fm=27&gp=0.jpg";
            ad.add(adBean);
        }
        return true;
    }
}
