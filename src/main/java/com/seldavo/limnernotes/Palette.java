/*
 * Keeps an undo/redo history of drawing actions for one canvas and renders the visible ones into a
 * new bitmap. actionList holds every added action. currentPaintIndex marks the last action that
 * counts as drawn, so back and forward only move that index, and adding a new action first drops
 * everything after it. curAction is an in-progress action: it is drawn on top of the history but
 * joins it only when addAction() commits it.
 */
package com.seldavo.limnernotes;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;

import java.util.ArrayList;

public class Palette {
	
	protected ArrayList<Action> actionList = null;
	protected Action curAction = null;
	/**
	 * Ranges from -1 (nothing shown) to actionList.size() - 1; entries above it are undone actions
	 * kept for forward.
	 */
	protected int currentPaintIndex = -1;//当前绘图到第几步
	protected int bgWidth;
	protected int bgHeight;
	protected Config bgConfig;
	
	public Palette(int width, int height) {
		initialise(width, height, Config.ARGB_4444);
		actionList = new ArrayList<Action>();
	}
	
	public Palette(int width, int height, Config config) {
		initialise(width, height, config);
		actionList = new ArrayList<Action>();
	}
	
	private void initialise(int width, int height, Config config) {
		bgWidth = width;
		bgHeight = height;
		bgConfig = config;
	}
	
	/**
	 * 向画板添加一个图形，比如椭圆，方形，线等
	 */
	public boolean addAction (Action paint) {
		if (paint == null) {
			return false;
		} else {
			// Adding after an undo discards the redo entries: with 5 actions and index 2, entries
			// 4 and 3 are removed, the new action lands at 3, and the index becomes 3.
			clearSpareAction();
			if (actionList.add(paint)) {
				currentPaintIndex ++;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 把作用中的paint添加到队列，相当于完成。这个完成函数应该可以重复来做
	 */
	public boolean addAction() {
		if (curAction == null) {
			return false;
		} else {
			clearSpareAction();
			if (actionList.add(curAction)) {
				currentPaintIndex ++;
				// Cleared after committing so the same action is not drawn a second time as the
				// pending one.
				curAction = null;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 把一个Paint设为作用中的
	 */
	public boolean setCurAction(Action paint) {
		curAction = paint;
		return true;
	}

	/**
	 * 移动当前作用中的paint到指定位置
	 */
	public boolean moveCurAction(float stopX, float stopY) {
		if (curAction != null) {
			curAction.move(stopX, stopY);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 后退
	 */
	public boolean actionBack() {
		if (currentPaintIndex >= 0) {//这里-1表示什么都没有，0表示有一个paint。
			currentPaintIndex --;
			return true;
		} else {//等于-1的时候，就没有退可以退了
			return false;
		}
	}
	
	/**
	 * 前进，包括撤销的那一步
	 */
	public boolean actionForward() {
		// Forward is possible only while undone entries remain past the index.
		if (currentPaintIndex + 1 < actionList.size()) {
			currentPaintIndex ++;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 清理全部没用了的备用paint对象。
	 */
	protected void clearSpareAction() {
		// Removes from the end downward, so each removal leaves the lower indices still to be
		// visited unchanged.
		for (int i = actionList.size() - 1; i > currentPaintIndex; i--) {
			actionList.remove(i);
		}
	}
	
	/**
	 * get current maping
	 */
	public Bitmap getPaletteBitmap() {
		// Size and config are read at call time, so setSize and setConfig affect only bitmaps
		// created afterwards.
		Bitmap paletteBitmap =  Bitmap.createBitmap(bgWidth, bgHeight, bgConfig);
		Canvas canvasTemp = new Canvas(paletteBitmap);

		drawPaletteBitmap(canvasTemp);
		
		return paletteBitmap;
	}
	
	/**
	 * 下面是根据画板中的对象列表绘制当前画板
	 */
	protected void drawPaletteBitmap(Canvas canvas) {
		canvas.drawColor(0);//透明png背后怎么放都透明
		 
		// Only entries up to the index are drawn; the pending curAction is drawn last, so it
		// appears above the committed history.
		for (int i = 0; i <= currentPaintIndex; i++) {
			actionList.get(i).draw(canvas);
		}

		if (curAction != null) {
			curAction.draw(canvas);
		}
	}
	
	/**
	 * 把构造画板的画板大小的变更相关设置函数写在下面
	 */
	public void setSize(int width, int height) {
		bgWidth = width;
		bgHeight = height;
	}
	
	public void setConfig(Config config) {
		bgConfig = config;
	}
	
}
