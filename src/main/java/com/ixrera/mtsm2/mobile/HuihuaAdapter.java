package com.ixrera.mtsm2.mobile;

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

import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * List adapter for sessions: each row shows an icon chosen by type, name, time, last message,
 * creator and unread count.
 */
public class HuihuaAdapter extends BaseAdapter {
	private ArrayList<HuiHua> list = new ArrayList<HuiHua>();
	private Context context;
	/**
	 * The current item is kept in a field and overwritten on every getView, so it only holds the
	 * row being bound.
	 */
	HuiHua mHuiHua = new HuiHua();

	public HuihuaAdapter(Context c) {
		context = c;
	}

	public HuihuaAdapter(Context c, ArrayList<HuiHua> list) {
		context = c;
		this.list = list;
	}

	/**
	 * The given items are copied into the adapter's own list; the caller still has to call
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<HuiHua> l) {
		list.clear();
		for (int i = 0; i < l.size(); i++) {
			list.add(l.get(i));
		}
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mHuiHua = list.get(position);
		HuihuaViewHolder h = null;
		if (convertView == null) {
			h = new HuihuaViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.sl_liaotian, parent, false);
			h.pic = (ImageView) convertView.findViewById(R.id.i1);
			h.name = (TextView) convertView.findViewById(R.id.name);
			h.time = (TextView) convertView.findViewById(R.id.time);
			h.lastmsg = (TextView) convertView.findViewById(R.id.lastmsg);
			h.unreadcount = (TextView) convertView.findViewById(R.id.unreadcount_tv);
			h.unreadcount_ll = (LinearLayout) convertView.findViewById(R.id.unreadcount_ll);
			h.huihua_item = (RelativeLayout) convertView.findViewById(R.id.huihua_item);
			h.creater = (TextView) convertView.findViewById(R.id.creater);
			h.estimate = (RatingBar) convertView.findViewById(R.id.estimate);
			convertView.setTag(h);
		} else {
			h = (HuihuaViewHolder) convertView.getTag();
		}

		// Types 0 to 7 and 10 use fixed drawables, type 8 always uses the corporate photo, and
		// type 9 and all other types choose a photo by tid.
		if (mHuiHua.getTtype() == 0) {
			h.pic.setImageResource(R.drawable.ccnumber);
		}else if (mHuiHua.getTtype() == 3) {
			h.pic.setImageResource(R.drawable.huiyi);
		}else if (mHuiHua.getTtype() == 4) {
			h.pic.setImageResource(R.drawable.houyisheng);
		}else if (mHuiHua.getTtype() == 5) {
			h.pic.setImageResource(R.drawable.houyisheng);
		}else if (mHuiHua.getTtype() == 6) {
			h.pic.setImageResource(R.drawable.voicemail);
		}else if (mHuiHua.getTtype() == 7) {
			h.pic.setImageResource(R.drawable.ccnumber);
		} else if (mHuiHua.getTtype() == 8) {
			UIUtils.showCorpPhoto(MtsmApplication.getSharePreferenceUtil().getCorpId(), mHuiHua.getTid(), h.pic);
		} else if(mHuiHua.getTtype() == 9) {
			// A tid above consumer_id_increment marks a customer, whose photo id is tid minus that
			// increment; for example, with an increment of 1000, tid 1005 loads customer photo 5.
			// tid must parse as an int, or a NumberFormatException is thrown.
			if (Integer.parseInt(mHuiHua.getTid()) > UIUtils
					.getInteger(R.integer.consumer_id_increment)) {
				UIUtils.showCustomerPhoto(
						String.valueOf((Integer.parseInt(mHuiHua.getTid()) - UIUtils
								.getInteger(R.integer.consumer_id_increment))),
						h.pic);
			}else {
				UIUtils.showCorpPhoto(MtsmApplication.getSharePreferenceUtil().getCorpId(), mHuiHua.getTid(), h.pic);
			}
		} else if(mHuiHua.getTtype() ==10){
			h.pic.setImageResource(R.drawable.newaccount);
		}else {
			if (Integer.parseInt(mHuiHua.getTid()) > UIUtils
					.getInteger(R.integer.consumer_id_increment)) {
				UIUtils.showCustomerPhoto(
						String.valueOf((Integer.parseInt(mHuiHua.getTid()) - UIUtils
								.getInteger(R.integer.consumer_id_increment))),
						h.pic);
			} else {
				UIUtils.showCorpPhoto(MtsmApplication.getSharePreferenceUtil().getCorpId(), mHuiHua.getTid(), h.pic);
			}
		}
		if (mHuiHua.getCreater() != null) {
			h.creater.setText("(" + mHuiHua.getCreater() + "创建)");
		} else {
			// The view is hidden here but never made visible again for a row that has a creater,
			// so a recycled view can stay hidden.
			h.creater.setVisibility(View.GONE);
		}
		// Null fields leave the old text in place, so a recycled view can show values from an
		// earlier row.
		if (mHuiHua.getName1() != null) {
			h.name.setText(mHuiHua.getName1());
		}
		if (mHuiHua.getLastTime() != null) {
			h.time.setText(mHuiHua.getLastTime());
		}
		if (mHuiHua.getLastContent() != null) {
			h.lastmsg.setText(mHuiHua.getLastContent());
		}

		// The badge is reset for every row and shown only when the count is non-empty and not "0".
		h.unreadcount_ll.setVisibility(View.GONE);
		if (mHuiHua.getMsgNum() != null && !mHuiHua.getMsgNum().isEmpty()
				&& !mHuiHua.getMsgNum().equals("0")) {
			h.unreadcount_ll.setVisibility(View.VISIBLE);
			h.unreadcount.setText(mHuiHua.getMsgNum());
		}
		return convertView;
	}

	class HuihuaViewHolder {
		ImageView pic;// 图片
		RatingBar estimate;

		TextView name, time, lastmsg, unreadcount, creater;

		LinearLayout unreadcount_ll;

		RelativeLayout huihua_item;
	}

}
