package com.ixrera.mtsm.activity.address;

import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.addressTab;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.followApp;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.followForResult;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.names;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.start;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.tap;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.detail.EditInputDetailActivity;
import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.mvp.addresslist.AddressTestSupport;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.mts.MtsServer;

/** An admin makes a work group from the corp row's menu; it shows in the group list and under 我的工作群. */
@RunWith(RobolectricTestRunner.class)
public class QunzunSetActivityTest {

	@After
	public void stop() {
		AddressTestSupport.stop();
	}

	@Test
	public void aNewGroupShowsInTheListAndInTheTree() throws Exception {
		MtsServer s = AddressTestSupport.server();
		MainActivity main = start();
		ListView list = addressTab(main);
		list.getAdapter().getView(0, null, list).findViewById(R.id.control).performClick();
		AddressTestSupport.popup().findViewById(R.id.new_egtfragment_control_show_title3).performClick();
		final QunzunSetActivity groups = (QunzunSetActivity) followApp(QunzunSetActivity.class);
		ListView groupList = (ListView) groups.findViewById(R.id.list);
		// A zero baseline means the count of 1 later can only be the new group.
		assertEquals(0, groupList.getCount());

		groups.findViewById(R.id.add).performClick();
		final CreateQunzuActivity create = (CreateQunzuActivity) followForResult(groups, CreateQunzuActivity.class);
		final ListView tree = (ListView) create.findViewById(R.id.chose_content);
		waitFor(() -> tree.getCount() > 0);
		// this picker names the books by their root directories
		tap(tree, "示例科技");
		// The book row is tapped before the directory, because a directory appears only once its
		// book is expanded.
		tap(tree, "办公室");
		// 张三's position is looked up by name rather than assumed, since it depends on the order of
		// the expanded tree.
		final int zhang = names(tree).indexOf("张三");
		tree.getAdapter().getView(zhang, null, tree).performClick();
		waitFor(() -> ((com.ixrera.mtsm.adapter.NewChosePersonAdapter) tree.getAdapter()).getSelectData().size() == 1);

		create.findViewById(R.id.edit_name).performClick();
		Intent toName = shadowOf(create).peekNextStartedActivityForResult().intent;
		// The naming screen must open in create mode. The default of true makes a missing extra
		// fail this check.
		assertEquals(false, toName.getBooleanExtra("isEdit", true));
		EditInputDetailActivity name = (EditInputDetailActivity) followForResult(create, EditInputDetailActivity.class);
		((EditText) name.findViewById(R.id.new_editdetail_input)).setText("项目组");
		name.findViewById(R.id.new_editdetail_save).performClick();
		AddressTestSupport.result(create, name);
		// The name entered on the naming screen only reaches this field once its result is handed
		// back.
		assertEquals("项目组", ((TextView) create.findViewById(R.id.name)).getText().toString());

		create.findViewById(R.id.save).performClick();
		waitFor(() -> create.isFinishing());
		// USERS lists the chosen members as JSON. pid 21 is 张三, the one member picked above.
		assertEquals("[{\"pid\":21}]", s.first("Group", "GNAME", "项目组").get("USERS"));
		AddressTestSupport.result(groups, create);
		// The group list refreshes only after the create screen's result is handed to it.
		assertEquals(1, groupList.getCount());
		assertEquals("项目组", ((AD_GROUP) groupList.getAdapter().getItem(0)).getgName());

		// Expands the corp book and then 我的工作群 in the main tree, whose children include the
		// groups.
		tap(list, "企业员工");
		tap(list, "我的工作群");
		assertTrue(names(list).contains("项目组"));
	}
}
