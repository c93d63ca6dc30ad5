/*
 * Tests the peripheral screen with Bluetooth printers paired through Robolectric shadows.
 * loginWithPairedPrinters sets the corp's servicetype, makes bindService return the print
 * service's binder, pairs one device per name and logs in. openPeripheralManage finds the settings
 * row by its text and follows into the screen. addPrinter goes through the add screen and passes
 * its result back by hand. One test adds a printer, connects it, sets the copy count and prints;
 * the other deletes a printer between adds and checks the stored set after reopening.
 */
package com.ixrera.mtsm.mvp.peripheral.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.gprinter.service.GpPrintService;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.ixrera.mtsm.bean.PeripheralBean;
import com.ixrera.mtsm.fragment.dialog.ListViewDialog;
import com.ixrera.mtsm.mvp.peripheral.add.AddPrinterActivity;
import com.yiqiao.app.R;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** 外设管理: a paired Bluetooth printer is added, connected, and prints the test receipt. */
@RunWith(RobolectricTestRunner.class)
public class PeripheralManageActivityTest {

	@After
	public void stop() throws Exception {
		// Stops everything the order support started after each test.
		OrderTestSupport.stop();
	}

	@Test
	public void aPairedPrinterIsAddedConnectedAndPrintsTheTestReceipt() throws Exception {
		// With one printer paired, the list has three rows and the add row is at index 1.
		final PeripheralManageActivity manage = openPeripheralManage(loginWithPairedPrinters("GP-58"));
		final ListView list = (ListView) manage.findViewById(R.id.listview);
		assertEquals(3, list.getCount());
		assertTrue(OrderTestSupport.texts(list.getAdapter().getView(1, null, list)).contains("添加打印机"));

		list.performItemClick(null, 1, 1);
		// The add screen is started for a result, so its request intent is peeked here to pass
		// back with the result later.
		Intent toAdd = shadowOf(manage).peekNextStartedActivityForResult().intent;
		AddPrinterActivity add = (AddPrinterActivity) OrderTestSupport.follow(manage, AddPrinterActivity.class);
		ListView found = (ListView) add.findViewById(R.id.listview);
		// The add screen lists the one paired device.
		assertEquals(1, found.getCount());
		found.performItemClick(null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the confirm's work finishes before the add screen's result is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(add.isFinishing());
		// The result is passed to the manage screen by hand with the original request; the new
		// printer appears at row 1, giving four rows.
		shadowOf(manage).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(4, list.getCount());
		assertEquals("GP-58", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.printer_name)).getText());

		list.getAdapter().getView(1, null, list).findViewById(R.id.connect_state).performClick();
		// Connecting finishes in the background; the wait ends when the row's button reads 断开连接.
		OrderTestSupport.waitFor(() -> "断开连接".equals(((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.connect_state)).getText().toString()));

		// two copies of each receipt, stored for the corp
		list.performItemClick(null, 3, 3);
		// Runs the looper so the copies dialog, tagged CHOSEPRINTNUM, exists before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		ListViewDialog copies = (ListViewDialog) manage.getSupportFragmentManager().findFragmentByTag("CHOSEPRINTNUM");
		((AlertDialog) copies.getDialog()).getListView().performItemClick(null, 1, 1);
		// Item 1 of the dialog selects two copies. The wait ends when row 3 shows 2, and the corp
		// row on the server then holds printValue "2".
		OrderTestSupport.waitFor(() -> "2".equals(((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.right_text))
				.getText().toString()));
		assertEquals("2", StandIns.mts.first("corps", "id", 755800300).get("printValue"));

