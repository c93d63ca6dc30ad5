/*
 * Shows the test_face layout and looks up its three table layouts, face4, face6 and face9, after
 * setting the content view, since before that findViewById has nothing to search.
 */
package com.ixrera.mts.mobile;

import android.content.Context;
import android.os.Bundle;
import android.widget.TableLayout;

import com.ixrera.mtsm2.mobile.MyActivity;
import com.yiqiao.app.R;

public class TestFaceActivity extends MyActivity {
	Context	mContext	= null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_face);
		mContext = this;
		TableLayout t1 = (TableLayout) this.findViewById(R.id.face4);
		TableLayout t2 = (TableLayout) this.findViewById(R.id.face6);
		TableLayout t3 = (TableLayout) this.findViewById(R.id.face9);
	}

}
