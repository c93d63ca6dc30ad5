/*
 * Multi-page shared whiteboard view: each page is backed by a file and its own Matrix. The inner
 * palette turns local touches into drawing messages sent over a TcpSocket. While a stroke is in
 * progress it is shown at once as a temporary echo action in the PaletteMultiPage. When a received
 * drawing message carries the local user ID, the echo is removed through checkOwnMsg, the shape is
 * added and the view is redrawn. The palette constructor and openNetMsg read the fields set by
 * setPalette, setMultiFile, setNet and setUserID, so those setters should run first.
 */
package com.seldavo.limnernotes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message2.MessageBase;
import com.seldavo.limnernotes.message2.palette.msgPaletteCreateAdd;
import com.seldavo.limnernotes.message2.palette.msgPaletteCreateBack;
import com.seldavo.limnernotes.message2.palette.msgPaletteCreateFinish;
import com.seldavo.limnernotes.message2.palette.msgPaletteCreateForward;
import com.seldavo.limnernotes.message2.palette.msgPaletteCreateMove;
import com.seldavo.limnernotes.message2.palette.msgPaletteCreateSetCur;
import com.seldavo.limnernotes.message2.palette2.IPaletteMsgHandler;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateCircle;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateConfig;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateEraser;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateFillCircle;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateFillRect;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateLine;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreatePath;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateRect;
import com.seldavo.limnernotes.message2.palette2.msgPaletteCreateText;
import com.seldavo.limnernotes.message2.palette2.msgPaletteMultiPageBack;
import com.seldavo.limnernotes.message2.palette2.msgPaletteMultiPageForward;
import com.seldavo.limnernotes.net.tcp.TcpSocket;

import java.io.File;
import java.io.IOException;

public class NotesView2 extends NotesView {

	protected ILimnerNotes limnerNotes;

	/**
	 * Set only after openNetMsg has created and initialised its own socket, and closeNetMsg halts
	 * the socket only in that case.
	 */
	private boolean socketSign = false;
	
	// 本地数据
	private int int_userID;
	/**
	 * Zero-based page index; upDataInfoText displays it as curPage + 1.
	 */
	private short curPage;
	private short pageTote;

	// 网络参数
	private String remote_addr;
	private int remote_port;
	private int local_port;
	private TcpSocket mSocket;

	private PaletteMultiPage originalPalette;
	private File[] mFiles;
	/**
	 * One Matrix per page. setCurPage fills each slot on the first visit to that page.
	 */
	protected Matrix[] matrices = null;

	public NotesView2(Context context, AttributeSet attrs) {
		super(context, attrs, true);
		this.context = context;
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		setFocusable(true);
		mPaint = new Paint();
	}

	public void setLimnerNotes(ILimnerNotes limnerNotes) {
		this.limnerNotes = limnerNotes;
	}

	public void setUserID(int userID) {
		this.int_userID = userID;
	}

	public void setNet(String remote_addr, int remote_port, int local_port) {
		this.local_port = local_port;
		this.remote_port = remote_port;
		this.remote_addr = remote_addr;
	}

	public void setTcpSocket(TcpSocket socket) {
		this.mSocket = socket;
	}

	public void setPalette(PaletteMultiPage palette) {
		originalPalette = palette;
	}

	/**
	 * The page count follows the array length. A null array returns early and keeps the previous
	 * pages. It then opens page 0, which quietly does nothing if files[0] is null.
	 */
	public void setMultiFile(File[] files) {
		if (files == null) {
			return;
		}
		mFiles = files;
		matrices = new Matrix[mFiles.length];
		pageTote = (short) mFiles.length;
		setCurPage((short) 0);
	}

	/**
	 * Here pageTote, not files.length, sizes matrices and sets the bound that setCurPage checks.
	 */
	public void setMultiFile(File[] files, short pageTote) {
		if (files == null) {
			return;
		}
		mFiles = files;
		matrices = new Matrix[pageTote];
		this.pageTote = pageTote;
		setCurPage((short) 0);
	}

