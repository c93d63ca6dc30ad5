/*
 * Lets several users, each keyed by a Short pid, hold their own in-progress action. Committed
 * actions still share the single undo/redo list inherited from Palette. A user sets an action,
 * moves it, then calls addAction(pid) to commit it into the shared history. Rendering draws that
 * history and then every user's pending action.
 */
package com.seldavo.limnernotes;

import android.graphics.Bitmap.Config;
import android.graphics.Canvas;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PaletteMultiUsers extends Palette {
	//多用户的情况下，addAction不包括setCurAction，而moveCurAction要指定用户
	
	protected Map<Short, Action> curActionMap = new HashMap<Short, Action>();
	
	public PaletteMultiUsers(int width, int height, Config config) {
		super(width, height, config);
	}
	
	public PaletteMultiUsers(int width, int height) {
		super(width, height);
	}
	
	public boolean addAction(Short pid) {
		Action paint = curActionMap.get(pid);
		if (paint == null) {
			return false;
		} else {
			clearSpareAction();
			if (actionList.add(paint)) {
				currentPaintIndex ++;
				// The key is kept with a null value rather than removed; the draw loop skips null
				// entries.
				curActionMap.put(pid, null);
				return true;
			} else {
				return false;
			}
		}
	}
	
	public boolean setCurAction(Short pid, Action paint) {
		curActionMap.put(pid, paint);
		return true;
	}
	
	public boolean moveCurAction(Short pid, float stopX, float stopY) {
		Action paint = curActionMap.get(pid);
		if (paint != null) {
			paint.move(stopX, stopY);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 下面是根据画板中的对象列表绘制当前画板
	 */
	@Override
	protected void drawPaletteBitmap(Canvas canvas) {
		// Only pending actions from curActionMap are drawn after the history; the base class
		// curAction field is not drawn here.
		canvas.drawColor(0);//透明png背后怎么放都透明
		 
		for (int i = 0; i <= currentPaintIndex; i++) {
			actionList.get(i).draw(canvas);
		}
		
		Set<Entry<Short,Action>> curActionEntry = curActionMap.entrySet();
		Action curPaint;
		// HashMap iteration order is unspecified, so overlapping pending actions from different
		// users have no fixed stacking order.
		for (Entry<Short,Action> entry : curActionEntry) {
			curPaint = entry.getValue();
			if (curPaint != null) {
				curPaint.draw(canvas);
			}
		}
	}
	
}
