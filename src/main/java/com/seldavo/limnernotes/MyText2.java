/*
 * Holds a text box whose corners are the press point and the latest drag point. While valid is
 * false, draw outlines the box with dashes. In every case it draws the text, scaled to the box
 * height, once the box exceeds 5 pixels both ways. setText marks the text as entered, and
 * clearText returns to editing.
 */
package com.seldavo.limnernotes;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

class MyText2 extends Action2 {

	float startX, startY;
	float stopX, stopY;

	//valid 为 false 时显示编辑框，否则只显示文字
	String text = "请输入文字";
	boolean valid = false;


	MyText2(float sx, float sy, int iColor) {
		super(iColor);
		startX = sx;
		startY = sy;
		stopX = sx;
		stopY = sy;
	}

	MyText2(float sx, float sy, int iColor, String t, boolean v) {
		super(iColor);
		startX = sx;
		startY = sy;
		stopX = sx;
		stopY = sy;
		text = t;
		valid = v;
		// A null string is stored as empty, so draw never receives null text.
		if (text == null)
			text = "";

	}

	public void draw(Canvas cvs) {
		if (!valid) {
			Paint pnt = new Paint();
			pnt.setStyle(Paint.Style.STROKE);
			pnt.setColor(color);
			PathEffect effects = new DashPathEffect(new float[] { 1, 2, 4, 2 },
					1);
			pnt.setPathEffect(effects);

			cvs.drawLine(startX, startY, stopX, startY, pnt);
			cvs.drawLine(startX, stopY, stopX, stopY, pnt);
			cvs.drawLine(startX, startY, startX, stopY, pnt);
			cvs.drawLine(stopX, startY, stopX, stopY, pnt);

		}
		// 显示文字
		float stX, stY, etX, etY;
		float tSize;
		// The corners are sorted so the box works whichever way it was dragged.
		if (startX < stopX) {
			stX = startX;
			etX = stopX;
		} else {
			stX = stopX;
			etX = startX;
		}
		if (startY < stopY) {
			stY = startY;
			etY = stopY;
		} else {
			stY = stopY;
			etY = startY;
		}
		if (stX + 5 < etX && stY + 5 < etY) {
			Paint pnt = new Paint();
			pnt.setFlags(Paint.ANTI_ALIAS_FLAG);
			pnt.setColor(color);

			// The text size is three quarters of the box height. For example, a box 40 pixels tall
			// gives a size of 30.
			tSize = ((etY - stY) / 4 * 3);

			pnt.setTextSize(tSize);

			Paint.FontMetricsInt fontMetrics = pnt.getFontMetricsInt();
			// Centers the font's top-to-bottom span vertically in the box and converts that
			// position to a baseline y.
			float baseline = (etY - stY - fontMetrics.bottom + fontMetrics.top) / 2 + stY - fontMetrics.top;

			pnt.setTextAlign(Paint.Align.LEFT);
			cvs.drawText(text, stX, baseline, pnt);
		}
	}

	public void move(float stX, float stY) {
		stopX = stX;
		stopY = stY;
	}

	public void setText(String t) {
		text = t;
		if (text == null)
			text = "";
		valid = true;
	}

	public void clearText() {
		text = "";
		valid = false;
	}

	public void clearText(String t) {
		text = t;
		if (text == null)
			text = "";
		valid = false;
	}

}
