/*
 * Drives the one-to-one chat screen against the servers that ChatTestSupport.loginToMain starts:
 * each test logs in to the main screen, then opens the chat with pid 22 through openChatWithLisi.
 * The tests read the chat's history list and footer views directly, follow the activities it
 * starts through Robolectric shadows, and wait on background work with StandIns.waitFor. The
 * @After method halts and clears the SIP engine that the login leaves in the static
 * Receiver.mObveliaEngine, so the next test's login finds none.
 */
package com.ixrera.mtsm2.mobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixrera.mts.mobile.persistence.dao.MsgP2PDao;
import com.ixrera.mts.mobile.persistence.model.MsgP2P;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.ixrera.mtsm.mvp.playaudio.PlayAudioView;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.ChatTestSupport;
import com.yiqiao.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.mts.MtsServer;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The one-to-one chat with a colleague: a sent text is shown and heads the conversation; the
 * voice mode's hold-to-talk bar takes the text field's place with its word; a call
 * record row opens the playback of its recording, which back closes; a picture taken in the chat, and one the
 * colleague sends, show as picture rows that open full size.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PChatUITest {

	@After
	public void stop() {
		// JUnit runs this after failed tests too, so a failure still stops the engine and the
		// servers before the next login.
		ChatTestSupport.stop();
	}

	@Test
	public void aSentTextIsShownAndHeadsTheConversation() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		P2PChatUI chat = openChatWithLisi(main);
		ChatFooter1 footer = (ChatFooter1) chat.findViewById(R.id.nav_footer);
		footer.setText("明天见");
		// The send button takes the footer's text; the field is then expected to be empty, and the
		// text to appear both in this chat's history and among the personal messages' rows on the
		// main screen.
		footer.sendBtn.performClick();
		assertEquals("", footer.getText().toString());
		assertTrue(ChatTestSupport.texts((ListView) chat.findViewById(R.id.chatting_history_lv)).contains("明天见"));
		// Opening the personal messages from the main screen shows that the sent text became the
		// conversation's row there.
		assertTrue(ChatTestSupport.rows(ChatTestSupport.openPersonalMessages(main)).contains("明天见"));
	}

	@Test
	public void theVoiceModeBarShowsItsWordInTheTextFieldsPlace() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		P2PChatUI chat = openChatWithLisi(main);
		ChatFooter1 footer = (ChatFooter1) chat.findViewById(R.id.nav_footer);
		ArrayList<View> words = new ArrayList<View>();
		// Finds the hold-to-talk label by its text; words.get(0) throws if no view in the footer
		// carries that text.
		footer.findViewsWithText(words, "按住说话", View.FIND_VIEWS_WITH_TEXT);
		View word = words.get(0);
		View edit = footer.findViewById(R.id.edit);
		// Idling the main looper runs the pending layout pass, so the widths read below are
		// measured ones and not 0.
		shadowOf(Looper.getMainLooper()).idle();
		int place = edit.getWidth();
		assertTrue(place > 0 && footer.chatting_content_et.getWidth() > 0);
		// In text mode the label takes no width at all.
		assertEquals(0, word.getWidth());

		// Switches to voice mode: the edit goes GONE, and the talk bar should take exactly the
		// width the edit had, with the label filling the bar.
		footer.new_input_phone.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, edit.getVisibility());
		assertEquals(place, footer.talk.getWidth());
		assertEquals(place, word.getWidth());
		assertEquals(footer.talk.getHeight(), word.getHeight());

		// A second click switches back, so the toggle is checked in both directions.
		footer.new_input_phone.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, footer.talk.getVisibility());
		assertEquals(place, edit.getWidth());
		assertEquals(0, word.getWidth());
	}

	@Test
	public void aCallRecordRowOpensThePlaybackWhichPlaysTheRecording() throws Exception {
		MainActivity main = ChatTestSupport.loginToMain();
		// a recorded call to 李四, stored as the message intake stores it, its recording downloaded before
		MsgP2P call = new MsgP2P();
		// These fields make a stored call record; ttype 1 and tid 22 match the extras
		// openChatWithLisi passes, and fpath names the folder where the recording is looked up.
		call.setTtype(1);
		call.setTid("22");
		call.setMid(-1);
		call.setMsgtype(1052680);
		call.setNumberl("13900000000");
		call.setStime("2024-05-02 10:00:00");
		call.setDur(35);
		call.setFee(0.5);
		call.setFpath("20240502/c1");
		call.setCreatems(System.currentTimeMillis());
		new MsgP2PDao().saveOrUpdate(call);
		// The recording is Audio.voc at the fpath under the temp orders folder; its three bytes
		// are not real audio, so the player is given its length below.
		File voc = new File(Tools.tempFolderInOrders() + "20240502/c1/Audio.voc");
		voc.getParentFile().mkdirs();
		Files.write(voc.toPath(), new byte[] { 1, 2, 3 });
		// ShadowMediaPlayer needs media info registered for a data source before it can play it;
		// the 35000 ms here match the record's dur of 35 seconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voc.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(35000, 0));

		P2PChatUI chat = openChatWithLisi(main);
		ListView list = (ListView) chat.findViewById(R.id.chatting_history_lv);
		// The call record is taken as the last row of the history.
		int row = list.getAdapter().getCount() - 1;
		list.getAdapter().getView(row, null, list).findViewById(R.id.play).performClick();
		PlayAudioView playback = (PlayAudioView) OrderTestSupport.follow(chat, PlayAudioView.class);
		final ListView info = (ListView) playback.findViewById(R.id.list);
		// The playback's info list fills in the background; the wait ends once it shows the
		// number, the duration in seconds and the fee.
		StandIns.waitFor(() -> ChatTestSupport.texts(info).containsAll(Arrays.asList("13900000000", "35秒", "0.5元")));
		View play = playback.findViewById(R.id.play);
		play.performClick();
		// Playing swaps the button's background to the stop drawable, which shows that playback
		// started.
		assertEquals(R.drawable.stop_to, shadowOf(play.getBackground()).getCreatedFromResId());
		// back, as the close button, lets go of the player and of the audio focus
		playback.onBackPressed();
		assertTrue(playback.isFinishing());
		assertTrue(shadowOf((AudioManager) playback.getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener() != null);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPictureTakenInTheChatOrSentByTheColleagueShowsAndOpensFullSize() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the camera writes to the card
		MainActivity main = ChatTestSupport.loginToMain();
		// An in-memory PNG, served below as the colleague's picture file.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		P2PChatUI chat = openChatWithLisi(main);
		((ChatFooter1) chat.findViewById(R.id.nav_footer)).showBtn.performClick();
		// The footer's show button reveals the panel whose picture button opens a dialog of
		// choices; item 1 is the camera.
		chat.findViewById(R.id.add_pic_btn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拍照
		// a file:// URI would crash on Android 7+ (FileUriExposedException)
		assertEquals("content", ChatTestSupport.takePhoto(chat).getScheme());
		// uploaded, the picture is announced to 李四 (userid 12); 李四 answers with a picture of his own
		StandIns.waitFor(() -> StandIns.mts.first("Msg", "type", 1050626, "receivers", "12") != null);
		// The server's files map is private, so reflection puts the PNG bytes under pic/lisi.png,
		// the name the colleague's message content refers to.
		Field files = MtsServer.class.getDeclaredField("files");
		files.setAccessible(true);
		((Map<String, byte[]>) files.get(StandIns.mts)).put("pic/lisi.png", png.toByteArray());
		// messageFromColleague only stores the message on the server; passing its id to
		// BroadcastManager.receiveMsg is what makes the app fetch it.
		BroadcastManager.receiveMsg(String.valueOf(ChatTestSupport.messageFromColleague(1050626, "11", "1", "lisi.png")));
		// Done when the DAO lists two records for pid 22: the taken picture and the received one.
		StandIns.waitFor(() -> new MsgP2PDao().getList(1, "22", 1).size() == 2);

		// The chat is opened again so its list is built from the stored records, including the
		// received picture.
		chat = openChatWithLisi(main);
		ListView list = (ListView) chat.findViewById(R.id.chatting_history_lv);
		String shown = null;
		for (int row = 0; row < 2; row++) {
			list.getAdapter().getView(row, null, list).findViewById(R.id.chatting_content_iv).performClick();
			Intent view = shadowOf(chat).getNextStartedActivity();
			assertEquals("image/*", view.getType());
			shown = view.getData().getPath();
			assertTrue(new File(shown).isFile());
		}
		assertEquals(Tools.chatImgFolder() + "lisi.png", shown);
	}

	/** The chat with 李四 (pid 22), as ContactInfoUI opens it. */
	private static P2PChatUI openChatWithLisi(MainActivity main) {
		// The ttype and tid extras pick the conversation; setup runs create, start and resume, so
		// the views exist on return.
		Intent intent = new Intent(main, P2PChatUI.class);
		intent.putExtra("ttype", 1);
		intent.putExtra("tid", "22");
		return Robolectric.buildActivity(P2PChatUI.class, intent).setup().get();
	}
}