	/**
	 * Pages outside 0..pageTote-1, or pages with no file, return false and change nothing. For
	 * example, with pageTote 3 and curPage 2, onNextPage asks for page 3 and is refused. On
	 * success the page's Matrix is handed to super.matrix, so each page keeps its own transform.
	 */
	public boolean setCurPage(short pageNumber) {
		boolean b = false;
		if (pageNumber >= pageTote || pageNumber < 0
				|| mFiles[pageNumber] == null) {
			return b;
		} else {
			super.setFile(mFiles[pageNumber]);
			curPage = pageNumber;
			if (matrices[curPage] == null) {
				matrices[curPage] = new Matrix();
			}
			super.matrix = matrices[curPage];
			upDataInfoText();
			b = true;
			return b;
		}
	}

	/**
	 * The palette's echo actions are cleared only when the page really changes. At page 0 the
	 * request for page -1 is refused.
	 */
	public void onPrePage() {
		if (setCurPage((short) (curPage - 1))) {
			((PaletteView2) mPaletteView).changePage();
		}
	}

	public void onNextPage() {
		if (setCurPage((short) (curPage + 1))) {
			((PaletteView2) mPaletteView).changePage();
		}
	}

	/**
	 * Shows, for example, "a.png (2/5)" when curPage is 1 of 5 pages. mfile is the file most
	 * recently passed to setFile by setCurPage.
	 */
	protected void upDataInfoText() {
		if (limnerNotes != null) {
			limnerNotes
					.setInfoText(mfile.getName() + " (" + (curPage + 1) + "/"
							+ pageTote + ")");
		}
	}

	/**
	 * Reads pageTote at call time. That value becomes the page count of a new PaletteMultiPage
	 * when no palette was supplied through setPalette.
	 */
	@Override
	protected PaletteView CreatePaletteView() {
		return new PaletteView2(pageTote);
	}

	/**
	 * A socket that is already running is kept. Otherwise a new one replaces mSocket, and an
	 * IOException from init makes this return false with socketSign unchanged.
	 */
	@Override
	protected boolean openNetMsg() {
		boolean b = true;
		if (mSocket != null && mSocket.isRunning()) {

		} else {
			mSocket = new TcpSocket();
			try {
				mSocket.init(remote_addr, remote_port);
				socketSign = true;
			} catch (IOException e) {
				e.printStackTrace();
				b = false;
			}
		}
		return b;
	}

	@Override
	protected void closeNetMsg() {
		if (mSocket != null && socketSign) {
			mSocket.halt();
		}
	}

	public void openEditTextView() {
		if (limnerNotes != null) {
			limnerNotes.openEditTextView();
		}
	}

	public void closeEditTextView() {
		if (limnerNotes != null) {
			limnerNotes.closeEditTextView();
		}
	}

