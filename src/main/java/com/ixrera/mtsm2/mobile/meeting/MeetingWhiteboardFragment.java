package com.ixrera.mtsm2.mobile.meeting;

import com.ixrera.mts.iface.FacadeImpl;
import com.ixrera.mts.iface.IFacade;
import com.seldavo.limnernotes.appinterface.WhiteboardFragment;

/**
 * 会议白板：白板服务器地址来自设置，创建的白板经SOAP共享给会议成员。
 */
public class MeetingWhiteboardFragment extends WhiteboardFragment {

	private int mid;
	private int confid;

	public void initialize(int mid, int confid, String tcpAddr, int tcpPort, int ftpPort, int corpID, int userID) {
		this.mid = mid;
		this.confid = confid;
		// serverAddr is set before the inherited initialize runs. mid and confid are kept for
		// shareWhiteboard.
		serverAddr = tcpAddr;
		initialize(tcpPort, ftpPort, corpID, userID);
	}

	/**
	 * The server pushes the whiteboard to the other members as a chat row they can join.
	 */
	@Override
	public void shareWhiteboard(final int ID, final int type, final int width, final int height, final String fileName, final String downloadPath) {
		// Shared locally first. The SOAP call then runs on its own thread because Android forbids
		// network calls on the main thread. Its result is not checked.
		super.shareWhiteboard(ID, type, width, height, fileName, downloadPath);
		new Thread() {
			public void run() {
				IFacade service = new FacadeImpl();
				// The SOAP order is mid, confid, whiteboard ID (FacadeImpl passes them on as given).
				service.shareConfWhiteBoard(mid, confid, ID, type, width, height, fileName, downloadPath);
			}
		}.start();
	}
}
