/*
 * Composes two matrices into the one the ImageView draws with. baseMatrix fits the drawable,
 * centred, into the padded view, and suppMatrix holds the user's zoom and pan; apply sets
 * drawMatrix to base followed by supp. Each touch goes first to a platform tap detector and then
 * to ScaleDragDetector, which turns pinches into onScale and one-finger moves into onDrag. update
 * resets both matrices, and it runs whenever the view's layout bounds change, so any zoom is lost
 * at that point.
 */
package com.ixrera.mtsm.widget.showpicture.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.ixrera.mtsm.widget.showpicture.photoview.gestures.GestureDetector;
import com.ixrera.mtsm.widget.showpicture.photoview.gestures.OnGestureListener;

/**
 * Makes an ImageView show its picture fitted to the view, lets two fingers zoom it (1x to 3x)
 * and one finger drag it, and reports a tap on the picture with its position relative to the
 * picture (0..1 on each axis).
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/**
	 * Upper zoom limit relative to the fitted size; the lower limit of 1 is fixed in onScale.
	 */
	private static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	/**
	 * Fit of the drawable into the view, rebuilt by update.
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * User zoom and pan applied on top of the fit; identity means not zoomed.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Product of the two, kept so getDisplayRect maps through exactly what is on screen.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final GestureDetector scaleDragDetector;
	private final android.view.GestureDetector tapDetector;
	private OnPhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		// The MATRIX scale type is required for setImageMatrix to take effect.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// Refits after every size change, because the fit depends on the view's size.
				update();
			}
		});
		Context context = imageView.getContext();
		scaleDragDetector = new ScaleDragDetector(context);
		scaleDragDetector.setOnGestureListener(this);
		tapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				// Taps outside the drawn picture, such as on the margins left by the centred fit,
				// are not reported; a tap at the picture's centre gives 0.5, 0.5.
				if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
				}
				return true;
			}
		});
		// The view may still have zero size here, and then the base stays identity until the first
		// layout change.
		update();
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	/** Fits the current drawable to the view again and drops any zoom; call it after the picture changes. */
	public void update() {
		Drawable d = imageView.getDrawable();
		float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		// Skips the fit for a missing or size-less drawable and for an unmeasured view, which
		// leaves both matrices as identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Both detectors see every event, the tap detector first; returning true keeps the rest of
		// the gesture coming to this listener.
		tapDetector.onTouchEvent(event);
		scaleDragDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onDrag(float dx, float dy) {
		// No panning while a two-finger scale is in progress.
		if (!scaleDragDetector.isScaling()) {
			suppMatrix.postTranslate(dx, dy);
			apply();
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		// no fling animation: the picture stays where the drag left it
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// Reads only MSCALE_X as the zoom; only postScale with equal factors and postTranslate
		// change suppMatrix, so the scale is uniform.
		float scale = values[Matrix.MSCALE_X];
		// Clamps the new zoom to 1..3. E.g. at scale 2.5, a factor of 1.5 asks for 3.75, which is
		// clamped to 3, so the matrix is scaled by 3 / 2.5 = 1.2 about the focus point.
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * scaleFactor));
		suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		// At 1x the pan is cleared too, so a fully zoomed-out picture snaps back to its fitted
		// position.
		if (target == 1f) {
			suppMatrix.reset();
		}
		apply();
	}

	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		// The matrix works inside the padded content area, so the padding is added to get view
		// coordinates that match touch events.
		rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
		return rect;
	}

	/** Two fingers scale, one finger drags. */
	private static class ScaleDragDetector implements GestureDetector {

		private final ScaleGestureDetector scaleDetector;
		private OnGestureListener listener;
		/**
		 * Position and pointer count from the previous event, used to turn a move into a delta.
		 */
		private float lastX, lastY;
		private int lastCount;

		ScaleDragDetector(Context context) {
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
					return true;
				}
			});
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			scaleDetector.onTouchEvent(ev);
			float x = ev.getX(), y = ev.getY();
			// Drags only when this event and the previous one both had exactly one pointer. After
			// one finger of a pinch lifts, the first single-finger move is skipped instead of
			// jumping to the remaining finger.
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && lastCount == 1) {
				listener.onDrag(x - lastX, y - lastY);
			}
			lastX = x;
			lastY = y;
			// After UP the count is 0, and the next DOWN records a fresh position before any move
			// is measured.
			lastCount = ev.getActionMasked() == MotionEvent.ACTION_UP ? 0 : ev.getPointerCount();
			return true;
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			this.listener = listener;
		}

		@Override
		public boolean isScaling() {
			// True while the platform scale detector is in the middle of a pinch.
			return scaleDetector.isInProgress();
		}
	}
}
