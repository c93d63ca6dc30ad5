/*
 * Runs a whiteboard session over one TCP socket. After the host calls initialize,
 * startCreateWhiteboard sends a create request, and the create reply triggers the page download
 * and join. startJoinWhiteboard instead downloads the page and then joins on a worker thread.
 * appJoinReply posts showWhiteboard to the main thread, handing the view the socket and the
 * downloaded page. Replies arrive through the handlers registered with GlobalHandle in openSocket,
 * and their UI changes go through mHandler. Closing moves mSocket into closingSocket so that the
 * release or leave reply can halt it.
 */
package com.seldavo.limnernotes.appinterface;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavo.limnernotes.ILimnerNotes;
import com.seldavo.limnernotes.NotesView;
import com.seldavo.limnernotes.NotesView2;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.app.IAppMsgClientHandler;
import com.seldavo.limnernotes.message2.app.msgAppCreateRequest;
import com.seldavo.limnernotes.message2.app.msgAppJoinRequest;
import com.seldavo.limnernotes.message2.app.msgAppLeaveRequest;
import com.seldavo.limnernotes.message2.app.msgAppReleaseRequest;
import com.seldavo.limnernotes.message2.doc.IDocMsgClientHandler;
import com.seldavo.limnernotes.net.tcp.TcpSocket;
import com.yiqiao.app.R;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.io.IOException;

/**
 * 白板界面：连接白板服务器，创建或加入文档，经FTP取得页面图片后在NotesView2上共同绘图。
 * The server answers on the socket's read thread; the view is shown once the join is answered.
 * initialize takes no server address: the host sets serverAddr first.
 */
