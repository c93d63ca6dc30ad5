/*
 * Shows an image file with a drawing layer over it in a SurfaceView, and lets the user either pan
 * and zoom it or draw on it, sending drawing events through a MessageHandle. surfaceCreated loads
 * the file, builds the PaletteView and starts a render thread. That thread opens the message
 * handle and then loops every 50 ms: it reloads the file when setFile flagged it, reallocates the
 * off-screen buffer when the surface size changed, redraws when update() was called, and posts the
 * buffer to the surface. Touch handlers on the UI thread change the matrix and palette state and
 * call update(); both threads share these plain fields and flags. The inner PaletteView maps
 * touches into image coordinates and turns them into actions and tool-panel choices.
 */
package com.seldavo.limnernotes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.seldavo.limnernotes.appinterface.GlobalHandle;
import com.seldavo.limnernotes.message.MessageHandle;
import com.yiqiao.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NotesView extends SurfaceView 
								implements Runnable, SurfaceHolder.Callback{
	/**
	 * Keeps the render loop in run() going; it is cleared by surfaceDestroyed and by a failed file
	 * reload.
	 */
	protected boolean mLoop = false;
	protected SurfaceHolder mSurfaceHolder = null;
	
	public static final int MODE_GESTURE = 1;
	public static final int MODE_PALETTE = 2;
	/**
	 * Selects the touch handler in onTouchEvent; setFunctionMode maps any unknown value to
	 * MODE_GESTURE.
	 */
	private int functionMode = MODE_GESTURE;
	
	public PaletteView mPaletteView = null;	//可由子类专属实现

	protected File mfile = null;
	private Bitmap fileBitmap = null;
	/**
	 * Bounds of the loaded image, (0,0,width,height), rebuilt whenever fileBitmap is replaced;
	 * checkMatrix, the palette size and the frame all derive from it.
	 */
	protected Rect bmfRect = null;

	/**
	 * Maps image coordinates to view coordinates; the gesture handler edits it and getRealPoints
	 * inverts it to place strokes.
	 */
	protected Matrix matrix = null;
	protected Paint mPaint = null;
	private int sideline = 2;
	/**
	 * Pixel limits on the mapped image size, tested by checkMatrix; setMinScaleSize overwrites the
	 * two minimums once a file and view size are known.
	 */
	private float minScaleW = 32;
	private float minScaleH = 32;
	private float maxScaleW = 2500;
	private float maxScaleH = 4000;
	private float minViewW = 32;
	private float minViewH = 32;

	/**
	 * Off-screen buffer the size of the view: draw() renders into it and display() copies it to
	 * the surface.
	 */
	private Bitmap canvasBitmap = null;

	/**
	 * Any positive count makes the loop redraw once; it is reset before drawing, so an update()
	 * that arrives during a draw triggers one more redraw.
	 */
	private int updateDisplay = 0;
	
	private boolean fileChanged;
	private boolean displayChanged;

	/**
	 * Casts the context to Activity_LimnerNotes, so the view must be inflated in that activity;
	 * intent extras fall back to user 0 and ports 7000/7001.
	 */
	public NotesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		System.out.println("NotesView");

		this.context = context;
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		
		setFocusable(true);

		mPaint = new Paint();
		matrix = new Matrix();
		
		//NetMsg User
		Intent intent = ((Activity_LimnerNotes)context).getIntent();
		userID = intent.getShortExtra("user_ID",(short)0);
		int local_port = intent.getIntExtra("local_port", 7000);
		int remote_port = intent.getIntExtra("remote_port", 7001);
		String remote_addr = intent.getStringExtra("remote_addr");
		msgHandle = new MessageHandle(local_port, remote_addr, remote_port,this);
		
		GlobalHandle.setTheApp(this);
	}

	/**
	 * Skips holder callback, paint, matrix and message handle setup, leaving them null, so a
	 * subclass using this has to provide them before the surface is used.
	 */
	protected NotesView(Context context, AttributeSet attrs, boolean initBySubclass) {
		super(context, attrs);
		System.out.println("NotesView");
	}

	protected Context context;
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("surfaceCreated");
		// Without a loaded image neither the palette nor the render thread is created, so nothing
		// is ever drawn.
		if(!setFileBitmap(mfile))
			return;
		
		/*
		 * 在setFileBitmap之后，可以取得原始文件大小
		 * 在继承的获取生成PaletteView时，需要此变量。 
		 */
		mPaletteView = CreatePaletteView();
		new Thread(this).start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, 
			int width, int height) {
		System.out.println("surfaceChanged");
		displayChanged = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed");
		mLoop = false;
	}
	
	@Override
	public void run() {
		if(mPaletteView == null 
				|| fileBitmap == null)
			return;
		// The loop only runs when a message handle exists; openNetMsg reports false otherwise.
		mLoop = openNetMsg();
		if(mLoop){
			// The buffer takes the file bitmap's config, which is the decoded config when the
			// image came from a file.
			canvasBitmap = Bitmap.createBitmap(this.getWidth(),
					this.getHeight(), fileBitmap.getConfig());
		}
		//需要继承后的paletteView生成完毕
		mPaletteView.sendMsgInit();
		System.gc();
		while (mLoop) {
			// A file set through setFile is decoded here on the render thread; if decoding fails
			// the loop ends and the thread releases both bitmaps.
			if(fileChanged){
				mLoop = setFileBitmap(mfile);
				if(mLoop){
					setMinScaleSize();
					mPaletteView.setSize(bmfRect.width(),bmfRect.height());
					update();
				}
				else
					break;
			}
			if(displayChanged){
				/*
				 * display changed first, then displayChanged = false & update();
				 * canvasBitmap recycle->new.
				 */
				Bitmap oldBuff = canvasBitmap;
				canvasBitmap = Bitmap.createBitmap(this.getWidth(),
						this.getHeight(), fileBitmap.getConfig());
				setMinScaleSize();
				if(oldBuff != null && !oldBuff.isRecycled())
					oldBuff.recycle();
				displayChanged = false;
				update();
			}
			if(updateDisplay > 0){
				updateDisplay = 0;
				draw(canvasBitmap);
			}
			//release cpu
			try {Thread.sleep(50);} catch (InterruptedException e) {e.printStackTrace();}

			// The buffer is posted every pass, even when nothing was redrawn.
			synchronized(mSurfaceHolder){
				display(canvasBitmap);
			}
		}
		
		// Runs after any exit from the loop, including the break on a failed reload.
		mLoop = false;
		closeNetMsg();
		if(fileBitmap != null && !fileBitmap.isRecycled()){
			fileBitmap.recycle();
			fileBitmap = null;
		}
		if(canvasBitmap != null && !canvasBitmap.isRecycled()){
			canvasBitmap.recycle();
			canvasBitmap = null;
		}
	}
	
	public void update(){
		updateDisplay++;
	}
	
	/**
	 * Returning false here keeps run() from entering its loop.
	 */
	protected boolean openNetMsg(){
		if(msgHandle != null){
			msgHandle.openNetMsg();
			return true;
		}
		return false;
	}
	
	protected void closeNetMsg(){
		if(msgHandle != null){
			msgHandle.closeNetMsg();
		}
	}
	
	protected void draw(Bitmap canvasBitmap){
		// Clears to white, draws image and strokes, then the open tool panel on top so it is never
		// covered.
		Canvas canvasTemp = new Canvas(canvasBitmap);
		canvasTemp.drawColor(Color.WHITE);
        this.drawMainPalette(canvasTemp);
        this.drawPaletteOptionPanel(canvasTemp);
	}
	
    protected void display(Bitmap bitmap) {
    	// lockCanvas gives null when the surface is not ready, and that frame is then skipped.
    	Canvas canvas = mSurfaceHolder.lockCanvas();
    	if(mSurfaceHolder != null && canvas != null) {
    		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    		canvas.drawBitmap(bitmap, 0, 0, null);
    		mSurfaceHolder.unlockCanvasAndPost(canvas);
    	}
    }
	
    private void drawMainPalette(Canvas canvas){
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		Matrix matrixCopy = new Matrix(matrix);
		Matrix matrixTemp = new Matrix();

		// Maps the image bounds into view space, keeps the part inside the view, and inverts it to
		// find the source region; e.g. a 1000x800 image with scale 2 and translate (-500,-200)
		// maps to (-500,-200,1500,1400); on a 1080x1920 view the overlap is (0,0,1080,1400), which
		// inverts to source (250,100,790,800), a 540x700 crop scaled to 1080x1400 and drawn at
		// (0,0).
		RectF bmfRectF = new RectF(bmfRect);
		RectF newRectF = new RectF();
		matrixCopy.mapRect(newRectF, bmfRectF);		
		RectF canvasnewRectF = new RectF(0,0,canvas.getWidth(),canvas.getHeight());
		
		//剪裁，放大显示：求相交区
		RectF overlayRectF = new RectF(newRectF);
		RectF clipRectF = new RectF();
		
		// 如果没有相交区，那么直接略过掩码，否则处理掩码，再作相交处理
		if (!overlayRectF.intersect(canvasnewRectF))
			System.out.println("Not intersect!");
		else {
			// 求新的clip区域
			if (matrixCopy.invert(matrixTemp)) {
				matrixTemp.mapRect(clipRectF, overlayRectF);	//相交区域变为clip矩阵。 
			}
			// The crop result starts at its own origin, so it is placed at the visible top-left,
			// clamped to zero when the image extends past the view edge.
			int x;
			int y;
			if (overlayRectF.left > 0)
				x = (int) overlayRectF.left;
			else
				x = 0;
			if (overlayRectF.top > 0)
				y = (int) overlayRectF.top;
			else
				y = 0;

			// =====main draw=========
			Bitmap bgBitmap = Bitmap.createBitmap(fileBitmap, (int) clipRectF.left,
					(int) clipRectF.top, (int) clipRectF.width(),
					(int) clipRectF.height(), matrixCopy, true);
			canvas.drawBitmap(bgBitmap, x, y, null);

			Bitmap paletteBitmap = mPaletteView.getPaletteBitmap();// 返回镜像。
			Bitmap newPaletteBitmap = Bitmap.createBitmap(paletteBitmap, (int) clipRectF.left,
					(int) clipRectF.top, (int) clipRectF.width(),
					(int) clipRectF.height(), matrixCopy, true);
			canvas.drawBitmap(newPaletteBitmap, x, y, null);
			
			// The frame follows the full mapped rectangle, not the clipped part, so its off-screen
			// edges are simply not visible.
			drawFrame(canvas,newRectF);
			
			//recycle. not recycle canvas and final bitmap.
			if (bgBitmap != null && !bgBitmap.isRecycled() 
					&& !bgBitmap.equals(fileBitmap))
				bgBitmap.recycle();
			// The palette bitmap is recycled after each frame, which relies on getPaletteBitmap
			// handing back a separate bitmap on every call.
			if (paletteBitmap!=null && !paletteBitmap.isRecycled())
				paletteBitmap.recycle();	//只回收镜像！
			if (newPaletteBitmap!=null && !newPaletteBitmap.isRecycled())
				newPaletteBitmap.recycle();	
		}
    }
    
    //边框: 可能需要在镜像之后，直接根据matrix画框
    private void drawFrame(Canvas canvas, RectF bmRectF){
		// 边框
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE); // 空心矩形
		mPaint.setStrokeWidth(3);
		// Grows the mapped rectangle by sideline pixels on every side so the red frame sits just
		// outside the image.
		RectF frameRectF = new RectF(bmRectF.left - sideline,
				bmRectF.top - sideline, bmRectF.right + sideline,
				bmRectF.bottom + sideline); // 矩形位置参数：left、top、right、bottom
		canvas.drawRect(frameRectF, mPaint); // 绘制一个矩形
    }
    
    private void drawPaletteOptionPanel(Canvas canvas){
    	mPaletteView.drawOptionPanel(canvas);
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed and followed by update(), so each touch leads to a redraw.
		if(functionMode == MODE_GESTURE)
			onTouchEventGesture(event);
		else if(functionMode == MODE_PALETTE)
			onTouchEventPalette(event);
		update();
		return true;
	}

	public void setFile(String pathName){
		// Only records the file and raises the flag; decoding happens on the render thread, or in
		// surfaceCreated if the surface does not exist yet.
		mfile = new File(pathName);
		fileChanged = true;
	}
	
	public void setFile(File file){
		mfile = file;
		fileChanged = true;
	}
	
	@Deprecated
	private boolean setFileBitmap(String pathName){
		boolean isOK = false;
		if(fileBitmap != null){
			bmfRect = new Rect(0, 0, fileBitmap.getWidth(), fileBitmap.getHeight());
			isOK = true;
		}
		return isOK;
	}
	
	private boolean setFileBitmap(File file){
		boolean isOK = false;
		
		BitmapFactory.Options bfOptions =new BitmapFactory.Options();
        // ALPHA_8 is only a preferred config; BitmapFactory may decode to another one.
        bfOptions.inPreferredConfig = Bitmap.Config.ALPHA_8;		//低色彩位数
        bfOptions.inPurgeable = true;
        bfOptions.inInputShareable = true;
        
        //IO stream 1, open stream
        FileInputStream fs = null;
		// If the file is null or cannot be opened, fileBitmap keeps its previous bitmap, and the
		// method still reports success when one exists.
		try {
			if(file != null)
				fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		//IO bitmap decode
		if(fs != null)
			try {
				// A failed decode returns null, so fileBitmap becomes null and the method returns
				// false.
				fileBitmap = BitmapFactory.decodeFileDescriptor
		                (fs.getFD(), null, bfOptions);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(fs != null)
					try {
						fs.close();		//IO stream 2, close stream
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		
		if(fileBitmap != null){
			bmfRect = new Rect(0, 0, fileBitmap.getWidth(), fileBitmap.getHeight());
			// The reload flag is cleared only on success, so a failed load is tried again in
			// surfaceCreated or the loop.
			fileChanged = false;	//Changed for files.
			isOK = true;
		}
		return isOK;
	}
	
	/**
	 * Takes the given bitmap as the image; run() and the frame cleanup may later recycle it.
	 */
	public boolean setFileBitmap(Bitmap bitmap){
		boolean isOK = false;
		if(bitmap != null){
			fileBitmap = bitmap;
			bmfRect = new Rect(0, 0, fileBitmap.getWidth(), fileBitmap.getHeight());
			fileChanged = false;
			isOK = true;
		}
		return isOK;
	}
	
	/**
	 * 
	 * 自动加载测试图片。
	 */
	protected boolean setTestFileBitmap(){
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.test_pic1);
		fileBitmap = bitmapDrawable.getBitmap();
		if(fileBitmap == null)
			return false;
		bmfRect = new Rect(0, 0, fileBitmap.getWidth(), fileBitmap.getHeight());
		fileChanged = false;	//Changed for files.
		return true;
	}
	
	//protected 供子类专属化使用。 调用点
	protected PaletteView CreatePaletteView(){
		// Reads bmfRect, so it may only be called after an image is loaded; subclasses override it
		// to supply their own PaletteView.
		return new PaletteView(bmfRect.width(), bmfRect.height());
	}
	
    protected void setMinScaleSize(){
    	// Each minimum becomes the smaller of image and view size; e.g. an 800x1200 image on a
    	// 1080x1920 view gives 800 and 1200, so it cannot shrink below natural size, while a
    	// 3000-wide image gets a 1080 minimum width.
    	if(bmfRect == null)
    		return;
    	int viewH = this.getHeight();
    	int viewW = this.getWidth();
    	
    	int bmfWidth = bmfRect.width();
    	int bmfHeight = bmfRect.height();
    	
    	if(bmfHeight < viewH)
    		minScaleH =(int) bmfHeight;
    	else
    		minScaleH =(int) viewH;
    	if(bmfWidth < viewW)
    		minScaleW = (int) bmfWidth;
    	else
    		minScaleW = (int) viewW;
    }
	
	/**
	 * Non-static so it can reach the outer msgHandle, userID, matrix and update().
	 */
	public class PaletteView{
		private float touchToolPointX;
		private float touchToolPointY;
		
	    public static final int TOOLS_NONE = 0x00000000;
	    public static final int TOOLS_SIZE = 0x00000001;
	    public static final int TOOLS_COLOR = 0x00000002;
	    public static final int TOOLS_PATTERN = 0x00000003;
	    private int toolsOption = TOOLS_NONE;

		private int modeMsg = MainActivity.TestMode;
		
		protected boolean stateEditText = false;//文字输入，编辑状态
		
		private PaletteMultiUsers mPalette = null;
		
		/**
		 * Leaves mPalette null: getPaletteBitmap then returns null, while the add, set, move and
		 * size methods would dereference it.
		 */
		protected PaletteView() {//for user mode.
			GlobalHandle.setPaletteView(this);
		}
		
		public PaletteView(int width, int height) {
			mPalette = new PaletteMultiUsers(width,height);
			GlobalHandle.setPaletteView(this);
		}
		
		public Bitmap getPaletteBitmap(){
			return mPalette != null ? mPalette.getPaletteBitmap():null;
		}
		
		public boolean onTouchEvent(MotionEvent event){
			// An open tool panel takes the touch first, then text editing, and only otherwise
			// drawing.
			return toolsOption != TOOLS_NONE ? onTouchToolsOption(event) :
				stateEditText? onTouchEventEditText(event):onTouchEventDrawing(event);
		}
		
		protected boolean onTouchEventEditText(MotionEvent event){
			return true;
		}
		
		public void setEditText(String text, Boolean finish){}
		
		protected boolean onTouchEventDrawing(MotionEvent event){
			boolean isOK = false;
			float[] touchPoints = new float[2], realPoints = new float[2];
			touchPoints[0] = event.getX();
			touchPoints[1] = event.getY();
			// Touches are converted to image coordinates first; with a non-invertible matrix
			// nothing is drawn and false is returned.
			if(getRealPoints(realPoints, touchPoints)){
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					if(modeMsg == 1){
						createCurAction(realPoints[0], realPoints[1]);
						sendMsgSetCur(userID, curAction);
					}
					else{
						createCurAction(realPoints[0], realPoints[1]);
						sendMsgSetCur(userID, curAction);
					}
					isOK = true;
					break;
				// In mode 1 only the new point is sent; otherwise the local action is extended and
				// sent again whole.
				case MotionEvent.ACTION_MOVE:
					if(modeMsg == 1){
						sendMsgMove(userID, realPoints[0], realPoints[1]);						
					}
					else{
						if(curAction != null){
							curAction.move(realPoints[0], realPoints[1]);
							sendMsgSetCur(userID, curAction);
						}
					}
					isOK = true;
					break;
				// Otherwise the last point is added, the finished action is sent, and a null
				// current action is sent to clear this user's in-progress stroke.
				case MotionEvent.ACTION_UP:
					if(modeMsg == 1){
						sendMsgFinish(userID);	//消息+后的添加挂起
						curAction = null;
					}
					else{
						if(curAction != null){
							curAction.move(realPoints[0], realPoints[1]);
							sendMsgFinish(curAction);	//消息+后的添加挂起
							curAction = null;
							sendMsgSetCur(userID, curAction);
						}
					}	
					isOK = true;
					break;
				// Other actions, such as a second finger, are consumed without drawing.
				default:
					return true;
				}
			}
			return isOK;
		}

		protected void sendMsgInit(){
		}
		
		/**
		 * The public methods change mPalette directly, while each sendMsg counterpart only passes
		 * the event to msgHandle.
		 */
		public boolean addAction(Action action){
			return mPalette.addAction(action);
		}
		protected void sendMsgFinish(Action2 action){
			msgHandle.PaletteEventFinish((Action2)action);
		}
		public boolean addAction(){
			return mPalette.addAction();
		}
		protected void sendMsgFinish(){
			msgHandle.PaletteEventFinish();
		}
		
		public boolean setCurAction(Action action){
			return mPalette.setCurAction(action);
		}
		protected void sendMsgSetCur(Action2 action){
			msgHandle.PaletteEventSetCurAction(action);
		}
		public  boolean moveCurAction(float x, float y){
			return mPalette.moveCurAction(x, y);
		}
		protected void sendMsgMove(float x, float y){
			msgHandle.PaletteEventMove(x, y);
		}

		public boolean actionBack(){
			return mPalette.actionBack();
		}
		protected void sendMsgBack(){
			msgHandle.PaletteEventBack();
		}
		public boolean actionForward(){
			return mPalette.actionForward();
		}
		protected void sendMsgForward(){
			msgHandle.PaletteEventForward();
		}
		
		public boolean addAction(Short userID){
			return mPalette.addAction(userID);
		}
		protected void sendMsgFinish(Short userID){
			msgHandle.PaletteEventFinish(userID);
		}
		
		public boolean setCurAction(Short userID, Action action){
			return mPalette.setCurAction(userID, action);
		}
		protected void sendMsgSetCur(Short userID, Action2 action){
			msgHandle.PaletteEventSetCurAction(userID, action);
		}
		public  boolean moveCurAction(Short userID, float x, float y){
			return mPalette.moveCurAction(userID, x, y);
		}
		protected void sendMsgMove(Short userID, float x, float y){
			msgHandle.PaletteEventMove(userID, x, y);
		}
		
	    /**
	     * The buttons only send messages and do not change mPalette themselves.
	     */
	    public void onForward(){	//真实的用户按钮
	    	sendMsgForward();
	    }
	    public void onBack(){
	    	sendMsgBack();
	    }
	    
	    public void onToolsOption(int option){
	    	// Choosing the open option again closes it; any unknown option also closes the panel.
	    	if(toolsOption == option){
	    		toolsOption = TOOLS_NONE;
	    		NotesView.this.update();
	    		return;
	    	}
	    	else{
	    		switch (option) {
				case TOOLS_COLOR:
				case TOOLS_PATTERN:
				case TOOLS_SIZE:
					toolsOption = option;
					break;
				default:
					toolsOption = TOOLS_NONE;
					break;
				}
	    		NotesView.this.update();
	    	}
	    }
	    
	    protected boolean onTouchToolsOption(MotionEvent event){
	    	switch(event.getAction() & MotionEvent.ACTION_MASK){
			// Down records the point used for the tap; a move of more than 10 px turns the touch
			// into a drag, e.g. (100,100) to (106,108) is exactly 10 and stays a tap.
			case MotionEvent.ACTION_DOWN:
				touchToolPointX = event.getX();
				touchToolPointY = event.getY();
				isTouchToolMove = false;
				break;
			case MotionEvent.ACTION_UP:
				// A drag never selects anything; a tap passes the down point to the panel, and
				// when onClick returns false the panel closes.
				if(isTouchToolMove){
					isTouchToolMove = false;
					break;
				}
				switch (toolsOption) {
				case TOOLS_SIZE:
					if(!paintSizePanel.onClick(touchToolPointX, touchToolPointY))
						toolsOption = TOOLS_NONE;	//un over, pen up and exit
					break;
				case TOOLS_COLOR:
					if(!colorPanel.onClick(touchToolPointX, touchToolPointY))
						toolsOption = TOOLS_NONE;		
					break;
				case TOOLS_PATTERN:
					if(!patternPanel.onClick(touchToolPointX, touchToolPointY))
						toolsOption = TOOLS_NONE;	
					break;
				default:
					break;
				}
				isTouchToolMove = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if(!isTouchToolMove){
					float lengthX = event.getX() - touchToolPointX;
					float lengthY = event.getY() - touchToolPointY;
					double moveLength = Math.sqrt(lengthX*lengthX +lengthY*lengthY);
					if(moveLength > 10){
						isTouchToolMove = true;
					}
				}
				break;
			default:
				break;
			}
	    	return true;
	    }

	    public void drawOptionPanel(Canvas canvas){
	    	switch (toolsOption) {
			case TOOLS_COLOR:
				colorPanel.draw(canvas);
				break;
			case TOOLS_PATTERN:
				patternPanel.draw(canvas);
				break;
			case TOOLS_SIZE:
				paintSizePanel.draw(canvas);
				break;
			default:
				break;
			}
	    }

	    /**
	     * Stroke being drawn; it is null between strokes, so move and up events without a prior
	     * down are ignored in non-1 modes.
	     */
	    protected Action2 curAction = null;
	    protected ColorPalette colorPanel = new ColorPalette();
	    protected PatternPanel patternPanel = new PatternPanel();
	    protected PaintSizePanel paintSizePanel = new PaintSizePanel();
	    
	    private boolean isTouchToolMove = false;
	    
	    
	    protected void createCurAction(float x, float y){
	    	// New strokes take their kind from the pattern panel and their size and colour from
	    	// the other two panels.
	    	curAction = patternPanel.createCurAction(x, y, 
	    			paintSizePanel.getCurrentSize(), colorPanel.getCurrentColor());
	    }
	    	
	    public void setSize(int width, int height){
	    	mPalette.setSize(width, height);
	    }
	    
	   public void setConfig(Bitmap.Config config){
		   mPalette.setConfig(config);
	   }
	}
	

	
	//消息控制。 统一入口，末尾回调
	protected MessageHandle msgHandle = null;
	/**
	 * Taken from the user_ID extra, 0 when absent, and attached to every message this view sends.
	 */
	protected Short userID;
	
	/**将屏幕有效点转换到图片有效点
	 * 注意src与dst区别，否则不会起作用.
	 * @param dst
	 * @param src
	 * @return
	 */
	protected boolean getRealPoints(float[] dst, float[] src){
		// Inverts the display matrix; e.g. with scale 2 and translate (-500,-200) the touch
		// (100,100) becomes image point (300,150), and a non-invertible matrix leaves dst
		// unchanged.
		Matrix matrixTemp = new Matrix(); 
		if(matrix.invert(matrixTemp)){
			matrixTemp.mapPoints(dst, src);
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Needs mPaletteView, which exists only after surfaceCreated loaded an image; switching to
	 * gesture mode also closes any tool panel.
	 */
	public boolean setFunctionMode(int mode){
		switch (mode) {
		case MODE_GESTURE:
		case MODE_PALETTE:
			functionMode = mode;
			break;
		default:
			functionMode = MODE_GESTURE;
			break;
		}
		if( functionMode == MODE_GESTURE){
			mPaletteView.onToolsOption(PaletteView.TOOLS_NONE);
		}
		return true;
	}
	public int getFunctionMode(){
		return functionMode;
	}
	
	public boolean onTouchEventPalette(MotionEvent event) {
    	//Palette operate
    	return mPaletteView.onTouchEvent(event);
	}
	
	//保存最终的矩阵关系，保存图片。 而View，只做绘画。
	
	// 记录触点
	private static final int NONE = 0;
	private static final int MOVE = 1;
	private static final int ZOOM = 2;	
	private int mode = NONE;		//绘图操作模式
	
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDistance;
	/**
	 * Candidate matrix: each move is applied to it, and it is copied to matrix only if checkMatrix
	 * accepts it, otherwise reset to matrix.
	 */
	private Matrix saveMatrix = new Matrix();
	private boolean onTouchEventGesture(MotionEvent event) { // 定义事件相应函数

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			saveMatrix.set(matrix);
			start.set(event.getX(), event.getY());// 记录触点
			mode = MOVE;
			rotate = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger starts zooming only when the fingers are more than 10 px apart, so a
			// near-double touch stays a pan.
			oldDistance = (float) Math.sqrt(
					  (event.getX(0) - event.getX(1)) 
					* (event.getX(0) - event.getX(1)) 
					+ (event.getY(0) - event.getY(1)) 
					* (event.getY(0) - event.getY(1)));
			if (oldDistance > 10f) {
				saveMatrix.set(matrix);
				mid.set( (event.getX(0) + event.getX(1))/2, 
						 (event.getY(0) + event.getY(1))/2);// 记录中点
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MOVE) { // 仅单点移动时触发
				if(rotate != 0){
					return true;	
				}
				// Translates by the movement since the last event, and start is updated afterwards
				// so the steps do not add up twice.
				saveMatrix.postTranslate(event.getX() - start.x,
						event.getY() - start.y); // 移动矩阵
				if(checkMatrix(saveMatrix))
					matrix.set(saveMatrix);
				else
					saveMatrix.set(matrix);
				start.set(event.getX(), event.getY());				
				rotate=0;
			} else if (mode == ZOOM) {
				float newDistance = (float) Math.sqrt(
						  (event.getX(0) - event.getX(1)) 
						* (event.getX(0) - event.getX(1))
						+ (event.getY(0) - event.getY(1)) 
						* (event.getY(0) - event.getY(1)));
				if (newDistance > 10f) {
					// Scales by the distance ratio around the first midpoint, e.g. 200 to 250 px
					// gives 1.25; oldDistance is then updated so each step is relative to the last
					// one.
					saveMatrix.postScale(newDistance / oldDistance, newDistance
							/ oldDistance, mid.x, mid.y);
					if(checkMatrix(saveMatrix))
						matrix.set(saveMatrix); 
					else
						saveMatrix.set(matrix);
					oldDistance = newDistance;
				}
			}
			break;
		}

		return true;
	}
	
    /**根据限制检查矩阵
     * @param matrix，null直接返回。
     * @return 
     */
    private boolean checkMatrix(Matrix matrix){
    	if(matrix == null)
    		return false;
    	// Rejects a matrix whose mapped image is outside the size limits, does not overlap the
    	// view, or shows less than the smaller of mapped size and view size on each axis; e.g. on
    	// a 1080-wide view an 800-wide image must stay fully visible, while a 2000-wide one must
    	// cover the whole width.
    	RectF oldRectF = new RectF(bmfRect);
    	RectF rectF = new RectF();
    	matrix.mapRect(rectF, oldRectF);
    	if(rectF.width()< minScaleW 
    			|| rectF.width() > maxScaleW
    			|| rectF.height() < minScaleH
    			|| rectF.height() > maxScaleH){
    		System.out.println("bitmap area over boundary");
    		// Toasts are shown here because this runs from onTouchEvent on the UI thread.
    		Toast.makeText(context, "bitmap area over boundary", Toast.LENGTH_SHORT).show();
    		return false;
    	}
    	RectF canvasRectF = new RectF(0, 0, this.getWidth(), this.getHeight());
    	RectF viewRectF = new RectF(rectF);
    	if(!viewRectF.intersect(canvasRectF)){//显示区为空
    		System.out.println("Display area is empty!");
    		Toast.makeText(context, "Display area is empty!", Toast.LENGTH_SHORT).show();
    		return false;
    	}

    	minViewH = rectF.height() < canvasRectF.height() ? 
				rectF.height(): canvasRectF.height() ;
    	minViewW = rectF.width() < canvasRectF.width() ? 
				rectF.width(): canvasRectF.width() ;
    	if(viewRectF.width()< minViewW 
    			|| viewRectF.height()<minViewH){
    		System.out.println("view area over boundary");
    		Toast.makeText(context, "view area over boundary", Toast.LENGTH_SHORT).show();
    		return false;
    	}
    	
    	return true;
    }
    
	private int rotate = 0;
}
