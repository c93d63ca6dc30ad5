/*
 * Contract for a detector that turns MotionEvents into gesture callbacks and reports whether
 * scaling is under way.
 */
package com.ixrera.mtsm.widget.showpicture.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public void setOnGestureListener(OnGestureListener listener);

	public boolean isScaling();

}
