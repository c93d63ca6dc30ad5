/*
 * Base for panels that are drawn onto a canvas and hit-tested by coordinates. The two helpers let
 * subclasses fill a cell rectangle and centre a black label in it.
 */
package com.seldavo.limnernotes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 工具面板基类：面板画在画布上，子类只需实现draw和onClick
 */
abstract class ToolsPanel {

	public ToolsPanel() {
	}

	public abstract void draw(Canvas canvas);

	/**
	 * Returns true when the point falls on the panel and was handled.
	 */
	public abstract boolean onClick(float x, float y);

	protected void fillCellBgColor(Canvas canvas, int left, int top, int right, int bottom, int color) {
		// A new Paint per call, so no colour or style carries over between cells.
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(left, top, right, bottom, paint);
	}

	/**
	 * Draws the text centred in the cell.
	 */
	protected void drawCellText(Canvas canvas, int left, int top, int right, int bottom, String text) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		// The text height is half the cell, using integer division: a 40 px cell gets size 20, and
		// so does a 41 px cell.
		paint.setTextSize((bottom - top) / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so this puts the glyphs' vertical middle on the cell's middle. With
		// ascent -18 and descent 5 in a cell from 0 to 40, the baseline is 20 - (-13 / 2) = 26.5.
		float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
		canvas.drawText(text, (left + right) / 2f, baseline, paint);
	}
}
