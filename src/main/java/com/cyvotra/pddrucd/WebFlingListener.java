/*
 * Turns vertical flings on a WebView into a FlingAnimation of its SCROLL_Y property. attachWebView
 * must run first: it reads the minimum fling velocity and creates the animation. Until then the
 * threshold is zero and no animation exists, so vertical flings are still consumed without
 * scrolling. onDown stops a running fling as soon as a finger lands, and onFling reads the shared
 * MyApp.state.helpScroll to choose the scroll direction.
 */
package com.cyvotra.pddrucd;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FlingAnimation;

class WebFlingListener extends GestureDetector.SimpleOnGestureListener {

	WebView webView = null;
	FlingAnimation scroller = null;
	private int minFlingVelocity;
	
	// Returns 1 = up, 2 = left, 3 = down, 4 = right, 0 = none
	private int getFlingDirection(float startX, float startY, float endX, float endY) {
		// Y is subtracted start minus end because screen y grows downward, so the angle follows
		// math convention; e.g. a move from (100,500) to (100,200) gives atan2(300,0)=90°, which
		// is up (1).
		final Double flingAngle = Math.toDegrees(Math.atan2(startY - endY, endX - startX));
		if (flingAngle > 45 && flingAngle <= 135) { //Параметры Angle для описания диапазонов, можете их менять в соответствии с вашими задачами.
			return 1;
		} else if ((flingAngle >= 135 && flingAngle < 180) || (flingAngle < -135 && flingAngle > -180)) {
			return 2;
		} else if (flingAngle < -45 && flingAngle >= -135) {
			return 3;
		} else if (flingAngle > -45 && flingAngle <= 45) {
			return 4;
		}
		return 0;
	}

	public void attachWebView(Context context, WebView aWebView) {

		ViewConfiguration vc = ViewConfiguration.get(context);
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		if (aWebView != null) {

			webView = aWebView;
			scroller = new FlingAnimation(webView, DynamicAnimation.SCROLL_Y);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {

		// Cancelling here makes a touch stop an ongoing scroll; returning false leaves the touch
		// for the WebView's own handling.
		if (scroller != null && scroller.isRunning()) {
			scroller.cancel();
		}

		return false;
	}

    @Override
    public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

    	// helpScroll 2 negates the speed, which swaps the scroll direction for both up and down
    	// flings.
    	float mVelocityY = Math.abs(velocityY);
    	if( MyApp.state.helpScroll == 2 )
    		mVelocityY = -mVelocityY;

    	// Any earlier fling is cancelled so the new start velocity replaces it rather than racing
    	// it.
    	if( scroller != null )
    		scroller.cancel();
		// Only vertical speed is tested against the threshold; the direction then decides whether
		// the fling counts.
		if (Math.abs(velocityY) > minFlingVelocity) { // Важно учитывать пороговые значения

			int direction = getFlingDirection(e1.getX(), e1.getY(), e2.getX(), e2.getY());

			if (direction == 1){
				if( webView != null && mVelocityY != 0 && scroller != null ) {
					// A positive velocity raises SCROLL_Y, moving further down the page; values
					// are clamped to 0..300000.
					scroller
							.setStartVelocity(mVelocityY)
							.setMinValue(0)
							.setMaxValue(300000)
							.setFriction(0.2f)
							.start();
				}

				// Up and down flings return true even when nothing was started, consuming the
				// gesture; horizontal flings fall through to false.
				return true;
			} else if (direction == 3){
				if( webView != null && mVelocityY != 0 && scroller != null ) {
					scroller
							.setStartVelocity(-mVelocityY)
							.setMinValue(0)
							.setMaxValue(300000)
							.setFriction(0.2f)
							.start();
				}

				return true;
			}
		}
		return false;
	}
}
