// Stand-in for com.jsibbold.zoomage (the served 1.3.1 lacks these members): an image view that fits its image, zooms on a double tap and reports horizontal flings.
package com.jsibbold.zoomage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomageView extends AppCompatImageView {

	public interface ViewListener {
		void onScrollLeft();

		void onScrollRight();

		/**
		 * @param zoomed whether the tap zoomed the image in (to its own size) or back out
		 */
		void onDoubleTap(boolean zoomed);
	}

	private final Matrix startMatrix = new Matrix();
	private ViewListener viewListener;
	private final GestureDetector gestures;

	public ZoomageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (viewListener == null || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				if (velocityX > 0) {
					viewListener.onScrollLeft();
				} else {
					viewListener.onScrollRight();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				boolean zoom = getImageMatrix().equals(startMatrix);
				animateScaleAndTranslationToMatrix(zoom ? new Matrix() : startMatrix, 200);
				if (viewListener != null) {
					viewListener.onDoubleTap(zoom);
				}
				return true;
			}
		});
	}

	public void setViewListener(ViewListener viewListener) {
		this.viewListener = viewListener;
	}

	/**
	 * The matrix that fits the whole image in the view.
	 */
	public Matrix getStartMatrix() {
		return new Matrix(startMatrix);
	}

	public void animateScaleAndTranslationToMatrix(Matrix target, int duration) {
		float[] from = new float[9];
		float[] to = new float[9];
		getImageMatrix().getValues(from);
		target.getValues(to);
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
		animator.addUpdateListener(animation -> {
			float fraction = (float) animation.getAnimatedValue();
			float[] values = new float[9];
			for (int i = 0; i < 9; i++) {
				values[i] = from[i] + (to[i] - from[i]) * fraction;
			}
			Matrix matrix = new Matrix();
			matrix.setValues(values);
			setImageMatrix(matrix);
		});
		animator.start();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This stub reacts only to double taps and flings. Pinch zoom and dragging, which the
		// library's ZoomageView supports, do nothing here.
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		// the view's constructor sets its image before this view's fields exist
		if (startMatrix == null || drawable == null || getWidth() == 0) {
			return;
		}
		startMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(startMatrix);
	}
}
