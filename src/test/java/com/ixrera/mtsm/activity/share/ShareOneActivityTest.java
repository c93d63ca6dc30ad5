/*
 * Opens ShareOneActivity once for each of the two wx targets, the two qq targets and the cancel
 * button, with the JSON a web page's share request passes for flag 0. Each click must finish the
 * activity.
 */
package com.ixrera.mtsm.activity.share;

import android.content.Intent;

import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 分享 from a web page (mtsm.yqshare): each target hands the page on and closes the panel. */
@RunWith(RobolectricTestRunner.class)
public class ShareOneActivityTest {

	@Test
	public void eachShareTargetClosesThePanel() throws Exception {
		for (int target : new int[] { R.id.func_share_wx1, R.id.func_share_wx2, R.id.func_share_qq1, R.id.func_share_qq2,
				R.id.function_share_cancel }) {
			// A fresh activity for each target, since the one from the last pass is already
			// finishing.
			final ShareOneActivity share = open();
			share.findViewById(target).performClick();
			StandIns.waitFor(() -> share.isFinishing());
		}
	}

	/** As ProgressWebView.yqshare opens it for flag 0. */
	private static ShareOneActivity open() {
		Intent intent = new Intent(UIUtils.getContext(), ShareOneActivity.class);
		// Flag 0 with a title, detail, relative url and an empty pic.
		intent.putExtra("json", "{\"flag\":0,\"title\":\"邀请有礼\",\"detail\":\"注册就送\",\"url\":\"invite.html\",\"pic\":\"\"}");
		return Robolectric.buildActivity(ShareOneActivity.class, intent).setup().get();
	}
}
