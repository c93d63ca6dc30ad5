/*
 * Shows order KPI options as rows with a checkbox and keeps one chosen OrderKpi in select, which
 * getSelect exposes. Checking a row stores its item and refreshes the list, so every row rebinds
 * and only the row whose getKpi equals the chosen one stays checked.
 */
package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixrera.mtsm.bean.OrderKpi;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.List;

public class OrderPingjiaAdapter extends MyBaseAdapter {
    private OrderKpi select;

    public OrderPingjiaAdapter(List list) {
        super(list);
    }

    @Override
    public View getconvertView(int position, View convertView, ViewGroup parent) {
        final OrderKpi data = (OrderKpi) list.get(position);
        KpiRowHolder holder;

        if (convertView == null) {
            holder = new KpiRowHolder();
            convertView = UIUtils.inflateView(R.layout.adapter_order_pingjia);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (KpiRowHolder) convertView.getTag();
        }
        holder.content.setText(data.getKpiName());
        // a recycled row still has the listener of the KPI it showed before
        holder.checkbox.setOnCheckedChangeListener(null);
        // Unchecked first so a recycled row is checked only when its own item is the selected one.
        holder.checkbox.setChecked(false);

        if (select != null && data.getKpi() == select.getKpi()) {
            holder.checkbox.setChecked(true);
        }

        // The listener is set after setChecked above, so the state restored during binding reaches
        // no listener.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking does not clear select, so after the refresh the tapped row shows
                // checked again; the choice can only move to another row.
                if (isChecked) {
                    select = data;
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Returns null until a row has been checked.
     */
    public OrderKpi getSelect() {
        return select;
    }

    class KpiRowHolder {
        TextView content;
        public CheckBox checkbox;
    }
}
