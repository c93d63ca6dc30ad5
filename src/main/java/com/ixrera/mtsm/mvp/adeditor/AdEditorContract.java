/*
 * Declares the ad editor's MVP contract. The presenter drives the View's dialogs, list and
 * scrolling, the Manager fills an ad list, and the Presenter also takes item and view clicks.
 * DELETE_ONE_ITEM is the alert type passed to alertMakeSure and returned through onMakeSureReturn
 * to confirm a deletion.
 */
package com.ixrera.mtsm.mvp.adeditor;

import android.content.Intent;
import android.widget.AdapterView;

import com.ixrera.mtsm.mvp.BaseContract;

import java.util.ArrayList;

public interface AdEditorContract {

    int DELETE_ONE_ITEM = 0;

    interface View extends BaseContract {
        void openAddAdDialog();

        void alertMakeSure(String message, int alertType);

        void setAdDatas(ArrayList<AdBean> ad);

        void gotoListViewBottom();

        void mStartActivityForResult(Intent intent, int requestCode);

        void hideFriendlyReminder();
    }

    interface Manager {

        /**
         * Appends ads to the given list rather than returning a new one. The result reports
         * whether loading succeeded.
         */
        boolean getAdDatas(ArrayList<AdBean> ad);
    }

    interface Presenter extends AdapterView.OnItemClickListener, android.view.View.OnClickListener {
        void clickDispose(int clickPosition);

        void onMakeSureReturn(int alreatType);

        void addPicture(String path);

        void addVideo(Intent data);

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void deleteOneAd(int bufferDeletePosition);

        void disposeClickItem(int pos);

        void finishActivity();

        void destoryRes();

        void start(View v);
    }
}
