package com.cyvotra.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view with pinch zoom (1x to 5x) and drag while zoomed; taps and long presses still reach the listeners. */
public class TouchImageView extends AppCompatImageView {

	static final float MIN_SCALE = 1f;
	static final float MAX_SCALE = 5f;

	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	private float scale = MIN_SCALE;
	private float lastX, lastY, downX, downY;
	private boolean gesture = false; // the current touch zoomed or dragged, so it is no click
	private int touchSlop;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				startMatrixMode();
				gesture = true;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
				factor = target / scale;
				scale = target;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	// Takes over the matrix the current scale type draws with, so zooming starts from what is shown
	private void startMatrixMode() {
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			scale = MIN_SCALE;
			super.setScaleType(ScaleType.MATRIX);
			setImageMatrix(matrix);
		}
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Any other scale type set from outside drops the zoom
		scale = MIN_SCALE;
		super.setScaleType(scaleType);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		scale = MIN_SCALE;
		if (matrix != null && getScaleType() == ScaleType.MATRIX) {
			matrix.reset();
			setImageMatrix(matrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				gesture = false;
				lastX = downX = event.getX();
				lastY = downY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				gesture = true;
				lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
				lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
				break;
			case MotionEvent.ACTION_MOVE:
				float x = event.getX(), y = event.getY();
				if (!scaleDetector.isInProgress() && scale > MIN_SCALE && event.getPointerCount() == 1) {
					if (gesture || Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
						gesture = true;
						matrix.postTranslate(x - lastX, y - lastY);
						fixTranslation();
						setImageMatrix(matrix);
					}
				}
				lastX = x;
				lastY = y;
				break;
		}
		if (gesture) {
			// A zoom or drag is no tap: the base class only sees it cancelled
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		super.onTouchEvent(event);
		return true;
	}

	// Keeps the zoomed image over the view: no gap at an edge, centred where it is smaller
	private void fixTranslation() {
		Drawable drawable = getDrawable();
		if (drawable == null) return;
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = shift(rect.left, rect.right, getWidth());
		float dy = shift(rect.top, rect.bottom, getHeight());
		matrix.postTranslate(dx, dy);
	}

	private static float shift(float start, float end, float size) {
		if (end - start <= size) return (size - (end - start)) / 2f - start;
		if (start > 0) return -start;
		if (end < size) return size - end;
		return 0;
	}
}
