package com.ixrera.mtsm.activity.detail;

import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.addressTab;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.follow;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.followApp;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.followForResult;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.start;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.permission.TongxunluPermission;
import com.ixrera.mtsm.mvp.addresslist.AddressTestSupport;
import com.ixrera.mtsm.tree.Node;
import com.yiqiao.app.R;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.RobolectricTestRunner;

/** Department settings: a sub-department added under 办公室, and the departments its members may see. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentControlTest {

	@After
	public void stop() {
		AddressTestSupport.stop();
	}

	@Test
	public void addsASubDepartmentAndSetsWhatItSees() throws Exception {
		MainActivity main = start();
		ListView tree = addressTab(main);
		tree.getAdapter().getView(0, null, tree).findViewById(R.id.control).performClick();
		AddressTestSupport.popup().findViewById(R.id.new_egtfragment_control_show_title1).performClick();
		DepartmentControl control = (DepartmentControl) followApp(DepartmentControl.class);
		final ListView dirs = (ListView) control.findViewById(R.id.new_departmentControl_list);
		// Two rows at the start: the book root at 0 and 办公室 at 1.
		assertEquals(2, dirs.getCount());
		assertEquals("办公室", ((Node) dirs.getAdapter().getItem(1)).getName());

		dirs.getAdapter().getView(1, null, dirs).findViewById(R.id.new_departmentcontrol_groupview_add).performClick();
		EditDepartmentActivity edit = (EditDepartmentActivity) followForResult(control, EditDepartmentActivity.class);
		((EditText) edit.findViewById(R.id.new_department_input)).setText("财务部");
		edit.findViewById(R.id.new_department_save).performClick();
		// The save must finish before its result is handed back, so the list refresh sees the new
		// directory.
		waitFor(() -> edit.isFinishing());
		AddressTestSupport.result(control, edit);
		// The new child is listed right after its parent, at position 2, making three rows.
		assertEquals(3, dirs.getCount());
		assertEquals("财务部", ((Node) dirs.getAdapter().getItem(2)).getName());
		Map<String, Object> dir = StandIns.mts.first("BookDir", "NAME", "财务部");
		// PARENTID 2 is 办公室's directory id, so the department went under the row whose add button
		// was clicked.
		assertEquals(2, ((Number) dir.get("PARENTID")).intValue());

		dirs.getAdapter().getView(2, null, dirs).findViewById(R.id.role).performClick();
		// TongxunluPermission is started plainly, not for a result, so it is followed with follow.
		final TongxunluPermission rights = (TongxunluPermission) follow(control, TongxunluPermission.class);
		final ListView seen = (ListView) rights.findViewById(R.id.set_permission_list);
		// The permission list fills in later, so the wait checks both that an adapter exists and
		// that there are more than two rows.
		waitFor(() -> seen.getAdapter() != null && seen.getCount() > 2);
		// row 1: the corp book's 办公室
		((CheckBox) seen.getAdapter().getView(1, null, seen).findViewById(R.id.check)).setChecked(true);
		rights.findViewById(R.id.actionbar_save).performClick();
		waitFor(() -> rights.isFinishing());
		// OWNERDIR is the new department's id. BOOKID -1 with DIRID 2 is the corp book's 办公室
		// ticked above.
		assertNotNull(StandIns.mts.first("DirRole", "OWNERBOOK", -1, "OWNERDIR", dir.get("DIRID"), "BOOKID", -1, "DIRID", 2));
	}
}
