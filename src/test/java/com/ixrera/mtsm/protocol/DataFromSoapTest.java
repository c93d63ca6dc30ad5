/*
 * Tests the SOAP client against an MtsServer on a free port. Setup points the app's saved server
 * IP and web port at it, so DataFromSoap and LoginService reach it only through the preferences.
 * The tests cover the login steps with the right and wrong passwords, the admin lookup, and how a
 * SOAP fault reaches callers.
 */
package com.ixrera.mtsm.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixrera.mts.iface.LoginService;
import com.ixrera.mts.mobile.SoapClient;
import com.ixrera.mtsm.protocol.bean.GetUserCorpResult;
import com.ixrera.mtsm2.mobile.MtsUser;
import com.ixrera.util.SharePreferenceUtil;

import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.robolectric.RobolectricTestRunner;

import standin.mts.MtsServer;

/**
 * The SOAP client against the MTS stand-in on a free localhost port, reached through the app's
 * own settings (server address and web port).
 */
@RunWith(RobolectricTestRunner.class)
public class DataFromSoapTest {

	private MtsServer server;
	private SharePreferenceUtil sp;

	@Before
	public void startServer() throws Exception {
		// Port 0 takes a free port, which is read back with getPort.
		server = MtsServer.start(0);
		sp = MtsmApplication.getSharePreferenceUtil();
		sp.setserverIp("127.0.0.1");
		sp.setWebPort(server.getPort());
	}

	@After
	public void stopServer() {
		server.close();
	}

	@Test
	public void loginWithTheRightPasswordReachesTheCorpAndItsMtsHosts() throws Exception {
		DataFromSoap soap = new DataFromSoap();
		assertTrue(soap.setAccountLogin("13800000000", "123456") > 0);

		GetUserCorpResult corps = soap.getUserCorp("13800000000", "123456");
		assertEquals(1, corps.usercorp.size());
		assertEquals("示例科技", corps.usercorp.get(0).shortName);

		// the server decides the call type; a soft phone gets its SIP account with it
		server.first("users", "userid", 11).put("callType", 2);
		// callType 2 is put on user 11 before getUserInfo, so the reply carries it; initSP then
		// stores that reply in the preferences.
		JSONObject info = soap.getUserInfo(String.valueOf(corps.usercorp.get(0).id), "13800000000", "123456");
		sp.initSP(info);
		assertEquals("755800300", sp.getCorpId());
		// The MTS host stored from the reply points back at the local server's IP and port.
		assertEquals("127.0.0.1", sp.getMtsRecvIp());
		assertEquals(server.getPort(), sp.getMtsWebPort());
		assertEquals(SharePreferenceUtil.SOFT_PHONE, sp.getCallType());
		assertEquals("801", sp.getSipUserName(SharePreferenceUtil.CALL_BACK));
	}

	@Test
	public void theAdminLookupAsksTheSavedServer() throws Exception {
		// getAdmUser is given no host; it reaches the server only through the IP and port saved in
		// setup, and replies with a flag and an MtsUser.
		Object[] res = LoginService.getAdmUser(755800300, 11);
		assertEquals(true, res[0]);
		assertEquals("2001", ((MtsUser) res[1]).getMtsid());
		assertEquals(server.getPort(), ((MtsUser) res[1]).getWebport());
	}

	@Test
	public void aWrongPasswordIsRefusedAtEachLoginStep() throws Exception {
		DataFromSoap soap = new DataFromSoap();
		assertTrue(soap.setAccountLogin("13800000000", "654321") <= 0);
		// A refused corp lookup leaves usercorp null, and a refused info reply has a null user.
		assertNull(soap.getUserCorp("13800000000", "654321").usercorp);
		assertTrue(soap.getUserInfo("755800300", "13800000000", "654321").isNull("user"));
	}

	@Test
	public void aSoapFaultReachesTheCallersAsAFailure() throws Exception {
		DataFromSoap soap = new DataFromSoap();
		// Naming a method the server lacks makes it answer with a SOAP fault, which
		// getDataFromService turns into null.
		soap.getWayName = "noSuchMethod";
		assertNull(soap.getDataFromService(new LinkedHashMap<String, Object>()));
		try {
			// SoapClient.soap passes the fault on: the reply body is not a result, so the cast
			// fails with a ClassCastException that names SoapFault.
			SoapClient.soap("noSuchMethod", null);
			fail();
		} catch (ClassCastException e) {
			// the reply body is the SoapFault, not a result
			assertTrue(e.getMessage().contains("SoapFault"));
		}
	}
}
