/*
 * Lists groups by name with their photos. The constructor starts a background thread that calls
 * UIUtils.getGroupPhoto once for every group. Until that pass finishes, every row shows the empty
 * group photo. Afterwards loadPhoto is true, and the thread posts notifyDataSetChanged to the UI
 * thread so rows are rebound with real photos. If the list is empty at construction, the flag is
 * never set and only empty photos appear.
 */
package com.ixrera.mtsm.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.List;

public class QunzulistADapter extends MyBaseAdapter {

    /**
     * Set once by the preload thread and read by getconvertView on the UI thread.
     */
    private boolean loadPhoto = false;

    /**
     * loadP is an instance field initializer, so it is already assigned when this constructor body
     * starts the thread.
     */
    public QunzulistADapter(List data) {
        super(data);
        new Thread(loadP).start();
    }

    @Override
    public View getconvertView(int position, View convertView,
                               ViewGroup parent) {

        GroupListHolder holder;

        if (convertView == null) {
            convertView = UIUtils.inflateView(R.layout.adapter_qunzulist);
            holder = new GroupListHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.photo = (ImageView) convertView.findViewById(R.id.photo);
            convertView.setTag(holder);
        } else {
            holder = (GroupListHolder) convertView.getTag();
        }

        AD_GROUP g = (AD_GROUP) list.get(position);
        holder.title.setText(g.getgName());
        // After the preload, each bind fetches the group's photo again. If that call throws, the
        // empty photo is shown instead.
        if (loadPhoto) {
            try {
                holder.photo.setImageBitmap(UIUtils.getGroupPhoto(g.getGid()));
            } catch (Exception e) {
                holder.photo.setImageBitmap(UIUtils.getEmptyGroupPhoto());
            }
        } else {
            holder.photo.setImageBitmap(UIUtils.getEmptyGroupPhoto());
        }
        return convertView;
    }

    class GroupListHolder {
        TextView title;
        ImageView photo;
    }

    private List<Bitmap> bitmaps = null;

    // Preloads all group photos in the background, then refreshes the list
    private Runnable loadP = new Runnable() {

        @Override
        public void run() {

            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    AD_GROUP g = (AD_GROUP) list.get(i);
                    // A failure for one group is swallowed so the remaining groups still get
                    // loaded.
                    try {
                        UIUtils.getGroupPhoto(g.getGid());
                    } catch (Exception e) {

                    }
                }
                // The flag is set only after the loop, so rows switch to real photos once every
                // group has been tried.
                loadPhoto = true;
                // notifyDataSetChanged has to run on the UI thread, so it is posted there from
                // this worker thread.
                UIUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        QunzulistADapter.this.notifyDataSetChanged();
                    }
                });
            }
        };
    };
}
