/*
 * Completes a new customer on the phone. A Person row for pid 24 is seeded, the app started, and
 * BroadcastManager.egtNewcorpguest(24) makes it open AddMemberMoreInformation with five rows,
 * reached by index: name, sex, number, department and grade. The department comes from
 * ChoseDepartmentActivity, whose result AddressTestSupport.result hands back. After makesure the
 * test reads the server's AppCustomer and Person rows, and the second test checks that picking the
 * department last keeps the sex and grade chosen before it.
 */
package com.ixrera.mtsm.activity.pop;

import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.followApp;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.followForResult;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.start;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixrera.mtsm.activity.detail.ChoseDepartmentActivity;
import com.ixrera.mtsm.mvp.addresslist.AddressTestSupport;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.yiqiao.app.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.mts.MtsServer;

/** A new customer announced by the server is completed on the phone: name, sex, number, department and grade. */
@RunWith(RobolectricTestRunner.class)
public class AddMemberMoreInformationTest {

	@Before
	public void application() {
		// BroadcastManager takes the application once, when it is loaded; each test has its own.
		ReflectionHelpers.setStaticField(BroadcastManager.class, "context", RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		// Runs after each test so the app and server of one test do not carry into the next.
		AddressTestSupport.stop();
	}

	/** Visitor 24 is announced as a new customer and the app opens its form. */
	private AddMemberMoreInformation openTheFormOfANewCustomer(MtsServer s) throws Exception {
		// The seeded Person is the visitor whose pid the announcement carries; its NAME is
		// replaced once the form is saved.
		s.insert("Person", MtsServer.map("CORPID", 755800300, "BOOKID", 0, "PID", 24, "NAME", "访客", "USERID", 0,
				"PINYIN", "fangke", "PINYINUPPER", "FK", "ISMSPERSON", 0));
		start();
		// what the push for a new customer (67109904, param2 the pid) does
		BroadcastManager.egtNewcorpguest(24);
		AddMemberMoreInformation form = (AddMemberMoreInformation) followApp(AddMemberMoreInformation.class);
		final ListView rows = (ListView) form.findViewById(R.id.listview);
		// Both the adapter count and the child views must reach five, since later steps reach rows
		// through getChildAt.
		waitFor(() -> rows.getCount() == 5 && rows.getChildCount() == 5);
		return form;
	}

	/** The department row opens the chooser; its first department is ticked and saved. */
	private void chooseTheFirstDepartment(AddMemberMoreInformation form, ListView rows) throws Exception {
		// Tapping the content of row 3, the department row, starts the chooser for a result.
		rows.getChildAt(3).findViewById(R.id.content).performClick();
		ChoseDepartmentActivity dept = (ChoseDepartmentActivity) followForResult(form, ChoseDepartmentActivity.class);
		ListView dirs = (ListView) dept.findViewById(R.id.new_chosedepartment_list);
		((CheckBox) dirs.getAdapter().getView(0, null, dirs).findViewById(R.id.check)).setChecked(true);
		dept.findViewById(R.id.actionbar_save).performClick();
		// The chooser's result is handed back to the form.
		AddressTestSupport.result(form, dept);
	}

	@Test
	public void completesANewCustomer() throws Exception {
		MtsServer s = AddressTestSupport.server();
		// A grade with id 7 named 金卡 is seeded; the loop finds it by name, so its position in the
		// spinner does not matter, and it must be saved as gradeId "7".
		s.insert("AppGrade", MtsServer.map("id", 7, "corpId", "755800300", "name", "金卡", "score", 100, "seq", 1, "type", 0, "status", 1));
		final AddMemberMoreInformation form = openTheFormOfANewCustomer(s);
		final ListView rows = (ListView) form.findViewById(R.id.listview);

		chooseTheFirstDepartment(form, rows);
		// The department result rebuilds the list, so the test waits for five child views again
		// and only then fills the fields.
		waitFor(() -> rows.getChildCount() == 5);
		((EditText) rows.getChildAt(0).findViewById(R.id.content)).setText("Zhou");
		((EditText) rows.getChildAt(2).findViewById(R.id.content)).setText("13400000000");
		((Spinner) rows.getChildAt(1).findViewById(R.id.select)).setSelection(1);
		Spinner grade = (Spinner) rows.getChildAt(4).findViewById(R.id.select);
		for (int i = 0; i < grade.getAdapter().getCount(); i++) {
			if ("金卡".equals(grade.getAdapter().getItem(i))) {
				grade.setSelection(i);
			}
		}
		// An always-true condition only lets pending main-thread work run once before saving.
		waitFor(() -> true);

		form.findViewById(R.id.makesure).performClick();
		waitFor(() -> form.isFinishing());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> customer = s.first("AppCustomer", "pid", "24");
		assertEquals("Zhou", customer.get("name"));
		assertEquals("13400000000", customer.get("mobilePhone"));
		assertEquals("7", customer.get("gradeId"));
		// Saving also renames the server's Person row, not only the new AppCustomer row.
		assertEquals("Zhou", s.first("Person", "PID", 24).get("NAME"));
	}

	@Test
	public void keepsSexAndGradeChosenBeforeTheDepartment() throws Exception {
		MtsServer s = AddressTestSupport.server();
		final AddMemberMoreInformation form = openTheFormOfANewCustomer(s);
		final ListView rows = (ListView) form.findViewById(R.id.listview);
		((EditText) rows.getChildAt(0).findViewById(R.id.content)).setText("Zhou");
		((EditText) rows.getChildAt(2).findViewById(R.id.content)).setText("13400000000");
		((Spinner) rows.getChildAt(1).findViewById(R.id.select)).setSelection(1);
		Spinner grade = (Spinner) rows.getChildAt(4).findViewById(R.id.select);
		assertEquals("金卡会员", grade.getAdapter().getItem(1));	// the seed's second grade, id 2
		grade.setSelection(1);
		waitFor(() -> true);

		// the department chosen last, after sex and grade
		chooseTheFirstDepartment(form, rows);
		waitFor(() -> true);

		form.findViewById(R.id.makesure).performClick();
		waitFor(() -> form.isFinishing());
		Map<String, Object> customer = s.first("AppCustomer", "pid", "24");
		// Sex "1" and gradeId "2" must survive the department pick.
		assertEquals("1", customer.get("sex"));
		assertEquals("2", customer.get("gradeId"));
	}
}
