/*
 * Robolectric test of choosing a broadcast call's numbers from the company tree. From the address
 * tab it opens AutoCallAddActivity, which opens ChosePersonActivity for a result; the test expands
 * the tree by tapping nodes by label, ticks one person and saves. The picker's result is handed
 * back by hand, and the call screen's number list is then expected to hold one row with that
 * person's name and number.
 */
package com.ixrera.mtsm.activity.chose;

import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.addressTab;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.follow;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.followForResult;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.names;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.start;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.tap;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.app.AutoCallAddActivity;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.adapter.NewChosePersonAdapter;
import com.ixrera.mtsm.mvp.addresslist.AddressTestSupport;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.RobolectricTestRunner;

/** The broadcast call's number picker: colleagues ticked in the corp tree come back as the numbers to call. */
@RunWith(RobolectricTestRunner.class)
public class ChosePersonActivityTest {

	@After
	public void stop() {
		// Runs after each test, failed ones included.
		AddressTestSupport.stop();
	}

	@Test
	public void aTickedColleagueIsAddedToTheBroadcastCall() throws Exception {
		MainActivity main = start();
		ListView tab = addressTab(main);
		((View) tab.getParent()).findViewById(R.id.houyisheng).performClick();
		final AutoCallAddActivity call = (AutoCallAddActivity) follow(main, AutoCallAddActivity.class);
		call.findViewById(R.id.btn_autocall_addbycont).performClick();
		final ChosePersonActivity chose = (ChosePersonActivity) followForResult(call, ChosePersonActivity.class);
		final ListView tree = (ListView) chose.findViewById(R.id.chose_content);
		waitFor(() -> tree.getCount() > 0);
		// Each tap finds a tree row by its label, so the path does not depend on row positions.
		tap(tree, "企业员工");
		tap(tree, "办公室");
		// The row is looked up by name because its position depends on which nodes are expanded
		// above it.
		int zhang = names(tree).indexOf("张三");
		tree.getAdapter().getView(zhang, null, tree).performClick();
		// The adapter's selection must hold exactly one person before saving.
		waitFor(() -> ((NewChosePersonAdapter) tree.getAdapter()).getSelectData().size() == 1);
		chose.findViewById(R.id.save).performClick();
		final ListView numbers = (ListView) call.findViewById(R.id.listView1);
		// The picker's result is passed to the call screen by hand; the two screens are not linked
		// by the test runner.
		AddressTestSupport.result(call, chose);
		StandIns.listAgreesWithItsAdapterWhileWorkersRun(numbers);
		waitFor(() -> numbers.getCount() == 1);
		View row = numbers.getAdapter().getView(0, null, numbers);
		assertEquals("张三", ((TextView) row.findViewById(R.id.photoname)).getText().toString());
		// The number is not typed anywhere in the test, so it has to come from the chosen
		// colleague's contact data.
		assertEquals("13800000000", ((TextView) row.findViewById(R.id.photonum)).getText().toString());
	}
}
