/*
 * Opens AddPersonActivity from the control icon of the first address-list row and an entry in its
 * popup, then waits until the form has more than five rows. Fields are found by INFOID, not
 * position: -100 holds the name and -3 the phone, while -101 opens the department picker and -103
 * the rights screen. Every sub-screen is started for a result, which is then handed back through
 * AddressTestSupport.result. After saving, the tests check the server's rows: Person, PersonLink,
 * MuchInfo, users and RoleDir in the first test, and the new AdInfoType and its MuchInfo rows in
 * the second.
 */
package com.ixrera.mtsm.activity.address;

import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.addressTab;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.followForResult;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.start;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.model.AdInfoType;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.detail.AddCategoryActivity;
import com.ixrera.mtsm.activity.detail.ChoseDepartmentActivity;
import com.ixrera.mtsm.activity.detail.DetailsActivity;
import com.ixrera.mtsm.activity.detail.NewCategoryActivity;
import com.ixrera.mtsm.activity.permission.SetPermission;
import com.ixrera.mtsm.mvp.addresslist.AddressTestSupport;
import com.yiqiao.app.R;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.mts.MtsServer;

/** An admin adds a staff member from the corp row's control icon: name, department, phone, account and rights; and a new field category, filled in with the seed's 手机. */
@RunWith(RobolectricTestRunner.class)
public class AddPersonActivityTest {

	/**
	 * Stops what AddressTestSupport started, after every test.
	 */
	@After
	public void stop() {
		AddressTestSupport.stop();
	}

	/** The corp row's control icon, then 添加人员: the form, once its rows are there. */
	private static AddPersonActivity openForm() throws Exception {
		// start() returns the MainActivity, and row 0 of its address tab carries the control icon.
		MainActivity main = start();
		ListView list = addressTab(main);
		list.getAdapter().getView(0, null, list).findViewById(R.id.control).performClick();
		AddressTestSupport.popup().findViewById(R.id.new_egtfragment_control_show_title2).performClick();
		AddPersonActivity add = (AddPersonActivity) AddressTestSupport.followApp(AddPersonActivity.class);
		final ListView rows = (ListView) add.findViewById(R.id.new_egt_addcontent_content);
		// The rows fill in later, so the form is returned only once there are more than five of
		// them.
		waitFor(() -> rows.getCount() > 5);
		return add;
	}

	@Test
	public void anAdminAddsAStaffMemberWithAnAccount() throws Exception {
		MtsServer s = AddressTestSupport.server();
		final AddPersonActivity add = openForm();
		final ListView rows = (ListView) add.findViewById(R.id.new_egt_addcontent_content);

		((EditText) row(rows, -100).findViewById(R.id.editText)).setText("赵六");
		((EditText) row(rows, -3).findViewById(R.id.editText)).setText("13700000000");

		// The name and phone have just been typed into fields -100 and -3. Field -101 opens the
		// department picker, whose row at index 1 is ticked and saved, and the server check below
		// expects it as DIRID 2.
		click(rows, -101);
		ChoseDepartmentActivity dept = (ChoseDepartmentActivity) followForResult(add, ChoseDepartmentActivity.class);
		ListView dirs = (ListView) dept.findViewById(R.id.new_chosedepartment_list);
		// The picker must offer exactly two departments.
		assertEquals(2, dirs.getCount());
		((CheckBox) dirs.getAdapter().getView(1, null, dirs).findViewById(R.id.check)).setChecked(true);
		dept.findViewById(R.id.actionbar_save).performClick();
		// Hands the picker's result back to the form, as finishing the picker would.
		AddressTestSupport.result(add, dept);

		// Field -103 opens the rights screen. Its list fills in later, so the test waits until it
		// has four rows.
		click(rows, -103);
		final SetPermission rights = (SetPermission) followForResult(add, SetPermission.class);
		final ListView rightDirs = (ListView) rights.findViewById(R.id.set_permission_list);
		waitFor(() -> rightDirs.getAdapter() != null && rightDirs.getCount() == 4);
		// the new person's own department is ticked already
		assertEquals(true, ((CheckBox) rightDirs.getAdapter().getView(1, null, rightDirs).findViewById(R.id.check)).isChecked());
		((CheckBox) rights.findViewById(R.id.set_permission_open)).setChecked(true);
		// The open checkbox is set and then saved, and this is expected on the server as a RoleDir
		// row with BOOKID -1 and DIRID 2.
		rights.findViewById(R.id.actionbar_save).performClick();
		AddressTestSupport.result(add, rights);

		// Saving the form must start DetailsActivity with the new person's PID as the personId
		// extra.
		add.findViewById(R.id.actionbar_save).performClick();
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		Intent details = shadowOf(add).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());

