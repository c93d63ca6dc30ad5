package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.HuiHua;
import com.yiqiao.app.R;

import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class NewHuiHuaAdapter extends MyBaseAdapter<HuiHua> {
    public NewHuiHuaAdapter(List<HuiHua> list) {
        super(list);
    }

    @Override
    public View getconvertView(int position, View view, ViewGroup parent) {
        H h;
        HuiHua mHuiHua = list.get(position);
        if (view == null) {
            h = new H();

            view = UIUtils.inflateView(R.layout.sl_liaotian);
            h.pic = (ImageView) view.findViewById(R.id.i1);
            h.name = (TextView) view.findViewById(R.id.name);
            h.time = (TextView) view.findViewById(R.id.time);
            h.lastmsg = (TextView) view.findViewById(R.id.lastmsg);
            h.unreadcount = (TextView) view.findViewById(R.id.unreadcount_tv);
            h.unreadcount_ll=(LinearLayout) view.findViewById(R.id.unreadcount_ll);
            h.huihua_item=(RelativeLayout) view.findViewById(R.id.huihua_item);
            h.creater = (TextView) view.findViewById(R.id.creater);
            view.setTag(h);
        }
        else
        {
            h= (H) view.getTag();
        }
        switch (mHuiHua.getTtype()) {
            case 11:
                h.pic.setImageResource(R.drawable.msg_friendask);
                break;
            case 10:
                h.pic.setImageResource(R.drawable.newaccount);
                break;
            case 0:
                h.pic.setImageResource(R.drawable.ccnumber);
                break;
            case 8:
                //顾客电话
                UIUtils.showCorpPhoto(MtsmApplication.getSharePreferenceUtil().getCorpId(), mHuiHua.getTid(),h.pic);
                break;
            case 7:
                h.pic.setImageResource(R.drawable.ccnumber);
                break;
            case 3:
                h.pic.setImageResource(R.drawable.huiyi);
                break;
            case 6:
                h.pic.setImageResource(R.drawable.voicemail);
                break;
            case 5:
                h.pic.setImageResource(R.drawable.houyisheng);
                break;
            case 2:
                //讨论组
                UIUtils.showCorpPhoto(MtsmApplication.getSharePreferenceUtil().getCorpId(),mHuiHua.getTid(),h.pic);
                break;
            case 1:
                //点对点
                UIUtils.showCorpPhoto(MtsmApplication.getSharePreferenceUtil().getCorpId(), mHuiHua.getTid(),h.pic);
                break;
            case 4:
                h.pic.setImageResource(R.drawable.houyisheng);
                break;
            case 9:

                try {
                    if(Integer.parseInt(mHuiHua.getTid())>UIUtils.getInteger(R.integer.consumer_id_increment)) {
                        //客户通讯录
                        UIUtils.showCustomerPhoto(String.valueOf(Integer.parseInt(mHuiHua.getTid())-UIUtils.getInteger(R.integer.consumer_id_increment)) ,h.pic);
                    }
                    else
                    {
                        UIUtils.showCorpPhoto(MtsmApplication.getSharePreferenceUtil().getCorpId(), mHuiHua.getTid(),h.pic);
                    }
                } catch (Exception e) {
                    h.pic.setImageResource(R.drawable.unknowface);
                }

                break;
            default:
                h.pic.setImageResource(R.drawable.unknowface);
                break;
        }


        if (mHuiHua.getCreater()!=null) {
            h.creater.setText("("+mHuiHua.getCreater()+"创建)");
        }else {
            h.creater.setVisibility(View.GONE);
        }


        if (mHuiHua.getName1()!=null&&!mHuiHua.getName1().isEmpty()) {
            h.name.setText(mHuiHua.getName1());
        }else {
            switch (mHuiHua.getTtype()) {
                case 11:
                    h.name.setText("友商消息");
                    break;
                case 9:
                    h.name.setText("客户订单");
                    break;
                default:
                    h.name.setText("未知");
                    break;
            }

        }

        if(mHuiHua.getLastTime()!=null&&!mHuiHua.getLastTime().isEmpty()) {
            try {
                String upDataTime=mHuiHua.getLastTime();
                upDataTime=upDataTime.substring(0,upDataTime.lastIndexOf(":")+3);
                h.time.setText(upDataTime);
            } catch (Exception e) {
                h.time.setText("未知");
            }
        }else {
            h.time.setText("未知");
        }
        h.lastmsg.setText(mHuiHua.getLastContent());

        h.unreadcount_ll.setVisibility(View.GONE);
        if (mHuiHua.getMsgNum()!=null&&!mHuiHua.getMsgNum().isEmpty()) {
            if (mHuiHua.getMsgNum().equals("0")) {
                h.unreadcount_ll.setVisibility(View.GONE);
            }
            else {
                h.unreadcount_ll.setVisibility(View.VISIBLE);
                h.unreadcount.setText(mHuiHua.getMsgNum());
            }
        }
        else {
            h.unreadcount_ll.setVisibility(View.GONE);
        }
        return view;

    }

    class H {
        ImageView pic;
        TextView name, time, creater,lastmsg, unreadcount;
        LinearLayout unreadcount_ll;
        RelativeLayout huihua_item;
        RatingBar estimate;
    }
}
