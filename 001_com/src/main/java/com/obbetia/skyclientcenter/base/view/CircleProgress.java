/*
 * A ring view whose fill fraction progress, from 0 to 1, is set directly by setMainProgress or
 * frame by frame by a ValueAnimator in startCartoon. onDraw paints a faint full ring, then an arc
 * that runs clockwise from the top and covers that fraction. The listener is read only when an
 * animation ends, so it can be set before or during a run.
 */
package com.obbetia.skyclientcenter.base.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise: to a given percentage (setMainProgress), or once round over a few
 * seconds (startCartoon), telling the listener when the round is done.
 */
public class CircleProgress extends View {

	public interface CartoonListerner {
		void onCartoonEnd();
	}

	private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float progress;
	private CartoonListerner listener;

	public CircleProgress(Context context) {
		super(context);
		init();
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A 3 dp stroke converted to px, for example 9 px at density 3.
		float stroke = 3 * getResources().getDisplayMetrics().density;
		backPaint.setStyle(Paint.Style.STROKE);
		backPaint.setStrokeWidth(stroke);
		backPaint.setColor(0x33000000);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(stroke);
		ringPaint.setColor(0xFF3A8EE6);
	}

	public void setCartoonListener(CartoonListerner listener) {
		this.listener = listener;
	}

	/** Shows the ring filled to the given percentage (0 to 100). */
	public void setMainProgress(int percent) {
		// Clamped to 0..100, then scaled: 150 becomes 1.0, -5 becomes 0 and 45 becomes 0.45.
		progress = Math.max(0, Math.min(100, percent)) / 100f;
		invalidate();
	}

	/** Fills the ring once over the given number of seconds, then tells the listener. */
	public void startCartoon(int seconds) {
		// Each call creates a separate animator, and earlier ones keep running.
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		// Multiplying by a long avoids int overflow for large counts; for example, 5 gives 5000
		// ms.
		animator.setDuration(seconds * 1000L);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animated value runs from 0 to 1, the same range that setMainProgress
				// produces.
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Called on a normal end and also after a cancel, since an Animator calls
				// onAnimationEnd after onAnimationCancel.
				if (listener != null) {
					listener.onCartoonEnd();
				}
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The oval is inset by a full stroke width so the stroke, which is centred on the oval,
		// stays within the view.
		float inset = backPaint.getStrokeWidth();
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawOval(oval, backPaint);
		// -90 degrees is 12 o'clock, and the sweep is 360 times progress, so 0.25 gives a
		// 90-degree arc ending at 3 o'clock.
		canvas.drawArc(oval, -90, 360 * progress, false, ringPaint);
	}
}