public class Fragment_LimnerNotes extends Fragment
		implements ILimnerNotes, IAppMsgClientHandler, IDocMsgClientHandler {

	/**
	 * True while the full-screen button has hidden the bars; closeFullScreen clears it.
	 */
	public boolean isFullScreen = false;

	// 服务器参数
	protected String serverAddr;
	protected int serverPort;
	protected int ftpPort;
	protected int corpID;
	protected int userID;

	private TcpSocket mSocket;
	/**
	 * The socket whose release or leave request is still waiting for an answer; haltClosingSocket
	 * halts and clears it.
	 */
	private TcpSocket closingSocket;
	// 当前文档
	private int docID = -1;
	/**
	 * Decides whether uninitialize releases or leaves, and whether a successful join is shared.
	 */
	private boolean isCreator;
	private int docType;
	private int docWidth;
	private int docHeight;
	private String docFileName;
	private String docPath;
	private File pageDir;
	private File pageFile;

	/**
	 * Bound to the main looper so the socket read thread and the download thread can post UI work.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	protected NotesView2 notesView;
	private TextView TV_Info;
	private LinearLayout paletteBar;
	private LinearLayout mainToolBar;
	private LinearLayout editTextBar;
	private EditText editText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.limnernotes_limnernotes, container, false);
		// Downloaded pages go into the app's cache directory.
		pageDir = inflater.getContext().getCacheDir();
		TV_Info = (TextView) view.findViewById(R.id.TV_Info);
		notesView = (NotesView2) view.findViewById(R.id.NV_View);
		// The drawing view stays hidden, and so has no surface, until a page is joined.
		notesView.setVisibility(View.GONE);
		initiaPaletteToolBar(view);
		initiaMainToolBar(view);
		initiaEditTextBar(view);
		return view;
	}

	/***************************************
	 * 宿主调用
	 **************************************/

	public void initialize(int serverPort, int ftpPort, int corpID, int userID) {
		this.serverPort = serverPort;
		this.ftpPort = ftpPort;
		this.corpID = corpID;
		this.userID = userID;
	}

	/**
	 * Closes the whiteboard: the creator releases the document, a member leaves it. The socket is
	 * halted when the server has answered.
	 */
	public void uninitialize() {
		if (docID >= 0 && isCreator) {
			sendMsg(new msgAppReleaseRequest(docID));
			closeSocketOnReply();
		} else if (docID >= 0) {
			// A member leaves: onLeave sends the request and parks the socket.
			onLeave();
		} else if (mSocket != null) {
			// With no document joined there is no reply to wait for, so the socket is halted at
			// once.
			mSocket.halt();
			mSocket = null;
		}
		if (notesView != null) {
			notesView.setVisibility(View.GONE);
		}
	}

	/**
	 * Creates a blank page the size of the screen; the server's reply names it on the FTP server.
	 */
	public void startCreateWhiteboard() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// openSocket must run before sendMsg, which sends on mSocket; it also resets docID to -1.
		openSocket();
		isCreator = true;
		docType = 0;
		// The blank page takes the screen's pixel size, for example 1080 x 1920.
		docWidth = dm.widthPixels;
		docHeight = dm.heightPixels;
		docFileName = "";
		sendMsg(new msgAppCreateRequest(corpID, userID, docWidth, docHeight));
	}

	public void startJoinWhiteboard(final int ID, int type, int width, int height, String fileName, final String downloadPath) {
		openSocket();
		isCreator = false;
		docType = type;
		docWidth = width;
		docHeight = height;
		docFileName = fileName;
		// The FTP download blocks, so it runs on a new thread, and joinDoc sends the join from
		// there.
		new Thread() {
			public void run() {
				joinDoc(ID, downloadPath);
			}
		}.start();
	}

	/**
	 * Tells the others of a created whiteboard; the host does the telling.
	 */
	public void shareWhiteboard(int ID, int type, int width, int height, String fileName, String downloadPath) {
	}

	public void unshareWhiteboard(int ID) {
	}

	public void onLeave() {
		if (docID >= 0) {
			sendMsg(new msgAppLeaveRequest(docID));
			closeSocketOnReply();
		}
	}

	public void closeFullScreen() {
		isFullScreen = false;
		TV_Info.setVisibility(View.VISIBLE);
		// The palette bar comes back only if palette mode is still active.
		if (notesView.getFunctionMode() == NotesView.MODE_PALETTE)
			paletteBar.setVisibility(View.VISIBLE);
		mainToolBar.setVisibility(View.VISIBLE);
	}

	/***************************************
	 * 网络
	 **************************************/

	private void openSocket() {
		// The handlers are registered before connecting so that replies on this socket reach this
		// fragment.
		GlobalHandle.setAppMsgHandler(this);
		GlobalHandle.setDocMsgHandler(this);
		docID = -1;
		mSocket = new TcpSocket();
		try {
			mSocket.init(serverAddr, serverPort);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeSocketOnReply() {
		// Halting is deferred so the server's reply can still be read on this socket. docID -1
		// makes later notices for the old document fail the check in appReleaseNotify.
		closingSocket = mSocket;
		mSocket = null;
		docID = -1;
	}

	private void sendMsg(MessageBase msg) {
		msg.packMsg();
		try {
			mSocket.Send(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the page over FTP, then asks to join. Runs off the main thread.
	 */
	private void joinDoc(int ID, String path) {
		docPath = path;
		// The local name is the last path segment: "/wb/12/page1.png" becomes cacheDir/page1.png,
		// and a path without '/' is used whole.
		pageFile = new File(pageDir, path.substring(path.lastIndexOf('/') + 1));
		try {
			FTPClient ftp = new FTPClient();
			ftp.connect(serverAddr, ftpPort);
			// Anonymous login with an empty password.
			ftp.login("anonymous", "");
			ftp.download(path, pageFile);
			ftp.logout();
			ftp.disconnect(true);
		} catch (Exception e) {
			e.printStackTrace();
			postInfoText("白板页面下载失败");
			// On failure, docID stays -1 and no join is sent, so the view stays hidden.
			return;
		}
		// docID is set before the join request so that notices for this document match it.
		docID = ID;
		sendMsg(new msgAppJoinRequest(ID, corpID, userID));
	}

	private void showWhiteboard() {
		// The view gets this fragment as its ILimnerNotes callback, the session's socket, and the
		// one downloaded page as a one-element array.
		notesView.setLimnerNotes(this);
		notesView.setUserID(userID);
		notesView.setTcpSocket(mSocket);
		notesView.setMultiFile(new File[]{pageFile});
		notesView.setVisibility(View.VISIBLE);
	}

	private void postInfoText(final String text) {
		mHandler.post(new Runnable() {
			public void run() {
				setInfoText(text);
			}
		});
	}

	@Override
	public void appCreateReply(int ID, String FilePath) {
		// joinDoc is called directly, so the download runs on the thread that delivered this
		// reply.
		joinDoc(ID, FilePath);
	}

	@Override
	public void appJoinReply(int ID, int result) {
		// Any non-zero result counts as a failed join.
		if (result != 0) {
			postInfoText("加入白板失败");
			return;
		}
		mHandler.post(new Runnable() {
			public void run() {
				showWhiteboard();
			}
		});
		// Only the creator shares the document; a member joined one that was already shared.
		if (isCreator)
			shareWhiteboard(ID, docType, docWidth, docHeight, docFileName, docPath);
	}

	@Override
	public void appReleaseReply(int ID, int result) {
		// The result is not checked; the parked socket is halted either way.
		haltClosingSocket();
	}

	@Override
	public void appLeaveReply(int ID, int result) {
		haltClosingSocket();
	}

	private void haltClosingSocket() {
		if (closingSocket != null) {
			closingSocket.halt();
			closingSocket = null;
		}
	}

	/**
	 * The creator has closed the whiteboard: this member's view closes too.
	 */
	@Override
	public void appReleaseNotify(int ID, int userID) {
		// This skips notices for other documents and, once this side has closed, any notice, since
		// docID is then -1.
		if (ID != docID)
			return;
		// A notice expects no reply from this side, so the socket is parked and halted
		// immediately.
		closeSocketOnReply();
		haltClosingSocket();
		mHandler.post(new Runnable() {
			public void run() {
				notesView.setVisibility(View.GONE);
				setInfoText("白板已关闭");
			}
		});
	}

	@Override
	public void appLeaveNotify(int ID, int userID) {
		postInfoText("用户" + userID + "离开白板");
	}

	@Override
	public void docConvertReply(int id, int result) {
		postInfoText("文档转换：" + result);
	}

	@Override
	public void docConvertResult(int id, int progress) {
		postInfoText("文档转换进度：" + progress);
	}

	/***************************************
	 * 工具栏
	 **************************************/

	private void initiaPaletteToolBar(View view) {
		paletteBar = (LinearLayout) view.findViewById(R.id.LL_PaletteBar);
		paletteBar.setVisibility(View.GONE);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The palette exists only once the page is shown; codes 1, 2, 3 mean size, color
				// and pattern.
				if (notesView.mPaletteView == null)
					return;
				switch (v.getId()) {
				case R.id.bt_Size:
					notesView.mPaletteView.onToolsOption(1);
					break;
				case R.id.bt_Color:
					notesView.mPaletteView.onToolsOption(2);
					break;
				case R.id.bt_Pattern:
					notesView.mPaletteView.onToolsOption(3);
					break;
				case R.id.bt_Back:
					notesView.mPaletteView.onBack();
					break;
				case R.id.bt_Forward:
					notesView.mPaletteView.onForward();
					break;
				}
			}
		};
		for (int id : new int[]{R.id.bt_Size, R.id.bt_Color, R.id.bt_Pattern, R.id.bt_Back, R.id.bt_Forward}) {
			((Button) view.findViewById(id)).setOnClickListener(listener);
		}
	}

	private void initiaMainToolBar(View view) {
		mainToolBar = (LinearLayout) view.findViewById(R.id.LL_ToolBar);

		ImageButton IB_gesture = (ImageButton) view.findViewById(R.id.IB_Gesture);
		IB_gesture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paletteBar.setVisibility(View.GONE);
				// The bar hides either way, but the mode switches only once the palette exists.
				if (notesView.mPaletteView != null)
					notesView.setFunctionMode(NotesView.MODE_GESTURE);
			}
		});
		ImageButton IB_palette = (ImageButton) view.findViewById(R.id.IB_Palette);
		IB_palette.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paletteBar.setVisibility(View.VISIBLE);
				notesView.setFunctionMode(NotesView.MODE_PALETTE);
			}
		});
		ImageButton IB_FullScreen = (ImageButton) view.findViewById(R.id.IB_FullScreen);
		IB_FullScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Full screen hides every bar; closeFullScreen brings them back.
				isFullScreen = true;
				TV_Info.setVisibility(View.GONE);
				paletteBar.setVisibility(View.GONE);
				mainToolBar.setVisibility(View.GONE);
			}
		});
		ImageButton IB_PrePage = (ImageButton) view.findViewById(R.id.IB_PrePage);
		IB_PrePage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page buttons do nothing until the page is shown.
				if (notesView.mPaletteView != null)
					notesView.onPrePage();
			}
		});
		ImageButton IB_NextPage = (ImageButton) view.findViewById(R.id.IB_NextPage);
		IB_NextPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (notesView.mPaletteView != null)
					notesView.onNextPage();
			}
		});
	}

	private void initiaEditTextBar(View view) {
		editTextBar = (LinearLayout) view.findViewById(R.id.LL_EditText);
		editTextBar.setVisibility(View.GONE);
		editText = (EditText) view.findViewById(R.id.et_editText);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Each keystroke pushes the whole text with false; closeEditTextView sends the
				// final text with true.
				notesView.mPaletteView.setEditText(editable.toString(), false);
			}
		});
	}

	/**************************************
	 * ILimnerNotes中的公共方法，供画笔调用
	 **************************************/

	@Override
	public void openEditTextView() {
		// While the text bar is open, the palette buttons are disabled and the main toolbar
		// hidden; closeEditTextView restores both.
		setPaletteToolEnabled(false);
		mainToolBar.setVisibility(View.GONE);
		editTextBar.setVisibility(View.VISIBLE);
		editText.requestFocusFromTouch();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until closeEditTextView hides it explicitly.
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void closeEditTextView() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		editTextBar.setVisibility(View.GONE);
		notesView.mPaletteView.setEditText(editText.getText().toString(), true);
		setPaletteToolEnabled(true);
		mainToolBar.setVisibility(View.VISIBLE);
	}

	private void setPaletteToolEnabled(boolean b) {
		View view = getView();
		// These are the same five buttons that initiaPaletteToolBar wires.
		for (int id : new int[]{R.id.bt_Size, R.id.bt_Color, R.id.bt_Pattern, R.id.bt_Back, R.id.bt_Forward}) {
			view.findViewById(id).setEnabled(b);
		}
	}

	@Override
	public void setInfoText(String text) {
		// Touches a view, so it must run on the main thread; network callbacks go through
		// postInfoText.
		TV_Info.setText(text);
	}
}
