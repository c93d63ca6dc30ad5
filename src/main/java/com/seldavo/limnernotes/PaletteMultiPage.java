/*
 * Keeps a separate undo/redo history for each page and builds actions from messages sent by many
 * users through IPaletteMsgHandler. A sender first registers a UserConfig with setConfig or
 * receiveMsgConfig. Later drawing, back and forward calls look up that config and act on its page
 * with its size and color. These calls are ignored when the sender has no config or its page is
 * out of range. For each page p, actionLists[p] and currentPaintIndex[p] follow the single-canvas
 * rule: -1 means empty, and adding truncates redo entries. actionTempList is a first-in-first-out
 * queue of extra actions drawn above whichever page is rendered.
 */
package com.seldavo.limnernotes;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.SparseArray;

import com.seldavo.limnernotes.message2.palette2.IPaletteMsgHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class PaletteMultiPage implements IPaletteMsgHandler{

	/**
	 * Fixes the sizes of both per-page arrays; valid pages are 0 to pageTote - 1, as
	 * checkPageNumber enforces.
	 */
	protected final short pageTote;//总页码数
	
	protected ArrayList<Action>[] actionLists = null;
	/**
	 * Shared by all pages, not tied to one page's history.
	 */
	protected Queue<Action> actionTempList = null;
	
	protected int[] currentPaintIndex = null;
	
	protected SparseArray<UserConfig> userConfig = null;
	
	public PaletteMultiPage(short pageTote) {
		super();
		
		this.pageTote = pageTote;
		
		// Array of generic lists created from the raw type, one slot per page.
		actionLists = new ArrayList[pageTote];
		
		for (int i = 0; i < actionLists.length; i++) {//每个页新建一个列表
			// 100 is only the initial capacity, not a limit on actions per page.
			actionLists[i] = new ArrayList<Action>(100);
		}
		
		actionTempList = new LinkedList<Action>();
		
		currentPaintIndex = new int[pageTote];
		
		for (int i = 0; i < currentPaintIndex.length; i++) {//初始值都为-1，这样判断方便，不画的话也可以直接引用
			currentPaintIndex[i] = -1;
		}
		
		userConfig = new SparseArray<UserConfig>();
	}

	public void setConfig(int userID, short pageNumber, int paintSize, int paintColor) {
		// Replaces any earlier config for the same user, so that user's later actions go to the
		// new page with the new size and color.
		userConfig.put(userID, new UserConfig(pageNumber, paintSize, paintColor));
	}
	
	public void addCircle(int userID, float startX, float startY, float stopX, float stopY) {
		
		UserConfig config = getConfig(userID);
		
		if (config != null && checkPageNumber(config.pageNumber)) {
			Action paint = new MyCircle2(startX, startY, config.paintSize, config.paintColor);
			// Each two-point shape is created at the start point, stretched with move to the stop
			// point and committed in one call; no in-progress stage is kept.
			paint.move(stopX, stopY);
			addAction(config.pageNumber, paint);
		}
	}
	
	public void addEraser(int userID, PointF[] positions) {
		UserConfig config = getConfig(userID);
		
		if (config == null || !checkPageNumber(config.pageNumber) || positions == null) {
			return;
		}
		// positions must hold at least one point: the first starts the stroke and each later one
		// extends it through move.
		Action paint = new MyEraser2(positions[0].x, positions[0].y, config.paintSize, config.paintColor);
		for (int i = 1; i < positions.length; i++) {
			paint.move(positions[i].x, positions[i].y);
		}
		addAction(config.pageNumber, paint);
	}
	
	public void addFillCircle(int userID, float startX, float startY, float stopX, float stopY) {
		UserConfig config = getConfig(userID);
		
		if (config != null && checkPageNumber(config.pageNumber)) {
			Action paint = new MyFillCircle2(startX, startY, config.paintSize, config.paintColor);
			paint.move(stopX, stopY);
			addAction(config.pageNumber, paint);
		}
	}
	
	public void addFillRect(int userID, float startX, float startY, float stopX, float stopY) {
		UserConfig config = getConfig(userID);
		
		if (config != null && checkPageNumber(config.pageNumber)) {
			Action paint = new MyFillRect2(startX, startY, config.paintSize, config.paintColor);
			paint.move(stopX, stopY);
			addAction(config.pageNumber, paint);
		}
	}
	
	public void addLine(int userID, float startX, float startY, float stopX, float stopY) {
		UserConfig config = getConfig(userID);
		
		if (config != null && checkPageNumber(config.pageNumber)) {
			Action paint = new MyLine2(startX, startY, config.paintSize, config.paintColor);
			paint.move(stopX, stopY);
			addAction(config.pageNumber, paint);
		}
	}
	
	public void addPath(int userID, PointF[] positions) {
		UserConfig config = getConfig(userID);
		
		if (config == null || !checkPageNumber(config.pageNumber) || positions == null) {
			return;
		}
		Action paint = new MyPath2(positions[0].x, positions[0].y, config.paintSize, config.paintColor);
		for (int i = 1; i < positions.length; i++) {
			paint.move(positions[i].x, positions[i].y);
		}
		addAction(config.pageNumber, paint);
	}
	
	public void addRect(int userID, float startX, float startY, float stopX, float stopY) {
		UserConfig config = getConfig(userID);
		
		if (config != null && checkPageNumber(config.pageNumber)) {
			Action paint = new MyRect2(startX, startY, config.paintSize, config.paintColor);
			paint.move(stopX, stopY);
			addAction(config.pageNumber, paint);
		}
	}
	
	public void addPoint(int userID, float positionX, float positionY) {
		UserConfig config = getConfig(userID);
		
		if (config != null && checkPageNumber(config.pageNumber)) {
			// A point takes only the color; the configured size is not passed.
			Action paint = new MyPoint2(positionX, positionY, config.paintColor);
			addAction(config.pageNumber, paint);
		}
	}
	
	public void addText(int userID, float startX, float startY, float stopX, float stopY, String text) {
		UserConfig config = getConfig(userID);
		
		if (config != null && checkPageNumber(config.pageNumber)) {
			// Text takes only the color; the size from the config is not used.
			Action paint = new MyText2(startX, startY, config.paintColor, text, true);
			paint.move(stopX, stopY);
			addAction(config.pageNumber, paint);
		}
	}
	
	/**
	 * Back moves the shared history of the user's current page, so it can hide an action added by
	 * any user on that page.
	 */
	public void actionBack(int userID) {
		UserConfig config = getConfig(userID);
		
		if (config != null && checkPageNumber(config.pageNumber)) {
			// Stops at -1, where nothing on the page is drawn.
			if (currentPaintIndex[config.pageNumber] >= 0) {
				currentPaintIndex[config.pageNumber]--;
			}
		}
	}
	
	public void actionForward(int userID) {
		UserConfig config = getConfig(userID);
		
		if (config != null && checkPageNumber(config.pageNumber)) {
			// Moves forward only while undone entries remain past the index.
			if (currentPaintIndex[config.pageNumber] + 1 < actionLists[config.pageNumber].size()) {
				currentPaintIndex[config.pageNumber]++;
				
			}
		}
	}
	
	public Bitmap getPaletteBitmap(short pageNumber, int width, int height) {
		return getPaletteBitmap(pageNumber, width, height, Config.ARGB_4444);
	}
	
	/**
	 * Returns null for an out-of-range page; width and height are chosen per call rather than
	 * stored.
	 */
	public Bitmap getPaletteBitmap(short pageNumber, int width, int height, Config config) {
		Bitmap paletteBitmap;
		if (!checkPageNumber(pageNumber)) {
			return null;
		}
		paletteBitmap = Bitmap.createBitmap(width, height, config);
		Canvas canvasTemp = new Canvas(paletteBitmap);
		drawPaletteBitmap(canvasTemp, pageNumber);
		return paletteBitmap;
	}
	
	protected void drawPaletteBitmap(Canvas canvas, short pageNumber) {
		canvas.drawColor(0);//透明png背后怎么放都透明
		// Draws the page history first, then the temporary actions in queue order, so temporary
		// ones sit on top.
		for (int i = 0; i <= currentPaintIndex[pageNumber]; i++) {
			actionLists[pageNumber].get(i).draw(canvas);
		}
		for (Action paint : actionTempList) {
			paint.draw(canvas);
		}
	}
	
	protected ArrayList<Action> getPageActionList(int pageNumber) {
		// Returns null for a page number at or above the page count.
		if (pageNumber >= actionLists.length) {
			return null;
		}
		return actionLists[pageNumber];
	}
	
	protected void clearSpareAction(ArrayList<Action> list, int currentPaintIndex) {
		// Removes from the end downward so indices still to visit stay valid.
		for (int i = list.size() - 1; i > currentPaintIndex; i--) {
			list.remove(i);
		}
	}
	
	public UserConfig getConfig(int userID) {//注意，返回的是内部对象，也可能是null
		return userConfig.get(userID);
	}
	
	private boolean checkPageNumber(short pageNumber) {
		// With pageTote 4, pages 0 to 3 pass and 4 or -1 fail.
		if (pageNumber >= this.pageTote || pageNumber < 0) {
			return false;
		}
		return true;
	}
	
	private void addAction(short pageNumber, Action paint) {
		// Drops undone entries before appending, so forward cannot bring them back after a new
		// action.
		clearSpareAction(actionLists[pageNumber], currentPaintIndex[pageNumber]);
		if (actionLists[pageNumber].add(paint)) {
			currentPaintIndex[pageNumber]++;
		}
	}
	
	public void addTempAction(Action action) {
		if (action != null) {
			// Null is ignored; offer appends at the tail of the queue.
			actionTempList.offer(action);
		}
	}
	
	public void removeTempAction() {
		// poll removes the oldest temporary action, or does nothing when the queue is empty.
		actionTempList.poll();
	}
	
	public void clearTempAction() {
		actionTempList.clear();
	}

	/**
	 * Each receiveMsg method forwards to the matching add, back or forward method with senderID as
	 * the user key, so messages follow the same config and page rules.
	 */
	@Override
	public void receiveMsgConfig(int senderID, short pageNumber, int paintSize,
			int paintColor) {
		setConfig(senderID, pageNumber, paintSize, paintColor);
	}

	@Override
	public void receiveMsgCircle(int senderID, float startX, float startY,
			float stopX, float stopY) {
		addCircle(senderID, startX, startY, stopX, stopY);
	}

	@Override
	public void receiveMsgEraser(int senderID, PointF[] positions) {
		addEraser(senderID, positions);
	}

	@Override
	public void receiveMsgFillCircle(int senderID, float startX, float startY,
			float stopX, float stopY) {
		addFillCircle(senderID, startX, startY, stopX, stopY);
	}

	@Override
	public void receiveMsgFillRect(int senderID, float startX, float startY,
			float stopX, float stopY) {
		addFillRect(senderID, startX, startY, stopX, stopY);
	}

	@Override
	public void receiveMsgLine(int senderID, float startX, float startY,
			float stopX, float stopY) {
		addLine(senderID, startX, startY, stopX, stopY);
	}

	@Override
	public void receiveMsgPath(int senderID, PointF[] positions) {
		addPath(senderID, positions);
	}

	@Override
	public void receiveMsgRect(int senderID, float startX, float startY,
			float stopX, float stopY) {
		addRect(senderID, startX, startY, stopX, stopY);
	}

	@Override
	public void receiveMsgPoint(int senderID, float positionX, float positionY) {
		addPoint(senderID, positionX, positionY);
	}

	@Override
	public void receiveMsgText(int senderID, float startX, float startY,
			float stopX, float stopY, String text) {
		// Example: start (10, 10) and stop (50, 10) is dropped because both y values match, even
		// though the x values differ.
		if (text != null && !text.equals("") && startX != stopX && startY != stopY) {//设定要求，文字的长宽不能为0
			addText(senderID, startX, startY, stopX, stopY, text);
		}
	}

	@Override
	public void receiveMsgBack(int senderID) {
		actionBack(senderID);
	}

	@Override
	public void receiveMsgForward(int senderID) {
		actionForward(senderID);
	}
	
}
