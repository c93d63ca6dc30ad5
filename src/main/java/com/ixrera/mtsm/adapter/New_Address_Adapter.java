/*
 * Builds the rows of a two-level address book list from New_Address_Bean items: show type 0 gives
 * a group row with an expand arrow and, for admins on level-1 groups, a control icon, while show
 * type 1 gives a contact row with phone, membership grade, chat button and photo. Tapping the
 * control icon opens a PopupWindow chosen by the group's bookid, and each entry in it launches a
 * management screen or a WebViewUI page and then dismisses the window. The three PopupWindow
 * fields hold the most recently shown window of each kind so the entry listeners can dismiss it,
 * and the corp window routes its clicks through the adapter's own onClick. Every row is indented
 * by its level.
 */
package com.ixrera.mtsm.adapter;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.activity.address.AddPersonActivity;
import com.ixrera.mtsm.activity.address.BulkLoadPhoneAddress;
import com.ixrera.mtsm.activity.address.QunzunSetActivity;
import com.ixrera.mtsm.activity.detail.DepartmentControl;
import com.ixrera.mtsm.activity.friend.FriendManage;
import com.ixrera.mtsm.activity.oa.UnifiedCorresponded;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.yiqiao.app.R;

import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class New_Address_Adapter extends MyBaseAdapter<New_Address_Bean>
		implements OnClickListener {
	/**
	 * Each field holds the last window created by its show method and is read by that window's
	 * entry listeners; friendPopupWindow is shared by the friend, hotel room and hotel service
	 * popups, so only the latest of those three can be dismissed through it.
	 */
	private PopupWindow customerPopupWindow;
	private PopupWindow corpPopupWindow;
	private PopupWindow friendPopupWindow;

	public New_Address_Adapter(List<New_Address_Bean> list) {
		super(list);
	}

	// 条目层级为1并且登陆的用户为管理员权限时，才显示控制小图标
	@Override
	public View getconvertView(int position, View convertView, ViewGroup parent) {
		final New_Address_Bean data = list.get(position);
		int showType = data.getShow_type();
		// Show type 0 is a group row and 1 a contact row; any other type leaves convertView as it
		// was passed in, and only its padding is set below.
		switch (showType) {
		case 0:
			MemberRowHolder mholder;
			// A fresh group row is inflated unless the recycled view's id equals the layout
			// resource id, in which case the holder stored in its tag is reused.
			if (convertView == null || R.layout.member_listview_first != convertView.getId()) {
				mholder = new MemberRowHolder();
				convertView = UIUtils
						.inflateView(R.layout.member_listview_first);
				mholder.name = (TextView) convertView
						.findViewById(R.id.content_002);
				mholder.control = (RelativeLayout) convertView
						.findViewById(R.id.control);
				mholder.tubiao = (ImageView) convertView
						.findViewById(R.id.tubiao);
				convertView.setTag(mholder);
			} else {
				mholder = (MemberRowHolder) convertView.getTag();
			}
			mholder.name.setText(data.getName());
			// The control icon starts hidden on every bind so a recycled row never keeps it; it is
			// shown only for a level-1 group, an admin user and a bookid other than -2, 1 or 2,
			// e.g. bookid 0 or -1 shows it and bookid 2 does not.
			mholder.control.setVisibility(View.GONE);
			if (1 == data.getLevel()
					&& MtsmApplication.getSharePreferenceUtil().getADMIN()) {
				switch (data.getBookid()) {
				case -2:
					mholder.control.setVisibility(View.GONE);
					break;
				case 1:
					mholder.control.setVisibility(View.GONE);
					break;
				case 2:
					mholder.control.setVisibility(View.GONE);
					break;
				default:
					mholder.control.setVisibility(View.VISIBLE);
					break;
				}
				// 控制小图标点击事件
				mholder.control.setOnClickListener(new OnClickListener() {
					// The listener captures this bind's data; bookids 0, -1, -3, -6 and -4 each
					// open their own popup, and any other bookid opens nothing.
					@Override
					public void onClick(View v) {
						// 根据Bookid显示弹出不同的小窗口
						switch (data.getBookid()) {
						// 显示客户message和control
						case 0:
							showCustomerPopupWindow(v);
							break;
						// 显示企业员工
						case -1:
							showCorpPopupWindow(v);
							break;
						// 显示房间管理
						case -3:
							showHotelRoomPopupWindow(v);
							break;
						// 显示服务管理
						case -6:
							showHotelServicePopupWindow(v);
							break;
						// 显示友商管理
						case -4:
							showFrientPopupWindow(v);
							break;
						default:
							break;
						}
					}
				});
			}
			// isDown picks the arrow drawable, which is set as the background rather than the
			// image.
			if (data.isDown()) {
				mholder.tubiao.setBackgroundResource(R.drawable.txl_groupdonw);
			} else {
				mholder.tubiao.setBackgroundResource(R.drawable.txl_groupup);
			}
			break;
		case 1:
			ContactRowHolder cholder;
			if(convertView == null || R.layout.sl_tongxunlukf != convertView.getId()){
				cholder = new ContactRowHolder();
				convertView = UIUtils.inflateView(R.layout.sl_tongxunlukf);
				cholder.name = (TextView) convertView.findViewById(R.id.tx2);
				cholder.vipLevel=(TextView) convertView.findViewById(R.id.txVipGrade);
				cholder.phoneNum = (TextView) convertView.findViewById(R.id.tx3);
				cholder.photo = (ImageView) convertView.findViewById(R.id.tx1);
				cholder.call = (ImageView) convertView.findViewById(R.id.call);
				cholder.goto_chat = (ImageView) convertView
						.findViewById(R.id.goto_chat);
				convertView.setTag(cholder);
			}else{
				cholder = (ContactRowHolder) convertView.getTag();
			}

			cholder.name.setText(data.getName());
			// A phone value that is null, empty or the literal text "null" counts as missing: the
			// number is blanked and the call icon hidden; otherwise tapping the icon dials through
			// Tools.call with the number read at tap time.
			if (data.getPhoneNum() == null || data.getPhoneNum().isEmpty()||data.getPhoneNum().equals("null")) {
				cholder.phoneNum.setText("");
				cholder.call.setVisibility(View.GONE);
			} else {
				cholder.phoneNum.setText(data.getPhoneNum());
				cholder.call.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tools.call(UIUtils.getContext(), data.getPhoneNum());
					}
				});
			}
			// Grade text appears only on bookid 0 rows: a null or empty grade name shows "(非会员)",
			// and a grade name such as "Gold" shows "(Gold)".
			if(0==data.getBookid()){
				cholder.vipLevel.setVisibility(View.VISIBLE);
				if(data.getGradeName()==null || data.getGradeName().isEmpty()){
					cholder.vipLevel.setText("(非会员)");
				}else{
					cholder.vipLevel.setText("("+data.getGradeName()+")");
				}
				
			}else{
				cholder.vipLevel.setVisibility(View.GONE);
			}
			// Only contacts with a positive user id get the chat button.
			if (data.getUserId() > 0) {
				cholder.goto_chat.setVisibility(View.VISIBLE);
				cholder.goto_chat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The chat screen receives ttype 1 and the a_id as tid, and
						// BroadcastManager.chatUIOpen is given the same pair after the start call.
						Intent goto_chat_intent = new Intent(UIUtils
								.getContext(), UnifiedCorresponded.class);
						// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called
						// from a context that is not an Activity; every launch in this adapter
						// goes through UIUtils.getContext() and sets it.
						goto_chat_intent
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle bundle = new Bundle();
						bundle.putInt("ttype", 1);
						bundle.putString("tid", String.valueOf(data.getA_id()));
						goto_chat_intent.putExtras(bundle);
						UIUtils.getContext().startActivity(goto_chat_intent);
						BroadcastManager.chatUIOpen(1,
								String.valueOf(data.getA_id()));
					}
				});
			} else {
				cholder.goto_chat.setVisibility(View.GONE);
			}
			// The photo source depends on the bookid of the contact.
			switch (data.getBookid()) {
			case -2:
				// Customer ids are reduced by the consumer_id_increment integer resource before
				// the photo lookup; with an increment of 1000, an a_id of 1042 loads photo "42".
				UIUtils.showCustomerPhoto(
						String.valueOf(data.getA_id()
								- UIUtils
										.getInteger(R.integer.consumer_id_increment)),
						cholder.photo);
				break;
			case -1:
				// A parent_id of -10 marks a group entry under bookid -1: its photo comes from
				// getGroupPhoto, and any exception there falls back to the empty group photo.
				if (-10 == data.getParent_id()) {
					try {
						cholder.photo.setImageBitmap(UIUtils.getGroupPhoto(data
								.getA_id() + ""));
					} catch (Exception e) {
						cholder.photo.setImageBitmap(UIUtils
								.getEmptyGroupPhoto());
					}

				} else {
					UIUtils.showAddressPhoto(data, cholder.photo);
				}
				break;
			case 2:
				// Bookid 2 rows get a fixed drawable, set as background, while the other cases set
				// the image itself.
				cholder.photo
						.setBackgroundResource(R.drawable.customservice);
				break;
			default:
				UIUtils.showAddressPhoto(data, cholder.photo);
				break;
			}
			break;
		default:
			break;
		}
		// Indents by 35 pixels for each level below 1: level 1 gives 0 and level 3 gives 70.
		convertView
				.setPadding((data.getLevel() - 1) * 35, 0, 0, 0);
		return convertView;
	}

	// 小图标--客户功能
	private void showCustomerPopupWindow(View view) {
		// Inflates the customer menu, wires its five title entries and the import entry text2,
		// then creates the window and shows it below the tapped icon.
		View contentView = UIUtils.inflateView(R.layout.new_egtcontent_customer_pop);
		TextView customer_New_egtfragment_control_show_title1 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title1);
		TextView customer_New_egtfragment_control_show_title2 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title2);
		TextView customer_New_egtfragment_control_show_title3 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title3);
		TextView customer_New_egtfragment_control_show_title4 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title4);
		TextView customer_New_egtfragment_control_show_title5 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title5);

		TextView text2 = (TextView) contentView
				.findViewById(R.id.text2);
		text2.setText("导入客户");
	    // Each listener dismisses through the customerPopupWindow field, which is assigned at the
	    // end of this method before the window is shown, so a tap finds its window unless a newer
	    // customer popup has since replaced the field.
	    customer_New_egtfragment_control_show_title1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(UIUtils.getContext(),DepartmentControl.class);
				 // The department and add-person screens get bookid 0, the same value that selects
				 // this popup.
				 intent.putExtra("bookid", 0);
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 UIUtils.getContext().startActivity(intent);
				 customerPopupWindow.dismiss();	
			}
		});
		customer_New_egtfragment_control_show_title2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UIUtils.getContext(),AddPersonActivity.class);
				intent.putExtra("bookid", 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UIUtils.getContext().startActivity(intent);
				customerPopupWindow.dismiss();	
			}
		});
		customer_New_egtfragment_control_show_title3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UIUtils.getContext(),WebViewUI.class);
				Bundle bundle = new Bundle();
				// The three web entries build their URL by appending a path string resource to
				// wechat_manage_url, and they ask WebViewUI to show the given title.
				bundle.putString("url", new StringBuffer()
				.append(UIUtils.getString(R.string.wechat_manage_url))
				.append(UIUtils.getString(R.string.huiyuanjibie)).toString());
				bundle.putString("title", "会员级别");
				bundle.putBoolean("showTitle", true);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UIUtils.getContext().startActivity(intent);
				customerPopupWindow.dismiss();	
			}
		});
		customer_New_egtfragment_control_show_title4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UIUtils.getContext(),WebViewUI.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", new StringBuffer()
				.append(UIUtils.getString(R.string.wechat_manage_url))
				.append(UIUtils.getString(R.string.jifenshezhi)).toString());
				bundle.putString("title", "积分设置");
				bundle.putBoolean("showTitle", true);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UIUtils.getContext().startActivity(intent);
				customerPopupWindow.dismiss();	
			}
		});
		customer_New_egtfragment_control_show_title5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UIUtils.getContext(),WebViewUI.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", new StringBuffer()
				.append(UIUtils.getString(R.string.wechat_manage_url))
				.append(UIUtils.getString(R.string.jibieguanli)).toString());
				bundle.putString("title", "级别管理");
				bundle.putBoolean("showTitle", true);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UIUtils.getContext().startActivity(intent);
				customerPopupWindow.dismiss();	
			}
		});
		
		text2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UIUtils.getContext(),BulkLoadPhoneAddress.class);
				intent.putExtra("title", "导入客户");
				// This extra uses the key "bookID", unlike the "bookid" key of the other launches.
				intent.putExtra("bookID", 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UIUtils.getContext().startActivity(intent);
				customerPopupWindow.dismiss();
			}});

		// The fourth argument makes the window focusable, so it takes focus while it is shown.
		customerPopupWindow = new PopupWindow(contentView,
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, true);
		customerPopupWindow.setTouchable(true);
		customerPopupWindow.setBackgroundDrawable(UIUtils.getContext()
				.getResources().getDrawable(R.drawable.content_more));
		// showAsDropDown anchors the window under the tapped control icon.
		customerPopupWindow.showAsDropDown(view);
	}

	// 显示好友Popup窗口
	private void showFrientPopupWindow(View view) {
		// Reuses the single-entry hotel room layout and relabels its one entry; the friend, room
		// and service popups all store their window in friendPopupWindow.
		View contentView = UIUtils
				.inflateView(R.layout.new_egtcontent_hotelroom_popup);
		TextView friend_new_egtfragment_control_show_title1 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title1);
		friend_new_egtfragment_control_show_title1.setText("友商管理");
		friend_new_egtfragment_control_show_title1
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UIUtils.getContext(),
								FriendManage.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						UIUtils.getContext().startActivity(intent);
						friendPopupWindow.dismiss();
					}
				});
		friendPopupWindow = new PopupWindow(contentView,
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, true);
		friendPopupWindow.setTouchable(true);
		friendPopupWindow.setBackgroundDrawable(UIUtils.getContext()
				.getResources().getDrawable(R.drawable.content_more));
		friendPopupWindow.showAsDropDown(view);
	}

	// 显示房间管理Popup窗口
	private void showHotelRoomPopupWindow(View view) {
		View contentView = UIUtils
				.inflateView(R.layout.new_egtcontent_hotelroom_popup);
		TextView friend_new_egtfragment_control_show_title1 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title1);
		friend_new_egtfragment_control_show_title1.setText("客房管理");
		friend_new_egtfragment_control_show_title1
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Room management opens a WebViewUI page at wechat_manage_url followed by
						// the kefangguanli path string.
						Intent intent = new Intent(UIUtils.getContext(),
								WebViewUI.class);
						Bundle bundle = new Bundle();
						bundle.putString(
								"url",
								new StringBuffer()
										.append(UIUtils
												.getString(R.string.wechat_manage_url))
										.append(UIUtils
												.getString(R.string.kefangguanli))
										.toString());
						bundle.putString("title", "客房管理");
						bundle.putBoolean("showTitle", true);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						UIUtils.getContext().startActivity(intent);
						friendPopupWindow.dismiss();
					}
				});
		friendPopupWindow = new PopupWindow(contentView,
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, true);
		friendPopupWindow.setTouchable(true);
		friendPopupWindow.setBackgroundDrawable(UIUtils.getContext()
				.getResources().getDrawable(R.drawable.content_more));
		friendPopupWindow.showAsDropDown(view);
	}

	// 显示服务管理Popup窗口
	private void showHotelServicePopupWindow(View view) {
		View contentView = UIUtils
				.inflateView(R.layout.new_egtcontent_hotelroom_popup);
		TextView friend_new_egtfragment_control_show_title1 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title1);
		friend_new_egtfragment_control_show_title1.setText("添加服务");
		friend_new_egtfragment_control_show_title1
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UIUtils.getContext(),
								AddPersonActivity.class);
						// Adding a service reuses AddPersonActivity with bookid -6, the same
						// bookid that opens this popup.
						intent.putExtra("bookid", -6);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						UIUtils.getContext().startActivity(intent);
						friendPopupWindow.dismiss();
					}
				});
		friendPopupWindow = new PopupWindow(contentView,
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, true);
		// Unlike the other popups this one does not call setTouchable(true); a PopupWindow is
		// touchable by default.
		friendPopupWindow.setBackgroundDrawable(UIUtils.getContext()
				.getResources().getDrawable(R.drawable.content_more));
		friendPopupWindow.showAsDropDown(view);
	}

	private void showCorpPopupWindow(View view) {
		// Unlike the other popups, all four entries here use the adapter itself as their click
		// listener, so their behavior lives in onClick; the third entry keeps the text from its
		// layout.
		View contentView = UIUtils.inflateView(R.layout.new_egt_inner_popup);
		TextView new_egtfragment_control_show_title1 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title1);
		TextView new_egtfragment_control_show_title2 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title2);
		TextView new_egtfragment_control_show_title3 = (TextView) contentView
				.findViewById(R.id.new_egtfragment_control_show_title3);
        TextView text3 = (TextView) contentView
                .findViewById(R.id.text3);
        
		new_egtfragment_control_show_title1.setText("部门设置");
		new_egtfragment_control_show_title2.setText("增加员工");
		text3.setText("导入员工");
		new_egtfragment_control_show_title1.setOnClickListener(this);
		new_egtfragment_control_show_title2.setOnClickListener(this);
		new_egtfragment_control_show_title3.setOnClickListener(this);
		text3.setOnClickListener(this);
		corpPopupWindow = new PopupWindow(contentView,
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, true);
		corpPopupWindow.setTouchable(true);
		corpPopupWindow.setBackgroundDrawable(UIUtils.getContext()
				.getResources().getDrawable(R.drawable.content_more));
		corpPopupWindow.showAsDropDown(view);
	}




	@Override
	public void onClick(View v) {
		// Dispatch is by view id; the customer popup uses the same title ids but has its own
		// listeners, so only views of the corp popup reach here, and each entry starts its screen
		// and then dismisses corpPopupWindow.
		switch (v.getId()) {
		case R.id.new_egtfragment_control_show_title1:
			// Unlike the customer entry, department control is started here without a bookid
			// extra.
			Intent departmentControlIntent = new Intent(UIUtils.getContext(),
					DepartmentControl.class);
			departmentControlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UIUtils.getContext().startActivity(departmentControlIntent);
			corpPopupWindow.dismiss();
			break;
		case R.id.new_egtfragment_control_show_title2:
			Intent intent = new Intent(UIUtils.getContext(), AddPersonActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UIUtils.getContext().startActivity(intent);
			corpPopupWindow.dismiss();	
			break;
		case R.id.new_egtfragment_control_show_title3:
			Intent qzintent = new Intent(UIUtils.getContext(), QunzunSetActivity.class);
			qzintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UIUtils.getContext().startActivity(qzintent);
			corpPopupWindow.dismiss();	
			break;
		case R.id.text3:
		    Intent intent3 = new Intent(UIUtils.getContext(),BulkLoadPhoneAddress.class);
		    intent3.putExtra("title", "导入员工");
		    // bookID -1 matches the bookid that opens the corp popup.
		    intent3.putExtra("bookID", -1);
            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UIUtils.getContext().startActivity(intent3);
            corpPopupWindow.dismiss(); 
            break;
		default:
			// Any other id closes whichever corp or friend window exists; the null checks cover a
			// window that was never created.
			if (corpPopupWindow != null) {
				corpPopupWindow.dismiss();
			}
			if (friendPopupWindow != null) {
				friendPopupWindow.dismiss();
			}
			break;
		}
	}
	/**
	 * Views of a group row, kept in its tag for reuse.
	 */
	class MemberRowHolder {
		public TextView name;
		public RelativeLayout control;
		public ImageView tubiao;
	}
	/**
	 * Views of a contact row, kept in its tag for reuse.
	 */
	class ContactRowHolder {
		public TextView name;
		public TextView vipLevel;
		public TextView phoneNum;
		public ImageView photo;
		public ImageView call;
		public ImageView goto_chat;
	}
}
