/*
 * Shows one contact's details. The activity reads the ContactP passed as the "cp" intent extra,
 * fills in its name and photo, and for types 0, 2 and 3 loads that contact's detail rows from
 * MuchInfoDao into a list that the inner adapter shares by reference. The adapter draws each row,
 * hides empty ones, colours phone numbers and adds a call button that dials and notifies
 * BroadcastManager. One listener serves both the back button and the hidden chat button; the chat
 * button reads "cp" from the intent again when it is pressed.
 */
package com.ixrera.mtsm2.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.model.MuchInfo;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.chat.P2PChatUI;
import com.ixrera.mtsm2.mobile.contact.ContactUtil;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 详细信息页面
 */
public class ContactInfoUI extends MyActivity implements View.OnClickListener {

	private MyAdapter myAdapter;
	private ArrayList<MuchInfo> infos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sl_contact_userinfo);
		
		//企业ID
		SharePreferenceUtil mSpUtil=MtsmApplication.getInstance().getSpUtil();
		String corpid = mSpUtil.getCorpId();
		
		//返回
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		//拿到用户实体
		ContactP cp = (ContactP) this.getIntent().getSerializableExtra("cp");
		
		//用户名
		TextView name = (TextView) this.findViewById(R.id.my_name);
		name.setText(cp.getName());
		
		//用户头像
		ImageView face = (ImageView) this.findViewById(R.id.my_face);
		// Type 0 is a corp person found by SearchContactUI (its rows carry no other type), so it
		// gets the photo and details like types 2 and 3.
		if(cp.getType()==0||cp.getType()==2||cp.getType()==3){
			Tools.face(this, face, cp);
		}
		
		
		//详细信息列表
		ListView lv = (ListView) findViewById(R.id.tel_lv);
		infos = new ArrayList<MuchInfo>();
		// The adapter keeps this same list object, so rows added to infos below show up once
		// notifyDataSetChanged is called.
		myAdapter = new MyAdapter(this, infos);
		lv.setAdapter(myAdapter);
		
		if(cp.getType()==0||cp.getType()==2||cp.getType()==3){
			
			//读取详细信息
			MuchInfoDao cdao = new MuchInfoDao();
			// Integer.parseInt on the corp id and on cp.getPid() throws NumberFormatException for
			// null or non-numeric values. Rows are copied into infos one by one, not swapped for a
			// new list, because the adapter holds the infos reference.
			List<MuchInfo> cps = cdao.listMuchInfo2(Integer.parseInt(corpid), cp.getBookid(),Integer.parseInt(cp.getPid()));
			for(int i=0;i<cps.size();i++){
				MuchInfo info = cps.get(i);
				infos.add(info);
			}
			myAdapter.notifyDataSetChanged();
		}
		
		
		//开始会话
		findViewById(R.id.goto_chat).setOnClickListener(this);
		findViewById(R.id.goto_chat).setVisibility(View.GONE);

	}

	private class MyAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<MuchInfo> list = new ArrayList<MuchInfo>();
		public MyAdapter(Context context,ArrayList<MuchInfo> list){
			this.context = context;
			if(list==null){
				this.list = new ArrayList<MuchInfo>();
			}else{
				this.list = list;
			}
		}
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			final MuchInfo info = list.get(position);
			Holder h = null;
			if(view==null){
				h = new Holder();
				view = LayoutInflater.from(context).inflate(R.layout.sl_contact_userinfo_tel_item, parent,false);
				h.name = (TextView) view.findViewById(R.id.name);
				h.info = (TextView) view.findViewById(R.id.info);
				h.call = (ImageView) view.findViewById(R.id.call);
				view.setTag(h);
			}else{
				h = (Holder) view.getTag();
			}
			// Visibility is set on both branches because a recycled view that was hidden for an
			// empty row must be shown again when it is reused for a non-empty one.
			if(info.getInfo()==null||info.getInfo().trim().equals("")){
				view.setVisibility(View.GONE);
			}else{
				view.setVisibility(View.VISIBLE);
				h.name.setText(info.getInfotypename());
				
				if(info.getBtntype()==1){//电话号码
					String tel = info.getInfo();
					// Phone numbers (btntype 1) are coloured by comparing the raw text with the
					// result of Tools.convertDhcnv. If the text is unchanged and is a corp phone
					// it is gray 0xff808080, if unchanged and not a corp phone it is orange
					// 0xffff7f50, and if the conversion changed it, it is gray.
					if(tel.equals(Tools.convertDhcnv(info.getInfo()))){//号码转换后不变
						//正常
						if(ContactUtil.isCorpPhone(MtsmApplication.getSharePreferenceUtil().getCorpId(), tel)){
							h.info.setTextColor(0xff808080);
						}else{
							h.info.setTextColor(0xffff7f50);
						}
					}else{//号码转换后发生变化
						tel = Tools.convertDhcnv(info.getInfo());
						//异常
						h.info.setTextColor(0xff808080);
					}
				}else{
					h.info.setTextColor(0xff808080);
				}
				h.info.setText(info.getInfo());
				if(info.getBtntype()==1){
					h.call.setVisibility(View.VISIBLE);
					// The listener captures this row's final info, so each recycled view gets a
					// fresh listener for its current number. A tap dials the number through
					// Tools.call and then passes it to BroadcastManager.openP2PThenCall.
					h.call.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Tools.call(context,info.getInfo());
							BroadcastManager.openP2PThenCall(info.getInfo());
						}
					});
				}else{
					h.call.setVisibility(View.GONE);
				}
				
			}
			return view;
		}
		
		class Holder{
			TextView name ;
			TextView info ;
			ImageView call ;
		} 
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			this.finish();
			break;
		
		case R.id.goto_chat:
			ContactP cp = (ContactP) this.getIntent().getSerializableExtra("cp");
			Intent intent = new Intent(this, P2PChatUI.class);

			Bundle bundle = new Bundle();
			
			// ttype and tid are added only when userid parses to a positive number; otherwise
			// P2PChatUI starts with an empty bundle. A non-numeric userid throws
			// NumberFormatException.
			if(cp.getUserid()!=null&&Integer.parseInt(cp.getUserid())>0){
				bundle.putInt("ttype", 1);
				bundle.putString("tid", cp.getPid());
			}
			
			intent.putExtras(bundle);
			this.startActivity(intent);
			
			BroadcastManager.chatUIOpen(1, cp.getPid());
			
			break;
			
		
		}
	}
	
	
	

}
