/*
 * Binds each InfoItem to a phone row. The row's call icon dials the number, and its video and chat
 * icons appear only for dntype 4. Dntype 0, 1 and 32 dial through the system ACTION_CALL intent;
 * any other value places the call through the Receiver engine.
 */
package com.ixrera.mts.mobile.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yiqiao.app.R;

import java.util.ArrayList;

import org.obvelia.mtsm.ui.Receiver;

public class InfoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater; 
	private ArrayList<InfoItem> items;
	/**
	 * Holder of the row being bound; it is reassigned on every getView call, so it only ever
	 * refers to the current row.
	 */
	private ViewHolder holder = null;
	
	public InfoAdapter(Activity activity,ArrayList<InfoItem> datas){
		this.context = activity;   
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
		// A non-null list is kept by reference, so the caller can refill it and call
		// notifyDataSetChanged to update the rows.
		if(datas == null)
			items = new ArrayList<InfoItem>();
		else 
			items = datas;
	}
	
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The position doubles as the id, so ids do not stay with an item across reloads.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.contact_info_phone_item, null);
			
			holder = new ViewHolder();
			
			holder.phone_tv = (TextView)convertView.findViewById(R.id.contact_info_phone_item_phone_tv);
			holder.video_iv = (ImageView)convertView.findViewById(R.id.contact_info_phone_item_video_iv);
			holder.chat_iv = (ImageView)convertView.findViewById(R.id.contact_info_phone_item_chat_iv);
			holder.call_iv = (ImageView)convertView.findViewById(R.id.contact_info_phone_item_call_iv);
			
			// The tag stores the holder so that a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		final InfoItem item = items.get(position);
		
		holder.phone_tv.setText(items.get(position).getPhone());
		
		if(item.getDntype() == 4){
			// a recycled row may have hidden these icons
			holder.video_iv.setVisibility(View.VISIBLE);
			holder.chat_iv.setVisibility(View.VISIBLE);
			holder.chat_iv.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
				}
			});
		}else{
			holder.video_iv.setVisibility(View.GONE);
			holder.chat_iv.setVisibility(View.GONE);
		}
		
		// The listener is rebound on every bind because a recycled row would otherwise still dial
		// the number it showed before; item is captured as final for this.
		holder.call_iv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				if(item.getDntype() == 0 || item.getDntype() == 1 || item.getDntype() == 32){
					//直接拨打电话
					Intent myIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+item.getPhone()));
					context.startActivity(myIntent);
				}else{
					// The call window acts (speaker, keypad) only for a VoIP call and opens with
					// lastcnumber, so both are set before the engine dials.
					Receiver.curcall_type = Receiver.CALL_VOIP;
					Receiver.lastcnumber = item.getPhone();
					Receiver.engine(context).call(item.getPhone(), false, "Yiqiao");
				}
				
				
			}
		});
		
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView phone_tv;
		ImageView video_iv;
		ImageView chat_iv;
		ImageView call_iv;
	}

}
