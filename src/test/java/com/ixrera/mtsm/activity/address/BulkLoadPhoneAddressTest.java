package com.ixrera.mtsm.activity.address;

import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.addressTab;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.followApp;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.followForResult;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.names;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.start;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.CheckBox;
import android.widget.ListView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.chose.ChosePersonActivity;
import com.ixrera.mtsm.mvp.addresslist.AddressTestSupport;
import com.yiqiao.app.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.mts.MtsServer;

/** An admin imports two of the phone's contacts as staff of a department, with accounts. */
@RunWith(RobolectricTestRunner.class)
public class BulkLoadPhoneAddressTest {

	@After
	public void stop() {
		AddressTestSupport.stop();
	}

	@Test
	public void importsTheTickedContactsIntoTheChosenDepartment() throws Exception {
		MtsServer s = AddressTestSupport.server();
		// Arguments alternate name and number, so this gives two rows with CONTACT_ID 1 and 2. It
		// must run before the import screen queries the contacts.
		PhoneContactsProvider.register("钱七", "13600000001", "孙八", "13600000002");
		MainActivity main = start();
		ListView list = addressTab(main);
		list.getAdapter().getView(0, null, list).findViewById(R.id.control).performClick();
		AddressTestSupport.popup().findViewById(R.id.text3).performClick();
		final BulkLoadPhoneAddress bulk = (BulkLoadPhoneAddress) followApp(BulkLoadPhoneAddress.class);
		final ListView contacts = (ListView) bulk.findViewById(R.id.listview);
		waitFor(() -> contacts.getCount() == 2);
		for (int i = 0; i < 2; i++) {
			// Expected selection size after this tap: 1 on the first pass, 2 on the second. It is
			// copied to a final local so the lambda can capture it.
			final int selected = i + 1;
			contacts.getAdapter().getView(i, null, contacts).performClick();
			// Each tap must register before the next one, or the size check would run ahead of it.
			waitFor(() -> ((com.ixrera.mtsm.adapter.NewChosePersonAdapter) contacts.getAdapter()).getSelectData().size() == selected);
		}

		bulk.findViewById(R.id.right_text).performClick();
		ChosePersonActivity chose = (ChosePersonActivity) followForResult(bulk, ChosePersonActivity.class);
		final ListView dirs = (ListView) chose.findViewById(R.id.chose_content);
		waitFor(() -> dirs.getCount() == 1);
		// The picker opens with just the root entry, before any expansion.
		assertEquals(Arrays.asList("企业员工"), names(dirs));
		dirs.performItemClick(null, 0, 0);
		// Clicking the root expands it, so more than one row means its directories have loaded.
		waitFor(() -> dirs.getCount() > 1);
		int office = names(dirs).indexOf("办公室");
		((CheckBox) dirs.getAdapter().getView(office, null, dirs).findViewById(R.id.checkbox_select_group)).setChecked(true);
		chose.findViewById(R.id.save).performClick();
		// Hands the picker's result to the import screen. The upload and the finish awaited below
		// follow from it.
		AddressTestSupport.result(bulk, chose);

		waitFor(() -> bulk.isFinishing());
		// The toast sums up the run as total people and people uploaded, 2 and 2 here.
		assertEquals("共2人，成功上传2人", ShadowToast.getTextOfLatestToast());
		for (String phone : new String[] { "13600000001", "13600000002" }) {
			// MuchInfo's INFO column holds the number, which leads to the imported person's PID.
			Object pid = s.first("MuchInfo", "INFO", phone).get("PID");
			// DIRID 2 is 办公室, the department ticked in the picker.
			assertNotNull(s.first("PersonLink", "PID", pid, "DIRID", 2));
			assertNotNull(s.first("users", "account", phone));
			assertNotNull(s.first("RoleDir", "PID", pid));
		}
	}
}
