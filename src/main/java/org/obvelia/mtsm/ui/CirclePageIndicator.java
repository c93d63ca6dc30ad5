/*
 * Draws a row of dots, one per pager page, filling the one at the current index. Registered as the
 * pager's page listener, it tracks the selection and passes each callback on to an optional
 * listener of its own.
 */
package org.obvelia.mtsm.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A row of dots under a ViewPager, one per page, the current page's filled. */
public class CirclePageIndicator extends View implements PageIndicator {
	ViewPager pager;
	ViewPager.OnPageChangeListener listener;
	int current;
	Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		fill.setColor(0xff808080);
		stroke.setColor(0xff808080);
		stroke.setStyle(Paint.Style.STROKE);
	}

	public void setViewPager(ViewPager view) {
		pager = view;
		// This replaces any listener already on the pager; other code should listen through
		// setOnPageChangeListener here instead.
		pager.setOnPageChangeListener(this);
		invalidate();
	}

	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	/**
	 * Needs setViewPager first, because it moves the pager directly.
	 */
	public void setCurrentItem(int item) {
		pager.setCurrentItem(item);
		current = item;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		if (count == 0) return;
		// The radius is 4 dp, shrunk to fit the height with 1 px to spare.
		float r = Math.min(getHeight() / 2f - 1, 4 * getResources().getDisplayMetrics().density);
		// Dots are 3r apart and centred; e.g. width 200, r 8, count 3: step 24, x = (200 - 48) / 2
		// = 76, dots at 76, 100, 124.
		float step = r * 3, x = (getWidth() - step * (count - 1)) / 2, y = getHeight() / 2f;
		for (int i = 0; i < count; i++)
			canvas.drawCircle(x + i * step, y, r, i == current ? fill : stroke);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	public void onPageSelected(int position) {
		current = position;
		invalidate();
		if (listener != null) listener.onPageSelected(position);
	}

	public void onPageScrollStateChanged(int state) {
		if (listener != null) listener.onPageScrollStateChanged(state);
	}
}
