/*
 * Pen-width panel drawn at a fixed position: a preview line at the current width, a box showing
 * the number, and minus and plus buttons on either side of it. onClick changes the width by one
 * within 1..20 when a button is hit, and returns whether the click landed on a button. Drawing and
 * hit testing compute the same rectangles from the layout fields, so changing one of those fields
 * moves both.
 */
package com.seldavo.limnernotes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

/***
 * 画笔大小设置
 */
class PaintSizePanel extends ToolsPanel {

	/**
	 * Starts at 3, and NotesView2 reads it through getCurrentSize for its config messages.
	 */
	private int currentSize = 3;
	/** 最大画笔粗细 */
	private int maxSize = 20;
	/** 最小画笔粗细 */
	private int minSize = 1;
	
	/**
	 * With optionSide at 80, the number box is 160 wide and the preview is 320 wide, so the panel
	 * spans x 60..380 and y 90..230.
	 */
	private int optionSide = 80;
	private int numberViewWidth = optionSide*2;
	private int numberViewHeight = optionSide;
	private int lineViewWidth = optionSide*2+numberViewWidth;
	private int lineViewHeight = 60;
	
	private int toolsX = 60;
	private int toolsY = 90;
	
	public int getCurrentSize() {
		return currentSize;
	}

	@Override
	public void draw(Canvas canvas) {
		fillCellBgColor(canvas, toolsX, toolsY, toolsX+lineViewWidth, toolsY+optionSide+lineViewHeight, Color.WHITE);
		drawLineViewCell(canvas);
		drawNumberViewCell(canvas);
		drawOptionViewCell(canvas);
	}

	@Override
	public boolean onClick(float pointX, float pointY) {
		boolean b = true;
		// Example: a click at (100, 190) falls in the minus cell (x 60..140, y 150..230) and
		// lowers the size from 3 to 2. At 1 the size stays. A click on the preview strip or the
		// number box returns false.
		if (isInValidArea(pointX, pointY)) {
			if (isInDownArea(pointX, pointY)) {
				// 减
				if (minSize < currentSize) {
					currentSize--;
				}
			} else if (isInUpArea(pointX, pointY)) {
				// 加
				if (maxSize > currentSize) {
					currentSize++;
				}
			} else {
				b = false;
			}
		} else
			b = false;
		return b;
	}

	/***
	 * 判断点击位置是否在有效范围内
	 * @param x
	 * @param y
	 * @return	true - yes;
	 * 			false - no
	 */
	private boolean isInValidArea(float x, float y) {
		// The comparisons are strict, so a point lying exactly on an edge counts as outside.
		return x > toolsX && y > toolsY && x < toolsX+lineViewWidth && y < toolsY+optionSide+lineViewHeight;
	}
	
	private boolean isInDownArea(float x, float y) {
		int downCellX = toolsX;
		int downCellY = toolsY+lineViewHeight;
		int downCellBX = downCellX+optionSide;
		int downCellBY = downCellY+optionSide;
		return x > downCellX && y > downCellY && x < downCellBX && y < downCellBY;
	}
	
	private boolean isInUpArea(float x, float y) {
		// The plus cell starts after the minus cell and the number box, giving x 300..380.
		int upCellX = toolsX+optionSide+numberViewWidth;
		int upCellY = toolsY+lineViewHeight;
		int upCellBX = upCellX+optionSide;
		int upCellBY = upCellY+optionSide;
		return x > upCellX && y > upCellY && x < upCellBX && y < upCellBY;
	}

	/*
	 * 绘制示例视图
	 */
	private void drawLineViewCell(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawRect(toolsX, toolsY, toolsX+lineViewWidth, toolsY+lineViewHeight, paint);

		// 直线
		float startX = toolsX+15;
		float startY =toolsY+lineViewHeight/2;
		float stopX =toolsX+lineViewWidth-15;
		float stopY = startY;
		// The preview line uses the current width, unlike the 2-pixel frame drawn above it.
		paint.setStrokeWidth(currentSize);// 设置线条宽度
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}

	/**
	 * 绘制数字显示框视图
	 */
	private void drawNumberViewCell(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2);
		int cellX = toolsX+optionSide;
		int cellY = toolsY+lineViewHeight;
		int cellBX = cellX+numberViewWidth;
		int cellBY = cellY+numberViewHeight;
		canvas.drawRect(cellX, cellY, cellBX, cellBY, paint);
		drawCellText(canvas, cellX, cellY, cellBX, cellBY, Integer.toString(currentSize) + " dip");
	}

	/**
	 *绘制减少和增加按钮视图
	 */
	private void drawOptionViewCell(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2);

		int downCellX = toolsX;
		int downCellY = toolsY+lineViewHeight;
		int downCellBX = downCellX+optionSide;
		int downCellBY = downCellY+optionSide;
		
		int upCellX = downCellBX+numberViewWidth;
		int upCellY = downCellY;
		int upCellBX = upCellX+optionSide;
		int upCellBY = upCellY+optionSide;
		
		// 增加减少按钮视图
		canvas.drawRect(downCellX, downCellY, downCellBX, downCellBY, paint);
		canvas.drawRect(upCellX, upCellY, upCellBX, upCellBY, paint);
		fillCellBgColor(canvas, downCellX, downCellY, downCellBX, downCellBY, Color.LTGRAY);
		fillCellBgColor(canvas, upCellX, upCellY, upCellBX, upCellBY, Color.LTGRAY);
		// 减少和增加按钮
		paint.setColor(Color.RED);
		paint.setStrokeWidth(5);
		// "-" left
		float space = optionSide*1/5;
		canvas.drawLine(downCellX+space, optionSide/2 + downCellY, downCellBX-space, optionSide/2 + downCellY, paint);
		// "+" right
		canvas.drawLine(upCellX+space, optionSide/2 + upCellY, upCellBX-space, optionSide/2 + upCellY, paint);
		canvas.drawLine(optionSide/2 + upCellX, upCellY+space, optionSide/2 + upCellX, upCellBY-space, paint);
	}
}
