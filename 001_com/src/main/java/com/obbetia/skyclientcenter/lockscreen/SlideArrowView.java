/*
 * Draws three copies of an arrow bitmap, scaled to the view height and packed against the right
 * edge, each pulsing in alpha. While running, onDraw keeps scheduling itself again, so the
 * animation lasts from start until stop. onSizeChanged calls computeLayout, which builds the
 * scaled bitmap and the arrow slot, and a draw needs both.
 */
package com.obbetia.skyclientcenter.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.obbetia.skyclientcenter.R;

public class SlideArrowView extends View implements Animatable {

	private Interpolator alphaInterpolator;

	private Bitmap arrowBitmap;
	private Bitmap scaledBitmap;

	/**
	 * Cycle length in ms; because the interpolator takes the absolute sine, the brightness peaks
	 * twice per period, every 1000 ms.
	 */
	private int period = 2000;
	private int width;
	private int height;
	private int arrowHeight;
	private int arrowWidth;
	private int areaHeight;
	private boolean running;
	private Paint paint;
	private Rect bounds;
	private Rect arrowRect;
	private long animTime;
	private int step;

	public SlideArrowView(Context context) {
		super(context);
		init();
	}

	public SlideArrowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SlideArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// maps the time offset to an alpha value between 55 and 255
		alphaInterpolator = new Interpolator() {

			@Override
			public float getInterpolation(float input) {
				// The argument reduces to 2π·input/period: with a period of 2000, an input of 0
				// gives alpha 55 and an input of 500 gives 255; negative inputs work the same
				// because of the absolute value.
				return ((float) Math.abs(Math.sin(Math.PI / period * 2 * input)) * 200) + 55f;
			}
		};

		arrowBitmap = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.screen_lock_arrow)).getBitmap();
		arrowWidth = arrowBitmap.getWidth();
		arrowHeight = arrowBitmap.getHeight();
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		animTime = System.currentTimeMillis() % period;
		for (int i = 0; i < 3; i++) {
			drawArrow(canvas, getArrowRect(i), getArrowPaint(i));
		}

		// Drawing is driven by reposting an invalidate each frame; after stop clears the flag, the
		// current frame is the last.
		if (isRunning())
			postInvalidate();
	}

	private Rect getArrowRect(int index) {
		Rect rect = new Rect();
		rect.top = arrowRect.top;
		// Each arrow sits one scaled arrow width to the right of the previous one; only left and
		// top are used when drawing.
		rect.left = arrowRect.left + step * index;
		rect.right = arrowRect.right;
		rect.bottom = arrowRect.bottom;
		return rect;
	}

	private Paint getArrowPaint(int index) {
		// Later arrows lag by 200 ms each, so the brightness appears to sweep from left to right.
		int timerOffset = (int) (animTime - index * 200);
		int alpha = (int) alphaInterpolator.getInterpolation(timerOffset);
		// The single Paint is reused because each arrow is drawn right after its alpha is set.
		paint.setAlpha(alpha);
		return paint;
	}

	private void drawArrow(Canvas canvas, Rect rect, Paint paint) {
		canvas.drawBitmap(scaledBitmap, rect.left, rect.top, paint);
	}

	@Override
	public void start() {
		if (!isRunning()) {
			running = true;
			postInvalidate();
		}
	}

	@Override
	public void stop() {
		if (isRunning()) {
			running = false;
		}
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		computeLayout();
	}

	private void computeLayout() {
		if (width == 0 || height == 0)
			return;
		// Example: width 600, height 60 and a 20×30 bitmap give a scale of 2 and a step of 40, so
		// the arrows start at 480, 520 and 560, and the bitmap is scaled to 40×60.
		float times = height * 1f / arrowHeight;
		areaHeight = height;
		bounds = new Rect(0, 0, width, height);
		step = (int) (times * arrowWidth);

		arrowRect = new Rect();
		arrowRect.left = width - step * 3;
		arrowRect.right = width - step * 2;
		arrowRect.top = 0;
		arrowRect.bottom = areaHeight;
		scaledBitmap = Bitmap.createScaledBitmap(arrowBitmap, arrowRect.width(), arrowRect.height(), true);
	}

}
