/*
 * Plays a second meeting member over a raw TCP socket to the whiteboard port while the app signs
 * in as the first. The socket creates a 200x150 board, joins it and announces it as a chat message
 * of type 2101249 carrying the board's id and path. Once that message is stored, MeetingChatUI2
 * shows a join button. The join is checked by the (1/1) info text and the leave by a 0x020C frame
 * on the socket. A second tap of add_white_board creates the app's own board, which must reach the
 * server as a Msg of the same type whose content WhiteBoard.getInstance resolves.
 */
package com.seldavo.limnernotes.appinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.MsgP2MDao;
import com.ixrera.mts.mobile.persistence.model.MsgP2M;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.mvp.meetingchat.MeetingChatViewTest;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.ChatTestSupport;
import com.ixrera.mtsm2.mobile.WhiteBoard;
import com.ixrera.mtsm2.mobile.meeting.MeetingChatUI2;
import com.ixrera.util.SharePreferenceUtil;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.app.msgAppCreateRequest;
import com.seldavo.limnernotes.message2.app.msgAppJoinRequest;
import com.seldavo.limnernotes.tools.DataChange;
import com.yiqiao.app.R;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The meeting whiteboard between members: 李四 shares his whiteboard into the meeting, 张三 joins
 * it from the chat row of MeetingChatUI2 and leaves it, then creates his own, which the MTS
 * server passes on to the meeting.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingWhiteboardShareTest {

	@After
	public void stop() {
		ChatTestSupport.stop();
	}

	@Test
	public void aSharedWhiteboardIsJoinedFromItsChatRowLeftAndAnOwnOneShared() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		SharePreferenceUtil sp = MtsmApplication.getSharePreferenceUtil();
		StandIns.whiteboard();
		Map<String, Object> conf = MeetingChatViewTest.startMeeting(main, "白板会");
		final int mid = ((Number) conf.get("mid")).intValue();

		// 李四 opens a whiteboard and shares it into the meeting
		Socket lisi = new Socket("127.0.0.1", ((Number) StandIns.mts.setting("wbTcpPort")).intValue());
		lisi.setSoTimeout(10000);
		DataInputStream in = new DataInputStream(lisi.getInputStream());
		send(lisi, new msgAppCreateRequest(5, 12, 200, 150));
		// The create reply's body starts with a four-byte board id, then a length byte at offset
		// 4, then that many GB2312 bytes of path from offset 5.
		byte[] reply = readFrame(in, 0x0202);
		int id = DataChange.byte2Int(reply, 0);
		String path = new String(reply, 5, reply[4], "GB2312");
		send(lisi, new msgAppJoinRequest(id, 5, 12));
		readFrame(in, 0x0204);
		// The message content carries what the chat row needs: the board id, type 0, the 200x150
		// size and the path from the create reply.
		ChatTestSupport.messageFromColleague(2101249, mid, conf.get("ID"), "{\"ID\":" + id
				+ ",\"type\":0,\"width\":200,\"height\":150,\"fileName\":\"\",\"downloadPath\":\"" + path + "\"}");
		BroadcastManager.receiveMsg("0");
		// Passes once a message of type 2101249 is stored in the local MsgP2M list for the
		// meeting.
		StandIns.waitFor(() -> {
			for (MsgP2M m : new MsgP2MDao().getList(mid)) {
				if (m.getMsgtype() == 2101249) return true;
			}
			return false;
		});

		// 张三 joins it from the chat row, and leaves it
		Intent intent = new Intent(main, MeetingChatUI2.class).putExtra("tid", String.valueOf(mid));
		MeetingChatUI2 ui = Robolectric.buildActivity(MeetingChatUI2.class, intent).setup().get();
		ListView chats = (ListView) ui.findViewById(R.id.chatting_history_lv);
		View join = null;
		// Walks the rows from the top until one of them has a join button.
		for (int i = 0; join == null; i++) {
			join = chats.getAdapter().getView(i, null, chats).findViewById(R.id.join);
		}
		join.performClick();
		// The board opens in the sliding_content fragment of the same activity.
		final View board = ui.getFragmentManager().findFragmentById(R.id.sliding_content).getView();
		StandIns.waitFor(() -> ((TextView) board.findViewById(R.id.TV_Info)).getText().toString().endsWith("(1/1)"));
		// Tapping add_white_board while the board is open leaves it, and the socket then receives
		// a 0x020C frame.
		ui.findViewById(R.id.add_white_board).performClick();
		byte[] left = readFrame(in, 0x020C);
		assertEquals(id, DataChange.byte2Int(left, 0));
		// Offset 0 of the leave body holds the board id and offset 4 holds the id of the user who
		// left.
		assertEquals(Integer.parseInt(sp.getUserId()), DataChange.byte2Int(left, 4));
		// Closes the other member's side before the app creates its own board.
		lisi.close();

		// 张三's own whiteboard reaches the meeting as a message that names it
		ui.findViewById(R.id.add_white_board).performClick();
		// The app's own board is found by type 2101249 and the signed-in user's id, and param1
		// must hold the meeting id.
		StandIns.waitFor(() -> StandIns.mts.first("Msg", "type", 2101249, "userid", Integer.parseInt(sp.getUserId())) != null);
		Map<String, Object> shared = StandIns.mts.first("Msg", "type", 2101249, "userid", Integer.parseInt(sp.getUserId()));
		assertEquals(String.valueOf(mid), shared.get("param1"));
		assertNotNull(WhiteBoard.getInstance(String.valueOf(shared.get("content"))));
	}

	private static void send(Socket s, MessageBase msg) throws Exception {
		msg.packMsg();
		// packMsg fills Packet, so it has to run before the write.
		s.getOutputStream().write(msg.Packet);
	}

	/** The body of the next frame of the type, skipping the others (relayed strokes). */
	private static byte[] readFrame(DataInputStream in, int type) throws Exception {
		// Frames of other types are read in full and dropped until the wanted type arrives.
		// readFully throws at the end of the stream, and a 10 s socket timeout ends the wait.
		while (true) {
			byte[] header = new byte[8];
			in.readFully(header);
			// The 8-byte header holds the body length little-endian in bytes 2 and 3 and the type
			// in bytes 4 and 5. For example, bytes 0x10 0x00 give length 16, and bytes 0x02 0x02
			// give type 0x0202.
			byte[] body = new byte[(header[2] & 0xFF) | (header[3] & 0xFF) << 8];
			in.readFully(body);
			if (((header[4] & 0xFF) | (header[5] & 0xFF) << 8) == type) {
				return body;
			}
		}
	}
}
