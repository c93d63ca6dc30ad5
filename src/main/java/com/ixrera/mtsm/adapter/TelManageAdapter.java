/*
 * Binds HashMap rows to two layouts chosen by each map's "type" entry. A type of 0 gives a blank
 * spacer row; any other value gives a content row with optional left text, right text and an
 * indicator image, which type -1 hides. Each view is tagged with its type under R.id.item_type, so
 * a recycled view is inflated again when it belongs to the other layout. Errors while binding a
 * content row are logged rather than thrown.
 */
package com.ixrera.mtsm.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.HashMap;
import java.util.List;

public class TelManageAdapter extends MyBaseAdapter<HashMap<String, Object>> {


    public TelManageAdapter(List<HashMap<String, Object>> list) {
        super(list);
    }

    @Override
    public int getItemViewType(int position) {
        // A map without "type" counts as 1, a content row with the indicator shown; for example, a
        // map holding only "right_text" gives 1.
        return getItem(position).get("type") == null ? 1 : (Integer) getItem(position).get("type");
    }

    @Override
    public View getconvertView(final int position, View convertView, ViewGroup parent) {

        View result = null;

        switch (getItemViewType(position)) {
            case 0:
                result = getBlankItem(convertView, getItemViewType(position));
                break;
            default:
                result = getContentItem(convertView, getItemViewType(position), getItem(position));
                break;
        }

        return result;
    }

    private View getBlankItem(View convertView, int itemViewType) {

        // A recycled view is reused only when its stored type equals the requested one; otherwise
        // the spacer layout is inflated fresh.
        if (convertView == null || itemViewType != (Integer) convertView.getTag(R.id.item_type)) {
            convertView = UIUtils.inflateView(R.layout.listview_blank_item);
        }
        // Tagging the type here lets getContentItem see a 0 and refuse to reuse this spacer as a
        // content row.
        convertView.setTag(R.id.item_type, itemViewType);
        return convertView;
    }

    private View getContentItem(View convertView, final int type , final HashMap<String, Object> data) {

        try {
            ContentHolder holder;
            //先判断TAG是否是当前类型的TAG
            if (convertView == null || ((Integer) convertView.getTag(R.id.item_type)) == 0) {
                convertView = UIUtils.inflateView(R.layout.adapter_telmanage_content);
                holder = new ContentHolder();
                holder.left_content = convertView.findViewById(R.id.left_content);
                holder.left_text = (TextView) convertView.findViewById(R.id.left_text);
                holder.right_text = (TextView) convertView.findViewById(R.id.right_text);
                holder.indicate_image = (ImageView) convertView.findViewById(R.id.indicate_image);
                convertView.setTag(holder);
            } else {
                holder = (ContentHolder) convertView.getTag();
            }

            // The type is stored on every bind so that the next reuse check reads the current
            // layout type.
            convertView.setTag(R.id.item_type, type);

            // For example, type -1 hides the indicator, while types 1 or 2 show it.
            if (-1 == type) {
                holder.indicate_image.setVisibility(View.GONE);
            } else {
                holder.indicate_image.setVisibility(View.VISIBLE);
            }

            // An empty left_text hides the whole left block. Because the value is read through
            // toString, a map without "left_text" throws here, and the catch below handles it.
            if (StringUtils.isEmpty(data.get("left_text").toString())) {
                holder.left_content.setVisibility(View.GONE);
            } else {
                holder.left_content.setVisibility(View.VISIBLE);
                if (data.get("left_text") != null) {
                    holder.left_text.setText(data.get("left_text").toString());
                }
            }
            if (data.get("right_text") != null) {
                holder.right_text.setText(data.get("right_text").toString());
            }
        } catch (Exception e) {
            // The view is still returned, carrying whatever was bound before the exception.
            Log.w("mtsmtag", e.toString());
        }
        return convertView;
    }

    class ContentHolder {
        View left_content;
        TextView left_text;
        TextView right_text;
        ImageView indicate_image;
    }
}
