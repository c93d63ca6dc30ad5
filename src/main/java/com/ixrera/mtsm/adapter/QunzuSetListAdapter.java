/*
 * Shows group names with a delete icon on each row and reports delete taps, by row position, to an
 * optional listener. The list must hold AD_GROUP objects. The adapter itself removes nothing, so
 * the list changes only through whoever handles the callback.
 */
package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.List;

public class QunzuSetListAdapter extends MyBaseAdapter {

    public QunzuSetListAdapter(List data) {
        super(data);
    }

    @Override
    public View getconvertView(final int position, View convertView,
                               final ViewGroup parent) {

        final SetListHolder holder;

        if (convertView == null) {
            convertView = UIUtils.inflateView(R.layout.adapter_qunzusetlist);
            holder = new SetListHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (SetListHolder) convertView.getTag();
        }
        // The listener is reattached on every bind. A recycled delete icon therefore reports the
        // position of the row it now shows, not the row it was first created for.
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (deletegroupListener != null) {
                    deletegroupListener.deletegroup(position);
                }
            }
        });
        // The cast requires every list entry to be an AD_GROUP.
        AD_GROUP g = (AD_GROUP) list.get(position);
        holder.title.setText(g.getgName());


        return convertView;
    }

    class SetListHolder {
        TextView title;
        ImageView delete;
    }

    /**
     * Set through setDeletegroupListener and read at tap time, so a listener set after binding
     * still receives taps.
     */
    private DeletegroupListener deletegroupListener;

    public interface DeletegroupListener {
        public void deletegroup(int position);
    }

    public void setDeletegroupListener(
            DeletegroupListener deletegroupListener) {
        this.deletegroupListener = deletegroupListener;
    }

}
