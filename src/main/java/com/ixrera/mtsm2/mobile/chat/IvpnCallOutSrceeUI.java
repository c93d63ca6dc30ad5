/*
 * Shows an outgoing call screen for the number passed in the "telin" intent extra, with the
 * matching contact's face picture when the contact table has one. onCreate stores the activity in
 * the static instance field, fills in the number and picture, and routes the hide icon to
 * Receiver.endIvpncallSrceen.
 */
package com.ixrera.mtsm2.mobile.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.util.Tools;
import com.yiqiao.app.R;

import org.obvelia.mtsm.ui.Receiver;

public class IvpnCallOutSrceeUI extends Activity {

	/* View,控件 */
	LinearLayout mFloatLayout;
	LinearLayout mFloatView;
	Context mcontext;
	String dest;
	public static Activity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		this.setContentView(R.layout.ivpn_callout);

		dest = getIntent().getStringExtra("telin");
		TextView tv = (TextView) findViewById(R.id.telnumber);
		tv.setText(dest);
		ImageView face = (ImageView) findViewById(R.id.face);
		ContactDao cdao = new ContactDao();
		// A matching contact's pid picks the face picture; with no match the generic unknown face
		// is shown.
		Contact c = cdao.getContactByTel(dest);
		if (null != c) {
			Tools.face(getApplicationContext(), face, 1, c.getPid()+"");
		} else {
			face.setImageResource(R.drawable.unknowface);
		}
		final ImageView closeView = (ImageView) this.findViewById(R.id.hide);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Receiver.endIvpncallSrceen();	
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
