/*
 * Keeps the ad list for the editor screen. start loads it on a new thread through the manager and
 * passes it to the view on the UI thread. Picked pictures and videos are appended as local
 * entries, and the view then scrolls to the bottom. Deleting takes two steps: deleteOneAd stores
 * the position and asks the view to confirm, then onMakeSureReturn removes that stored position.
 * start must run first, because it creates the list and sets the view.
 */
package com.ixrera.mtsm.mvp.adeditor;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;

public class AdEditorPresenter implements AdEditorContract.Presenter {

    private AdEditorManager adEditorManager;
    private AdEditorContract.View v;
    private ArrayList<AdBean> list;
    /**
     * Holds the position between the delete request and its confirmation. Only the latest request
     * is kept.
     */
    private int bufferDeletePosition;

    @Override
    public void start(final AdEditorContract.View v) {
        adEditorManager = new AdEditorManager();
        list = new ArrayList<>();
        this.v = v;
        v.showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                adEditorManager.getAdDatas(list);
                UIUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reminder is hidden only when the load produced at least one ad.
                        if (list.size() > 0) {
                            AdEditorPresenter.this.v.hideFriendlyReminder();
                        }
                        // The view receives this same list object, and later adds and removes
                        // change it in place.
                        AdEditorPresenter.this.v.setAdDatas(list);
                        AdEditorPresenter.this.v.gotoListViewBottom();
                        AdEditorPresenter.this.v.hideProgress();
                    }
                });
            }
        }).start();
    }

    @Override
    public void clickDispose(int clickPosition) {

    }

    @Override
    public void finishActivity() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void disposeClickItem(int pos) {

    }

    @Override
    public void onMakeSureReturn(int alreatType) {
        switch (alreatType) {
            case AdEditorContract.DELETE_ONE_ITEM:
                // Removes by index. A stored position that is no longer inside the list throws
                // IndexOutOfBoundsException.
                list.remove(bufferDeletePosition);
                v.setAdDatas(list);
                break;
        }
    }

    @Override
    public void destoryRes() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        // Only the back button and the add button are handled. Clicks on other ids are ignored.
        switch (v.getId()) {
            case R.id.back_button:
                this.v.closeActivity();
                break;
            case R.id.add_image_or_video:
                this.v.openAddAdDialog();
                break;
        }
    }

    @Override
    public void deleteOneAd(int position) {
        bufferDeletePosition = position;
        v.alertMakeSure("确定删除该广告吗？", AdEditorContract.DELETE_ONE_ITEM);
    }

    @Override
    public void addVideo(Intent data) {
        Uri uri = data.getData();
        ContentResolver cr = UIUtils.getContext().getContentResolver();
        // Column 1 of the first row is read as the video path; an empty result is ignored and a
        // null cursor throws.
        Cursor cursor = cr.query(uri, null, null, null, null);
        String v_path;
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            v_path = cursor.getString(1);
        } finally {
            cursor.close();
        }
        // A video entry keeps only its path, and no bitmap is decoded for it.
        AdBean adBean = new AdBean();
        adBean.path = v_path;
        adBean.type = AdBean.VIDEO;
        adBean.isLocalData = true;
        list.add(adBean);
        v.setAdDatas(list);
        v.gotoListViewBottom();
    }

    @Override
    public void addPicture(String path) {
        // decodeFile returns null for a file it cannot decode, and then nothing is added. An image
        // entry keeps the bitmap and leaves path null.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (null != bitmap) {
            AdBean adBean = new AdBean();
            adBean.bitmap = bitmap;
            adBean.type = AdBean.IMAGE;
            adBean.isLocalData = true;
            list.add(adBean);
            v.setAdDatas(list);
            v.gotoListViewBottom();
        }
    }
}