		// Printing writes its output to gprinter/2.prn under the app's files directory.
		manage.findViewById(R.id.bottom_button).performClick();
		final File paper = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gprinter/2.prn");
		// The file is polled until 999.9 appears twice, once per copy; 测试成功 then appears four
		// times, which is two per copy.
		OrderTestSupport.waitFor(() -> paper.exists() && count(paper, "999.9") == 2);
		assertEquals(4, count(paper, "测试成功"));
	}

	@Test
	public void aPrinterAddedAfterADeleteKeepsItsOwnSlot() throws Exception {
		MainActivity main = loginWithPairedPrinters("GP-A", "GP-B", "GP-C");
		PeripheralManageActivity manage = openPeripheralManage(main);
		ListView list = (ListView) manage.findViewById(R.id.listview);
		addPrinter(manage, list, "GP-A");
		addPrinter(manage, list, "GP-B");
		// rows: header, GP-B, GP-A, add, copies; delete GP-A
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the looper so the delete completes before the next add.
		shadowOf(Looper.getMainLooper()).idle();
		addPrinter(manage, list, "GP-C");
		// Leaves the screen, so the reopen below builds a new screen from the stored printers.
		manage.findViewById(R.id.back_button).performClick();

		// the stored printers come back when the screen is opened again
		ListView reopened = (ListView) openPeripheralManage(main).findViewById(R.id.listview);
		// Five rows: the header, two printers, the add row and the copies row. Only the set of the
		// two names is checked, not their order.
		assertEquals(5, reopened.getCount());
		assertEquals(new HashSet<String>(Arrays.asList("GP-B", "GP-C")), new HashSet<String>(Arrays.asList(
				((PeripheralBean) reopened.getAdapter().getItem(1)).name, ((PeripheralBean) reopened.getAdapter().getItem(2)).name)));
	}

	/** Binds the print service as the host does and pairs one Bluetooth printer per name. */
	private static MainActivity loginWithPairedPrinters(String... names) throws Exception {
		// servicetype 3 is set on the corp row before the login reads it.
		OrderTestSupport.server().first("corps", "id", 755800300).put("servicetype", 3);
		// the host binds the app's print service when MainActivity asks for it
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), GpPrintService.class),
				Robolectric.setupService(GpPrintService.class).onBind(new Intent()));
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		// A LinkedHashSet keeps the devices in the order the names were given.
		Set<BluetoothDevice> bonded = new LinkedHashSet<BluetoothDevice>();
		for (int i = 0; i < names.length; i++) {
			// Each device gets its own address from its index: the last byte is 0x55 + i, so three
			// printers end in 55, 56 and 57.
			BluetoothDevice printer = ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:44:%02X", 0x55 + i));
			shadowOf(printer).setName(names[i]);
			shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
			bonded.add(printer);
		}
		shadowOf(bluetooth).setBondedDevices(bonded);
		return OrderTestSupport.loginToMain();
	}

	/** Opens 外设管理 from the settings tab and waits for its list. */
	private static PeripheralManageActivity openPeripheralManage(MainActivity main) throws Exception {
		main.findViewById(R.id.setting).performClick();
		FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter();
		ListView settings = (ListView) tabs.getItem(2).getView().findViewById(R.id.listView);
		for (int i = 0; i < settings.getCount(); i++) {
			// The row is found by its text rather than by a fixed index.
			if ("外设管理".equals(((TextView) settings.getAdapter().getView(i, null, settings).findViewById(R.id.text)).getText())) {
				settings.performItemClick(null, i, i);
			}
		}
		PeripheralManageActivity manage = (PeripheralManageActivity) OrderTestSupport.follow(main, PeripheralManageActivity.class);
		final ListView list = (ListView) manage.findViewById(R.id.listview);
		// The screen sets its adapter after loading, so the wait ends once the list has one.
		OrderTestSupport.waitFor(() -> list.getAdapter() != null);
		return manage;
	}

	/** Taps "添加打印机", picks the paired printer with this name and confirms it. */
	private static void addPrinter(PeripheralManageActivity manage, ListView list, String name) throws Exception {
		// The add row sits second to last, ahead of the copies row.
		list.performItemClick(null, list.getCount() - 2, list.getCount() - 2);
		Intent toAdd = shadowOf(manage).peekNextStartedActivityForResult().intent;
		AddPrinterActivity add = (AddPrinterActivity) OrderTestSupport.follow(manage, AddPrinterActivity.class);
		ListView found = (ListView) add.findViewById(R.id.listview);
		for (int i = 0; i < found.getCount(); i++) {
			// The printer is picked by name, because the add screen lists every paired device.
			if (name.equals(((PeripheralBean) found.getAdapter().getItem(i)).name)) {
				found.performItemClick(null, i, i);
			}
		}
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Hands the add screen's result back with the request that started it.
		shadowOf(manage).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	private static int count(File paper, String text) throws Exception {
		// The output is decoded as GBK, so the Chinese receipt text can be matched.
		String printed = new String(Files.readAllBytes(paper.toPath()), Charset.forName("GBK"));
		// Pattern.quote makes the dot literal, and limit -1 keeps trailing empty pieces, so pieces
		// minus one is the match count; for example, "a999.9b999.9" splits into three pieces,
		// which gives 2.
		return printed.split(Pattern.quote(text), -1).length - 1;
	}
}