	public class PaletteView2 extends PaletteView implements
			IPaletteMsgHandler {

		/**
		 * Holds the echo actions and the shapes received from every user. It is supplied through
		 * setPalette, or else created with pageTote pages.
		 */
		private PaletteMultiPage mPalette = null;// 画布数据

		public static final int MAX_POINT = 50;
		/**
		 * Number of valid entries at the start of pointsPath.
		 */
		private int pointNum = 0;// 点.
		private PointF[] pointsPath;

		public static final int MAX_TIMER = 500;

		Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;

		private UserConfig oldConfig;

		public PaletteView2(int width, int height) {
			super(width, height);
		}

		/**
		 * Registers this instance with GlobalHandle as the palette message handler. oldConfig
		 * records the page, size and color last announced, and sendMsgInit sends it unchanged.
		 */
		public PaletteView2(short pageTote) {
			super();
			mPalette = originalPalette;
			if (mPalette == null) {
				mPalette = new PaletteMultiPage(pageTote);
			}
			GlobalHandle.setPaletteMsgHandler(this);
			oldConfig = new UserConfig(curPage,
					paintSizePanel.getCurrentSize(),
					colorPanel.getCurrentColor());
			pointsPath = new PointF[MAX_POINT];
		}

		@Override
		protected boolean onTouchEventDrawing(MotionEvent event) {
			boolean b = false;
			// getRealPoints converts the screen point into tempF. When it reports failure, the
			// event is not consumed.
			float[] pointF = new float[] { event.getX(), event.getY() };
			float[] tempF = new float[2];
			if (NotesView2.this.getRealPoints(tempF, pointF)) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// The config message goes out before any shape message, so receivers have the
					// current size, color and page first.
					checkUserConfig();
					createCurAction(tempF[0], tempF[1]);
					// The echo stays visible until a message with the local user ID arrives and
					// checkOwnMsg removes it.
					addEchoAction(curAction);
					pointsPath[0] = new PointF(tempF[0], tempF[1]);
					pointNum = 1;
					b = true;
					break;
				case MotionEvent.ACTION_MOVE:
					movePaint(tempF[0], tempF[1]);
					b = true;
					break;
				case MotionEvent.ACTION_UP:
					upPaint(tempF[0], tempF[1]);
					b = true;
					break;
				default:
					b = true;
					break;
				}
			}
			return b;
		}

		/**
		 * Tool codes, as upPaint shows: 0 is a path, 1 to 5 are two-point shapes, 6 is the eraser
		 * and 7 is text.
		 */
		private void movePaint(float x, float y) {
			switch (patternPanel.getCurrentPaintTool()) {
			case 0:
				// 路径
				if (pointNum < MAX_POINT) {
					curAction.move(x, y);
					pointsPath[pointNum++] = new PointF(x, y);
					// Example: the down event stores point 1, and 49 moves bring pointNum to 50.
					// That chunk of 50 points is sent, and the buffer restarts holding only the
					// last point.
					if (pointNum >= MAX_POINT) {
						sendMsg(new msgPaletteCreatePath(int_userID, pointsPath,
								pointNum));
						pointNum = 0;
						// Keeping the last point as the first point of the next chunk joins
						// consecutive chunks without a gap. A fresh echo action is started from
						// that point.
						pointsPath[pointNum++] = new PointF(x, y);// 留作下次循环
						createCurAction(x, y);
						addEchoAction(curAction);
						break;
					}
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// A two-point shape needs only the latest point. Setting pointNum to 2 records
				// that the pointer has moved.
				curAction.move(x, y);
				pointsPath[1] = new PointF(x, y);
				pointNum = 2;
				break;
			case 6:
				// 橡皮擦
				if (pointNum < MAX_POINT) {
					pointsPath[pointNum++] = new PointF(x, y);
					if (pointNum >= MAX_POINT) {
						sendMsg(new msgPaletteCreateEraser(int_userID,
								pointsPath, pointNum));
						pointNum = 0;
						pointsPath[pointNum++] = new PointF(x, y);// 留作下次循环
						createCurAction(x, y);
						addEchoAction(curAction);
						break;
					}
				}
				break;
			case 7:
				// 文本
				curAction.move(x, y);
				break;
			}
		}

		private void upPaint(float x, float y) {
			switch (patternPanel.getCurrentPaintTool()) {
			case 0:
				// Fewer than two points, for a tap or a release right after a chunk was sent,
				// sends nothing and drops the echo.
				if (pointNum >= 2) {
					sendMsg(new msgPaletteCreatePath(int_userID, pointsPath,
							pointNum));
				} else {
					mPalette.removeTempAction();
				}
				break;
			case 1:
				// Each shape runs from the down point stored in pointsPath[0] to the release
				// point.
				sendMsg(new msgPaletteCreateLine(int_userID, pointsPath[0].x,
						pointsPath[0].y, x, y));
				break;
			case 2:
				sendMsg(new msgPaletteCreateRect(int_userID, pointsPath[0].x,
						pointsPath[0].y, x, y));
				break;
			case 3:
				sendMsg(new msgPaletteCreateCircle(int_userID, pointsPath[0].x,
						pointsPath[0].y, x, y));
				break;
			case 4:
				sendMsg(new msgPaletteCreateFillRect(int_userID,
						pointsPath[0].x, pointsPath[0].y, x, y));
				break;
			case 5:
				sendMsg(new msgPaletteCreateFillCircle(int_userID,
						pointsPath[0].x, pointsPath[0].y, x, y));
				break;
			case 6:
				if (pointNum >= 2) {
					sendMsg(new msgPaletteCreateEraser(int_userID, pointsPath,
							pointNum));
				} else {
					mPalette.removeTempAction();
				}
				break;
			case 7:
				// Returns before curAction is cleared, so the text action survives for setEditText
				// and onTouchEventEditText.
				stateEditText = true;
				NotesView2.this.openEditTextView();
				return;
			}
			curAction = null;
		}

		/***
		 * 检查配置修改情况
		 * 
		 * @return bSign
		 */
		private boolean checkUserConfig() {
			boolean bSign = false;
			int currentPaintSize = paintSizePanel.getCurrentSize();
			int currentPaintColor = colorPanel.getCurrentColor();

			// A message is sent only when the color, size or page differs from the last values
			// sent. For example, changing the size from 3 to 4 sends one config message, and later
			// touches at size 4 send none.
			if (!(currentPaintColor != oldConfig.paintColor
					|| currentPaintSize != oldConfig.paintSize || curPage != oldConfig.pageNumber)) {
				bSign = false;
			} else {
				oldConfig.paintColor = currentPaintColor;
				oldConfig.paintSize = currentPaintSize;
				oldConfig.pageNumber = curPage;
				bSign = true;
				sendMsg(new msgPaletteCreateConfig(int_userID, curPage,
						currentPaintSize, currentPaintColor));
			}
			return bSign;
		}

		@Override
		public void receiveMsgConfig(int userID, short pageNumber,
				int paintSize, int paintColor) {
			mPalette.setConfig(userID, pageNumber, paintSize, paintColor);
		}

		@Override
		public void receiveMsgCircle(int userID, float startX, float startY,
				float stopX, float stopY) {
			// Every shape callback follows the same order: drop the local echo if the message is
			// our own, add the shape, then redraw.
			checkOwnMsg(userID, true);
			mPalette.addCircle(userID, startX, startY, stopX, stopY);
			NotesView2.this.update();
		}

		@Override
		public void receiveMsgEraser(int userID, PointF[] points) {
			checkOwnMsg(userID, true);
			mPalette.addEraser(userID, points);
			NotesView2.this.update();
		}

		@Override
		public void receiveMsgFillCircle(int userID, float startX,
				float startY, float stopX, float stopY) {
			checkOwnMsg(userID, true);
			mPalette.addFillCircle(userID, startX, startY, stopX, stopY);
			NotesView2.this.update();
		}

		@Override
		public void receiveMsgFillRect(int userID, float startX, float startY,
				float stopX, float stopY) {
			checkOwnMsg(userID, true);
			mPalette.addFillRect(userID, startX, startY, stopX, stopY);
			NotesView2.this.update();
		}

		@Override
		public void receiveMsgLine(int userID, float startX, float startY,
				float stopX, float stopY) {
			checkOwnMsg(userID, true);
			mPalette.addLine(userID, startX, startY, stopX, stopY);
			NotesView2.this.update();
		}

		@Override
		public void receiveMsgPath(int userID, PointF[] points) {
			checkOwnMsg(userID, true);
			mPalette.addPath(userID, points);
			NotesView2.this.update();
		}

		@Override
		public void receiveMsgRect(int userID, float startX, float startY,
				float stopX, float stopY) {
			checkOwnMsg(userID, true);
			mPalette.addRect(userID, startX, startY, stopX, stopY);
			NotesView2.this.update();
		}

		@Override
		public void receiveMsgPoint(int userID, float x, float y) {
			checkOwnMsg(userID, true);
			mPalette.addPoint(userID, x, y);
			NotesView2.this.update();
		}

		@Override
		public void receiveMsgText(int userID, float startX, float startY,
				float stopX, float stopY, String text) {
			checkOwnMsg(userID, true);
			// Empty text, or a box with zero width or height, adds nothing, but the view is still
			// redrawn.
			if (!(text == null || text.equals("") || startX == stopX || startY == stopY)) {
				mPalette.addText(userID, startX, startY, stopX, stopY, text);
			}
			NotesView2.this.update();
		}

		@Override
		public void receiveMsgBack(int userID) {
			mPalette.actionBack(userID);
			NotesView2.this.update();
		}

		@Override
		public void receiveMsgForward(int userID) {
			mPalette.actionForward(userID);
			NotesView2.this.update();
		}

		/**
		 * The config is announced first, so the page and settings of the forward or back message
		 * are current.
		 */
		@Override
		public void onForward() {
			checkUserConfig();
			sendMsgForward(int_userID);
		}

		@Override
		public void onBack() {
			checkUserConfig();
			sendMsgBack(int_userID);
		}

		/***
		 * Back操作导致的文档更新
		 * 
		 * @param userID
		 *            本地用户的ID
		 */
		protected void sendMsgBack(int userID) {
			sendMsg(new msgPaletteMultiPageBack(userID));
		}

		protected void sendMsgForward(int userID) {
			sendMsg(new msgPaletteMultiPageForward(userID));
		}

		@Override
		protected void sendMsgInit() {
			sendMsg(new msgPaletteCreateConfig(int_userID,
					oldConfig.pageNumber, oldConfig.paintSize,
					oldConfig.paintColor));
		}

		@Override
		public Bitmap getPaletteBitmap() {
			// Renders only curPage, at the current size of bmfRect.
			return mPalette.getPaletteBitmap(curPage, bmfRect.width(),
					bmfRect.height());
		}

		@Override
		public void setSize(int width, int height) {
		}

		@Override
		public void setConfig(Bitmap.Config config) {
			bitmapConfig = config;
		}

		/**
		 * 检测传入数据来源于本地还是远程
		 * 
		 * @param msgUserID
		 *            用户ID
		 * @param isActionMsg
		 *            消息类型
		 * @return 是否为本地数据true-是；false-否
		 */
		private boolean checkOwnMsg(int msgUserID, boolean isActionMsg) {
			boolean b = false;
			// The echo is removed only when the message is from the local user and that user's
			// recorded config page is the page on screen. A message meant for another page
			// therefore leaves this page's echo in place.
			if (msgUserID == int_userID) {
				b = true;
				if (isActionMsg) {
					UserConfig userConfig = mPalette.getConfig(msgUserID);// 查找本地ID配置信息
					if (userConfig != null && userConfig.pageNumber == curPage) {
						mPalette.removeTempAction();
					}
				}
			}
			return b;
		}

		/***
		 * 换页操作后画布刷新
		 */
		private void changePage() {
			// Drops echo actions left over from the previous page.
			mPalette.clearTempAction();
		}

		private void addEchoAction(Action action) {
			mPalette.addTempAction(action);
		}

		@Override
		protected boolean onTouchEventEditText(MotionEvent event) {
			// Any release ends text editing: the editor closes, the text is sent if curAction is a
			// text action, and the drawing state resets.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				closeEditTextView();
				if (curAction instanceof MyText2) {
					MyText2 myText2 = (MyText2) curAction;
					sendMsg(new msgPaletteCreateText(int_userID, myText2.startX, myText2.startY, myText2.stopX, myText2.stopY, myText2.text));
				}
				stateEditText = false;
				curAction = null;
				break;

			default:
				break;
			}
			return true;
		}

		@Override
		public void setEditText(String text, Boolean finish) {
			// Ignored unless a text action is being edited, that is, after upPaint has run with
			// tool 7.
			if (stateEditText && curAction instanceof MyText2) {
				if (finish) {
					((MyText2) curAction).setText(text);
				} else {
					((MyText2) curAction).clearText(text);
				}
				NotesView2.this.update();
			}
		}

		/***
		 * 重载sendMsg消息
		 */

		@Override
		protected void sendMsgFinish(Action2 action) {
			sendMsg(new msgPaletteCreateAdd(action));
		}

		@Override
		protected void sendMsgFinish() {
		}

		@Override
		protected void sendMsgSetCur(Action2 action) {
		}

		@Override
		protected void sendMsgMove(float x, float y) {
		}

		@Override
		protected void sendMsgBack() {
			sendMsg(new msgPaletteCreateBack());
		}

		@Override
		protected void sendMsgForward() {
			sendMsg(new msgPaletteCreateForward());
		}
		
		@Override
		protected void sendMsgFinish(Short userID) {
			sendMsg(new msgPaletteCreateFinish(userID));
		}

		@Override
		protected void sendMsgSetCur(Short userID, Action2 action) {
			sendMsg(new msgPaletteCreateSetCur(userID, action));
		}

		@Override
		protected void sendMsgMove(Short userID, float x, float y) {
			sendMsg(new msgPaletteCreateMove(userID, x, y));
		}

		private void sendMsg(MessageBase msg) {
			// The message is packed before sending. An IOException from Send is printed and the
			// message is dropped. mSocket must already be set by setTcpSocket or openNetMsg.
			msg.packMsg();
			try {
				mSocket.Send(msg);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
