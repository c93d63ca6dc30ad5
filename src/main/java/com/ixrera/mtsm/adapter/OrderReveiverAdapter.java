/*
 * Lists Person receivers in the contact row layout, showing name, phone number and a corp photo
 * loaded by corp id and person id. The grade label and call icon of that layout are hidden on
 * every bind.
 */
package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.List;

public class OrderReveiverAdapter extends MyBaseAdapter {
    public OrderReveiverAdapter(List list) {
        super(list);
    }

    @Override
    public View getconvertView(int position, View convertView, ViewGroup parent) {
        ReceiverRowHolder holder;
        if (convertView == null) {
            convertView = UIUtils.inflateView(R.layout.sl_tongxunlukf);
            holder = new ReceiverRowHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tx2);
            holder.number = (TextView) convertView.findViewById(R.id.tx3);
            holder.headImageView = (ImageView) convertView.findViewById(R.id.tx1);
            holder.call = (ImageView) convertView.findViewById(R.id.call);
            holder.txVipGrade=(TextView) convertView.findViewById(R.id.txVipGrade);
            convertView.setTag(holder);
        } else {
            holder = (ReceiverRowHolder) convertView.getTag();
        }
        holder.txVipGrade.setVisibility(View.GONE);
        holder.call.setVisibility(View.GONE);
        // Items come from a raw list and are cast to Person, so any other element type throws a
        // ClassCastException here.
        Person person = (Person) list.get(position);
        holder.name.setText(person.getName());
        holder.number.setText(person.getPhonenum());
        // Both ids are turned into strings for showCorpPhoto, e.g. corp 12 and person 7 pass "12"
        // and "7".
        UIUtils.showCorpPhoto(String.valueOf(person.getCorpid()), String.valueOf(person.getPid()), holder.headImageView);
        return convertView;
    }

    /**
     * Views of one receiver row, kept in its tag for reuse.
     */
    class ReceiverRowHolder {
        public ImageView call;
        ImageView headImageView;
        TextView name;
        TextView number;
        public TextView txVipGrade;
    }
}
