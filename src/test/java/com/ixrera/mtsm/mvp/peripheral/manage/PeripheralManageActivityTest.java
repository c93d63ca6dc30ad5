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
import com.ixrera.mtsm.fragment.dialog.ListViewDialog;
import com.ixrera.mtsm.mvp.peripheral.add.AddPrinterActivity;
import com.yiqiao.app.R;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;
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
		OrderTestSupport.stop();
	}

	@Test
	public void aPairedPrinterIsAddedConnectedAndPrintsTheTestReceipt() throws Exception {
		OrderTestSupport.server().first("corps", "id", 755800300).put("servicetype", 3);
		// the host binds the app's print service when MainActivity asks for it
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), GpPrintService.class),
				Robolectric.setupService(GpPrintService.class).onBind(new Intent()));
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(printer).setName("GP-58");
		shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));

		MainActivity main = OrderTestSupport.loginToMain();
		main.findViewById(R.id.setting).performClick();
		FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter();
		ListView settings = (ListView) tabs.getItem(2).getView().findViewById(R.id.listView);
		for (int i = 0; i < settings.getCount(); i++) {
			if ("外设管理".equals(((TextView) settings.getAdapter().getView(i, null, settings).findViewById(R.id.text)).getText())) {
				settings.performItemClick(null, i, i);
			}
		}
		final PeripheralManageActivity manage = (PeripheralManageActivity) OrderTestSupport.follow(main, PeripheralManageActivity.class);
		final ListView list = (ListView) manage.findViewById(R.id.listview);
		OrderTestSupport.waitFor(() -> list.getAdapter() != null && list.getCount() == 3);
		assertTrue(OrderTestSupport.texts(list.getAdapter().getView(1, null, list)).contains("添加打印机"));

		list.performItemClick(null, 1, 1);
		Intent toAdd = shadowOf(manage).peekNextStartedActivityForResult().intent;
		AddPrinterActivity add = (AddPrinterActivity) OrderTestSupport.follow(manage, AddPrinterActivity.class);
		ListView found = (ListView) add.findViewById(R.id.listview);
		assertEquals(1, found.getCount());
		found.performItemClick(null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(add.isFinishing());
		shadowOf(manage).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(4, list.getCount());
		assertEquals("GP-58", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.printer_name)).getText());

		list.getAdapter().getView(1, null, list).findViewById(R.id.connect_state).performClick();
		OrderTestSupport.waitFor(() -> "断开连接".equals(((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.connect_state)).getText().toString()));

		// two copies of each receipt, stored for the corp
		list.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		ListViewDialog copies = (ListViewDialog) manage.getSupportFragmentManager().findFragmentByTag("CHOSEPRINTNUM");
		((AlertDialog) copies.getDialog()).getListView().performItemClick(null, 1, 1);
		OrderTestSupport.waitFor(() -> "2".equals(((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.right_text))
				.getText().toString()));
		assertEquals("2", StandIns.mts.first("corps", "id", 755800300).get("printValue"));

		manage.findViewById(R.id.bottom_button).performClick();
		final File paper = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gprinter/2.prn");
		OrderTestSupport.waitFor(() -> paper.exists() && count(paper, "999.9") == 2);
		assertEquals(4, count(paper, "测试成功"));
	}

	private static int count(File paper, String text) throws Exception {
		String printed = new String(Files.readAllBytes(paper.toPath()), Charset.forName("GBK"));
		return printed.split(Pattern.quote(text), -1).length - 1;
	}
}
