/*
 * ProgressBar that draws text_progress in white, centered over the bar. Only when built through
 * the two-argument (layout) constructor does it get a stepper task. That task starts on its own
 * thread when the view is attached and is interrupted when it is detached, and each pass moves the
 * progress forward by a quarter of max every 1.3 seconds. setProgress and onDraw are synchronized
 * because the stepper thread calls setProgress.
 */
package com.ixrera.mtsm2.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MiniProgressBar extends ProgressBar {
	private Paint mPaint;
	private String text_progress;

	public MiniProgressBar(Context context) {
		super(context);
		System.out.println("MiniProgressBar(Context context)");
		initPaint();
	}

	private MiniProgressBar pbar;
	private Runnable mStepper;
	private Thread mStepThread;

	public MiniProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		System.out.println("MiniProgressBar(Context context, AttributeSet attrs)");
		initPaint();
		// Only this two-argument constructor, used when inflating from layout, sets up the
		// stepping task, which runs on its own thread while the view is attached to a window.
		pbar = this;
		mStepper = new Runnable() {
			@Override
			public void run() {
				// The loop ends either when the interrupt flag is set between steps or when an
				// interrupt arrives during sleep.
				while (!Thread.currentThread().isInterrupted()) {
					// Integer steps wrap around max: with max 100 the value goes 0, 25, 50, 75, 0.
					// If max is below 4, then max/4 is 0 and the value does not move.
					pbar.setProgress((pbar.getProgress() + pbar.getMax() / 4)
							% pbar.getMax());
					try {
						Thread.sleep(1300);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// mStepper is null for the other constructors, and the thread check allows at most one
		// stepper per attach.
		if (mStepper != null && mStepThread == null) {
			mStepThread = new Thread(mStepper);
			mStepThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mStepThread != null) {
			mStepThread.interrupt();
			// Clearing the reference lets a later reattach start a fresh thread.
			mStepThread = null;
		}
		super.onDetachedFromWindow();
	}

	public MiniProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		System.out.println("MiniProgressBar(Context context, AttributeSet attrs, int defStyle) ");
		initPaint();
	}

	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Every progress change also recomputes the text that onDraw will use.
		setTextProgress(progress);
	}

	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		mPaint.getTextBounds(text_progress, 0, text_progress.length(), rect);
		// Uses the text bounds to center the text: with width 200 and bounds centerX 20, x is 80.
		// Bounds above the baseline are negative, so y lands below the vertical midpoint and the
		// text looks centered.
		int x = getWidth() / 2 - rect.centerX();
		int y = getHeight() / 2 - rect.centerY();
		canvas.drawText(text_progress, x, y, mPaint);
	}

	private void initPaint() {

		mPaint = new Paint(); // 实例化Paint对象
		mPaint.setAntiAlias(true); // 抗锯齿
		mPaint.setColor(Color.WHITE); // 设置颜色
	}

	/**
	 * 设置进度文本
	 */
	private void setTextProgress(int progress) {
		int percent = (int) ((progress * 1.0f / getMax()) * 100);
		text_progress = "";
		
	}
}
