/*
 * Lists customers from string maps keyed by the constants below, reusing row views through a
 * Holder stored in the view tag. Each row shows a name, a phone number, and a photo looked up by
 * an id derived from the "vipbaln" value. Group 1 rows also show a VIP grade badge. The action
 * icon dials the phone, or for ad type 3 opens ContactInfoUI with a ContactP built from the row.
 * Each key read in getView must be present, and numeric ones must parse, or binding throws.
 */
package com.ixrera.mtsm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.utils.BitmapUtilsHelp;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.ContactInfoUI;
import com.ixrera.mtsm2.mobile.ContactP;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EGTCustomerAdapter extends BaseAdapter {
	private static final String CHILD_TEXT1 = "child_text1";
	private static final String CHILD_TEXT2 = "child_text2";
	private static final String AD_TYPE = "adtype";
	private static final String GROUP_TYPE = "grouptype";
	private static final String VIP_BLAN = "vipbaln";
	private static final String AD_PID = "adpid";
	private static final String VIP_GRADE = "vipgrade";

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	List<Map<String, String>> childData = new ArrayList<Map<String, String>>();
	Context context;
	private BitmapUtils bitmapUtils;

	public EGTCustomerAdapter(Context context,
			List<Map<String, String>> subData) {
		this.childData = subData;
		this.context = context;
		bitmapUtils = BitmapUtilsHelp.getBitmapUtils(context);
		
		initImageLoader();
		
	}

	/**
	 * Gets the shared ImageLoader and options that show unknowface while loading, for empty URIs
	 * and on failure, caching both in memory and on disc.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.unknowface)
			.showImageForEmptyUri(R.drawable.unknowface) 
			.showImageOnFail(R.drawable.unknowface)
			.cacheInMemory(true)
			.cacheOnDisc(true).build();
		
	}

	@Override
	public int getCount() {
		return childData.size();
	}

	@Override
	public Object getItem(int position) {
		return childData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder h;
		// A new row is inflated only when no recycled view is offered. The Holder kept in the tag
		// lets recycled rows skip findViewById.
		if (convertView == null) {
			h = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sl_tongxunlukf, null);

			h.txname = (TextView) convertView.findViewById(R.id.tx2);
			h.txtvipgrade = (TextView) convertView.findViewById(R.id.txVipGrade);
			h.phone = (TextView) convertView.findViewById(R.id.tx3);
			h.callimage = (ImageView) convertView.findViewById(R.id.call);
			h.headImageView = (ImageView) convertView.findViewById(R.id.tx1);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}

		// Calling toString on a missing key throws NullPointerException, so every row needs
		// CHILD_TEXT1.
		final String name = childData.get(position).get(CHILD_TEXT1).toString();
		final int nadTpe = Integer.parseInt(childData.get(position)
				.get(AD_TYPE).toString());
		int nGroupID = Integer.parseInt(childData.get(position).get(GROUP_TYPE)
				.toString());

		final String spid = childData.get(position).get(AD_PID).toString();

		h.txname.setText(name);
		
		final String strphone = childData.get(position).get(CHILD_TEXT2)
				.toString();
		h.phone.setText(childData.get(position).get(CHILD_TEXT2).toString());

		// The photo id is the "vipbaln" value minus the consumer_id_increment resource. For
		// example, 1005 with an increment of 1000 gives "5".
		String pid = childData.get(position).get(VIP_BLAN).toString();// 头像按减去客户id增量后的id查询
		String pid2 = String.valueOf((Integer.parseInt(pid) - UIUtils.getInteger(R.integer.consumer_id_increment)));
		String s = "http://files.example:10080/mtsservice/downLoadAction!downLoadHeadimg.action?userId="+ pid2;
		UIUtils.showCustomerPhoto(pid2, h.headImageView);

		// Views are recycled, so badge visibility is set again on every bind and not inherited
		// from the previous row.
		h.txtvipgrade.setVisibility(View.VISIBLE);
		if (nGroupID == 1) {
			final int nVipGrade = Integer.parseInt(childData.get(position)
					.get(VIP_GRADE).toString());

			h.txtvipgrade.setVisibility(View.VISIBLE);

			// Grades 3, 2 and 1 map to 金, 银 and 普. Any other grade shows 关 with the same color as
			// grade 1.
			if (nVipGrade == 3) {
				h.txtvipgrade.setText("金");
				h.txtvipgrade.setBackgroundColor(Color.parseColor("#E6AC41"));
			} else if (nVipGrade == 2) {
				h.txtvipgrade.setText("银");
				h.txtvipgrade.setBackgroundColor(Color.parseColor("#B4B8BB"));
			} else if (nVipGrade == 1) {
				h.txtvipgrade.setText("普");
				h.txtvipgrade.setBackgroundColor(Color.parseColor("#FF6D4C"));
			} else {
				h.txtvipgrade.setText("关");
				h.txtvipgrade.setBackgroundColor(Color
						.parseColor("#FF6D4C"));
			}


			// In group 1 the action icon appears only when a phone number exists.
			if (strphone.isEmpty())
				h.callimage.setVisibility(View.GONE);
			else
				h.callimage.setVisibility(View.VISIBLE);
		}

		else {
			h.txtvipgrade.setVisibility(View.GONE);
			h.callimage.setVisibility(View.VISIBLE);
			// Outside group 1, ad type 3 rows get the more icon, and all other rows get the phone
			// icon.
			if (nadTpe == 3)
				h.callimage.setImageResource(R.drawable.actionbar_more_icon);
			else
				h.callimage.setImageResource(R.drawable.phone_call);
		}

		// A new listener is set on every bind so the captured name, pid and phone belong to the
		// current row, not a recycled one.
		h.callimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (nadTpe == 3) {
					ContactP cp = new ContactP();
					cp.setType(3);
					cp.setPid(spid);
					cp.setName(name);
					Intent intent = new Intent(context,ContactInfoUI.class);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("cp", cp);
					context.startActivity(intent);
				} else {
					Tools.call(context, strphone);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows can be rebound without lookups.
	 */
	class Holder {
		ImageView headImageView;
		TextView txname;
		TextView txtvipgrade;
		TextView phone;
		ImageView callimage;

	}

}
