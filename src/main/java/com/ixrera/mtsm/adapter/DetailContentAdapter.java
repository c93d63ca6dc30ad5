/*
 * Renders a contact's detail list from string maps, picking each row's layout from its "item_type"
 * value. A type 0 row at position 1 shows the person's photo and name, plus a chat button that
 * forwards to the registered OnClickChat. Other type 0 rows show a title and content pair, color
 * phone numbers, and may attach a dial button. Type 1 rows show a blank spacer. Both types inflate
 * a new view on every call and never reuse convertView, so per-row visibility and listener changes
 * cannot carry over to another row.
 */
package com.ixrera.mtsm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.contact.ContactUtil;
import com.yiqiao.app.R;

import java.util.HashMap;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 联系人详情adapter
 */
public class DetailContentAdapter extends MyBaseAdapter<HashMap<String, String>>{

	/**
	 * Passed to Tools.call when a dial button is tapped.
	 */
	Context context;
	/**
	 * Supplies the header photo, the userid that decides whether chat is offered, and the bookid
	 * that decides whether email rows get a dial button.
	 */
	private Person person;
	/**
	 * Stays null until setOnClickChatListtener is called, and the click handler checks it at tap
	 * time, so registering it late still works.
	 */
	private OnClickChat listener;

	public DetailContentAdapter(Context context, List<HashMap<String, String>> content_type,Person person) {
		super(content_type);
		this.context = context;
		this.person = person;
	}

	@Override
	public int getItemViewType(int position) {
		// A missing or empty "item_type" means 0, and any other value is parsed as an int, so a
		// non-numeric value throws NumberFormatException. For example, "1" selects the spacer row.
		return StringUtils.isEmpty(getItem(position).get("item_type")) ? 0 : Integer.parseInt(getItem(position).get("item_type"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		HashMap<String, String> hashMap = null;
		switch (type) {
		case 0:
			hashMap = getItem(position);
			// The header is tied to position 1. A type 0 row at position 0 takes the generic
			// title/content branch.
			if (position == 1) {// 第一个显示的头像+姓名
				convertView = UIUtils
						.inflateView(R.layout.new_detailecontent_firstshow);
				TextView new_detailcontent_fitstshow_name = (TextView) convertView
						.findViewById(R.id.new_detailcontent_fitstshow_name);
				ImageView new_detailcontent_goto_chat=(ImageView) convertView.findViewById(R.id.new_detailcontent_goto_chat);
				ImageView new_detailcontent_fitstshow_photo = (ImageView) convertView
						.findViewById(R.id.new_detailcontent_fitstshow_photo);

				String name = hashMap.get("content");
				new_detailcontent_fitstshow_name.setText(name);
			
				// Chat is offered only for a positive userid, so a userid of 0 hides the button.
				if(person.getUserid()>0){
					new_detailcontent_goto_chat.setVisibility(View.VISIBLE);
					new_detailcontent_goto_chat.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if(listener!=null){
								listener.clickChat();
							}
						}
					});
				}else {
					new_detailcontent_goto_chat.setVisibility(View.GONE);
				}
				
				UIUtils.showPersonPhoto(person, new_detailcontent_fitstshow_photo);
			} else {// 其他显示的内容
				convertView = UIUtils
						.inflateView(R.layout.new_detailecontent_othershow);
				TextView new_detailecontent_othershow_title = (TextView) convertView
						.findViewById(R.id.new_detailecontent_othershow_title);
				TextView new_detailecontent_othershow_content = (TextView) convertView
						.findViewById(R.id.new_detailecontent_othershow_content);
				ImageView new_detailecontent_othershow_call = (ImageView) convertView
						.findViewById(R.id.new_detailecontent_othershow_call);
				
				String shouldHideItemTitle = hashMap.get("shouldHideItemTitle");
				// Only the exact string "true" hides the title, and any other value leaves it
				// shown.
				if(shouldHideItemTitle!=null&&"true".equals(shouldHideItemTitle)){
					convertView.findViewById(R.id.item_title).setVisibility(View.GONE);
				}
				
				String name = hashMap.get("name");
				final String content = hashMap.get("content");
				String showContent=content;
				String btnType = hashMap.get("btnType");
				String infoId=hashMap.get("infoId");
				// Blank or whitespace-only content is displayed as "无". The dial button still
				// receives the raw content.
				if(content==null || content.trim().equals("")){
					showContent="无";
				}else{
					convertView.setVisibility(View.VISIBLE);
				}
				new_detailecontent_othershow_title.setText(name);
				new_detailecontent_othershow_content.setText(showContent);
				// A btnType of "1" marks the content as a phone number, which gets its color from
				// the checks below. Every other row uses the first color.
				if ("1".equals(btnType)) {
					String tel = content;
					// If Tools.convertDhcnv returns the number unchanged, ContactUtil.isCorpPhone
					// checked against the stored corp id chooses between two colors. If it changes
					// the number, the first color is used.
					if (tel.equals(Tools.convertDhcnv(content))) {
						if(ContactUtil.isCorpPhone(MtsmApplication
								.getSharePreferenceUtil().getCorpId(),
								tel)){
							new_detailecontent_othershow_content.setTextColor(0xff808080);
						}else {
							new_detailecontent_othershow_content.setTextColor(0xffff7f50);
						}
					} else {
						tel = Tools.convertDhcnv(content);
						new_detailecontent_othershow_content.setTextColor(0xff808080);
					}
				}else {
					new_detailecontent_othershow_content.setTextColor(0xff808080);
				}
				//"infoId":"-6" 电话 
				//infoId":"-3" 邮箱

				if("1".equals(btnType) || "-6".equals(infoId) || ("-3".equals(infoId) && -6 != person.getBookid())){
					// The dial button appears for btnType "1", for infoId "-6", or for infoId "-3"
					// unless the person's bookid is -6. For example, an email row of a person with
					// bookid -6 keeps it hidden.
					new_detailecontent_othershow_call.setVisibility(View.VISIBLE);
					
					new_detailecontent_othershow_call.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {//直接拨打电话
							// Dials the original content string captured above, not the text that
							// was displayed.
							Tools.call(context, content);
							
						}
					});
				}else {
					new_detailecontent_othershow_call.setVisibility(View.GONE);
				}
			}
			break;
		case 1:
			convertView = UIUtils.inflateView(R.layout.listview_blank_item);
			break;
		}
		// For any view type other than 0 or 1, the incoming convertView is returned unchanged and
		// may be null.
		return convertView;
	}
	
	/**
	 * Replaces any earlier listener, so only one receives chat taps.
	 */
	public void setOnClickChatListtener(OnClickChat listener){
		this.listener=listener;
	}
	
	public interface OnClickChat {
		public void clickChat();
	}

	/**
	 * Satisfies the base class contract, but rows are built in getView, not here.
	 */
	@Override
	public View getconvertView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
