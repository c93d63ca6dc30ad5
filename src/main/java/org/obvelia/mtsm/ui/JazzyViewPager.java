/*
 * Adds selectable page transitions to a ViewPager by installing a page transformer that rotates,
 * scales, fades or shifts each page according to its offset.
 */
package org.obvelia.mtsm.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A ViewPager whose page changes are animated with one of the transition effects. */
public class JazzyViewPager extends ViewPager {
	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Standard is the plain slide; the others turn, flip or scale the pages as they move. */
	public void setTransitionEffect(final TransitionEffect effect) {
		// Standard installs no transformer, so pages just slide.
		setPageTransformer(false, effect == TransitionEffect.Standard ? null : new PageTransformer() {
			// p is 0 for the centred page, -1 one page to the left, 1 one page to the right.
			public void transformPage(View page, float p) {
				float w = page.getWidth(), h = page.getHeight(), a = Math.abs(p);
				switch (effect) {
				case Tablet: page.setRotationY(30 * p); break;
				case CubeIn: page.setPivotX(p > 0 ? 0 : w); page.setRotationY(-90 * p); break;
				case CubeOut: page.setPivotX(p < 0 ? w : 0); page.setRotationY(90 * p); break;
				// Hiding the page once |p| reaches 0.5 keeps its mirrored back from showing.
				case FlipVertical: page.setRotationX(180 * p); page.setAlpha(a < 0.5f ? 1 : 0); break;
				case FlipHorizontal: page.setRotationY(180 * p); page.setAlpha(a < 0.5f ? 1 : 0); break;
				// Pages to the right are shifted back by w * p, so they stay put while the left
				// page slides off.
				case Stack: page.setTranslationX(p > 0 ? -w * p : 0); break;
				case ZoomIn: page.setScaleX(1 - a); page.setScaleY(1 - a); break;
				// At p = 1: scale 0.75, alpha 0.5.
				case ZoomOut: page.setScaleX(1 - a / 4); page.setScaleY(1 - a / 4); page.setAlpha(1 - a / 2); break;
				case RotateUp: page.setPivotX(w / 2); page.setPivotY(0); page.setRotation(-15 * p); break;
				case RotateDown: page.setPivotX(w / 2); page.setPivotY(h); page.setRotation(15 * p); break;
				case Accordion: page.setPivotX(p < 0 ? 0 : w); page.setScaleX(1 - a); break;
				default: break;
				}
			}
		});
	}
}
