/*
 * Shows a list of Orders as chat-style rows. Each row has a photo, title, shortened update time,
 * optional state, order number and unread badge. The corp id is read once from the application's
 * preference helper at construction. Together with the pid passed in, it selects the same photo
 * for every row. setData only swaps the backing list and does not notify, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.ixrera.mtsm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrera.mtsm.litebean.Orders;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class PersonListAdapter extends android.widget.BaseAdapter {

    /**
     * Holder for the row currently being bound. It is reassigned on every getView call, so it only
     * reflects the most recent row.
     */
    ChatItemHolder holder;

    private List<Orders> list;
    private Context context;
    private String corpId;
    private String pid;

    /**
     * The list is kept by reference and must be non-null, because getCount calls size on it.
     */
    public PersonListAdapter(Context context, List<Orders> list, String pid) {
        this.list = list;
        this.context = context;
        corpId = MtsmApplication.getInstance().getSpUtil().getCorpId();
        this.pid = pid;
    }

    public void setData(List<Orders> list2) {
        this.list = list2;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Orders orders = list.get(position);
        holder = null;


        // Inflates sl_liaotian with the parent for layout params but without attaching it. Each
        // child view is cached in a ChatItemHolder tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ChatItemHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.sl_liaotian, parent, false);
            holder.pic = (ImageView) convertView.findViewById(R.id.i1);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.lastmsg = (TextView) convertView.findViewById(R.id.lastmsg);
            holder.unreadcount = (TextView) convertView.findViewById(R.id.unreadcount_tv);
            holder.unreadcount_ll = (LinearLayout) convertView.findViewById(R.id.unreadcount_ll);
            holder.huihua_item = (RelativeLayout) convertView.findViewById(R.id.huihua_item);
            holder.estimate = (RatingBar) convertView.findViewById(R.id.estimate);
            holder.creater = (TextView) convertView.findViewById(R.id.creater);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            convertView.setTag(holder);
        } else {
            holder = (ChatItemHolder) convertView.getTag();
        }
        // The creator text is hidden on every row.
        holder.creater.setVisibility(View.GONE);


        // The photo depends only on the adapter-wide corpId and pid, not on the order.
        UIUtils.showCorpPhoto(corpId, pid, holder.pic);
        // Every row shows the same fixed rating of 3.5.
        holder.estimate.setRating(3.5f);
        holder.name.setText(orders.getTitle());

        String gqtime = orders.getUpDataTime();
        // Drops the last two characters of the update time before display. The string must be
        // non-null and at least two characters long, or substring throws.
        gqtime = gqtime.substring(0, gqtime.length() - 2);
        holder.time.setText(gqtime);
        // The state label is made visible only when the order has a state.
        if (orders.getState() != null) {
        holder.state.setVisibility(View.VISIBLE);
            holder.state.setText(orders.getState());
        }
        // Prefixes the order number with a label meaning "order number:".
        holder.lastmsg.setText("订单号：" + orders.getOrderNO());


        // A count of zero hides both the badge container and its text. Any other count shows it;
        // for example, 5 is shown as "5".
        if (orders.getNewCount() == 0) {
            holder.unreadcount_ll.setVisibility(View.GONE);
            holder.unreadcount.setVisibility(View.GONE);
        } else {
            holder.unreadcount_ll.setVisibility(View.VISIBLE);
            holder.unreadcount.setVisibility(View.VISIBLE);
            int unreadcount = orders.getNewCount();
            holder.unreadcount.setText(String.valueOf(unreadcount));

        }

        return convertView;
    }

    class ChatItemHolder {
        ImageView pic;
        TextView name;
        TextView time;
        TextView lastmsg;
        RelativeLayout huihua_item;
        TextView unreadcount;
        LinearLayout unreadcount_ll;
        TextView creater;
        RatingBar estimate;
        public TextView state;
    }
}