		// Each check looks up a server row by column values. The phone must be stored both as
		// MuchInfo INFOID -3 and as a users account.
		Map<String, Object> person = s.first("Person", "NAME", "赵六");
		Object pid = person.get("PID");
		assertEquals(String.valueOf(pid), details.getStringExtra("personId"));
		assertNotNull(s.first("PersonLink", "PID", pid, "DIRID", 2));
		assertEquals("13700000000", s.first("MuchInfo", "PID", pid, "INFOID", -3).get("INFO"));
		assertNotNull(s.first("users", "account", "13700000000"));
		assertNotNull(s.first("RoleDir", "PID", pid, "BOOKID", -1, "DIRID", 2));
	}

	@Test
	public void aNewCategoryIsCreatedAndAddedToTheForm() throws Exception {
		MtsServer s = AddressTestSupport.server();
		final AddPersonActivity add = openForm();
		final ListView rows = (ListView) add.findViewById(R.id.new_egt_addcontent_content);
		// The last row has datashowtype -1 and opens the category picker.
		int last = rows.getCount() - 1;
		assertEquals(-1, ((AdInfoType) rows.getAdapter().getItem(last)).getDatashowtype());
		rows.performItemClick(null, last, last);

		AddCategoryActivity pick = (AddCategoryActivity) followForResult(add, AddCategoryActivity.class);
		ListView types = (ListView) pick.findViewById(R.id.new_addcategory_content);
		// the staff book's 手机 and 分机 (电话号码 is on the form already) and the "新建类别" row
		assertEquals(3, types.getCount());
		// Position 2 is the create row. The new name is saved through NewCategoryActivity, and the
		// test waits for that screen to finish before passing its result on.
		types.performItemClick(null, 2, 2);
		final NewCategoryActivity create = (NewCategoryActivity) followForResult(pick, NewCategoryActivity.class);
		((EditText) create.findViewById(R.id.new_category_input)).setText("微信");
		create.findViewById(R.id.new_category_save).performClick();
		waitFor(() -> create.isFinishing());
		AddressTestSupport.result(pick, create);
		// The picker must now list four entries, with "微信" at position 2. The server must have
		// stored it with BTNTYPE 5, and its INFOID is kept for the later checks.
		assertEquals(4, types.getCount());
		assertEquals("微信", ((Map<?, ?>) types.getAdapter().getItem(2)).get("name"));
		Object infoid = s.first("AdInfoType", "NAME", "微信").get("INFOID");
		assertEquals(5, ((Number) s.first("AdInfoType", "NAME", "微信").get("BTNTYPE")).intValue());

		// Picking "微信" adds it to the form as the second-to-last row with the server's INFOID, so
		// the add-category row stays last.
		types.performItemClick(null, 2, 2);
		AddressTestSupport.result(add, pick);
		AdInfoType added = (AdInfoType) rows.getAdapter().getItem(rows.getCount() - 2);
		assertEquals("微信", added.getName());
		assertEquals(((Number) infoid).intValue(), added.getInfoid());

		// the seed's 手机 too, and both are filled in like any plain field
		last = rows.getCount() - 1;
		// The add row is used again, and the picker's row 0 is "手机", which must land on the form
		// as INFOID 1.
		rows.performItemClick(null, last, last);
		pick = (AddCategoryActivity) followForResult(add, AddCategoryActivity.class);
		types = (ListView) pick.findViewById(R.id.new_addcategory_content);
		assertEquals("手机", ((Map<?, ?>) types.getAdapter().getItem(0)).get("name"));
		types.performItemClick(null, 0, 0);
		AddressTestSupport.result(add, pick);
		// Both added fields are found by INFOID, their titles are checked and their values are
		// typed.
		android.view.View wechat = row(rows, ((Number) infoid).intValue());
		assertEquals("微信", ((TextView) wechat.findViewById(R.id.title)).getText().toString());
		((EditText) wechat.findViewById(R.id.editText)).setText("wx_qian");
		android.view.View mobile = row(rows, 1);
		assertEquals("手机", ((TextView) mobile.findViewById(R.id.title)).getText().toString());
		((EditText) mobile.findViewById(R.id.editText)).setText("13900000000");

		((EditText) row(rows, -100).findViewById(R.id.editText)).setText("钱七");
		// A name and a department are set the same way as in the first test before the form is
		// saved.
		click(rows, -101);
		ChoseDepartmentActivity dept = (ChoseDepartmentActivity) followForResult(add, ChoseDepartmentActivity.class);
		ListView dirs = (ListView) dept.findViewById(R.id.new_chosedepartment_list);
		((CheckBox) dirs.getAdapter().getView(1, null, dirs).findViewById(R.id.check)).setChecked(true);
		dept.findViewById(R.id.actionbar_save).performClick();
		AddressTestSupport.result(add, dept);
		add.findViewById(R.id.actionbar_save).performClick();
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		// Each typed value must reach the server as a MuchInfo row keyed by the new PID and the
		// field's INFOID.
		Object pid = s.first("Person", "NAME", "钱七").get("PID");
		assertEquals("wx_qian", s.first("MuchInfo", "PID", pid, "INFOID", infoid).get("INFO"));
		assertEquals("13900000000", s.first("MuchInfo", "PID", pid, "INFOID", 1).get("INFO"));
	}

	/** The row of the field with this INFOID, as the list shows it. */
	private static android.view.View row(ListView rows, int infoid) {
		return rows.getAdapter().getView(position(rows, infoid), null, rows);
	}

	/**
	 * Clicks the row holding this INFOID, passing its position as the id as well.
	 */
	private static void click(ListView rows, int infoid) {
		int i = position(rows, infoid);
		rows.performItemClick(null, i, i);
	}

	/**
	 * Returns the first row whose INFOID matches and whose datashowtype is not -2. A row with
	 * datashowtype -2 is skipped even when its INFOID matches. If no row qualifies, it throws
	 * AssertionError.
	 */
	private static int position(ListView rows, int infoid) {
		for (int i = 0; i < rows.getCount(); i++) {
			if (((AdInfoType) rows.getAdapter().getItem(i)).getInfoid() == infoid && ((AdInfoType) rows.getAdapter().getItem(i)).getDatashowtype() != -2) {
				return i;
			}
		}
		throw new AssertionError("no field " + infoid);
	}
}
