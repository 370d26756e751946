package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A round badge with a number in it (the count of app updates); hidden while the count is 0.
 */
public class CircleTextView extends TextView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleTextView(Context context) {
		super(context);
		init();
	}

	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setGravity(Gravity.CENTER);
		paint.setColor(0xFFFF0000);
	}

	/** The badge's colour (the circle is drawn in it, the corners stay clear). */
	@Override
	public void setBackgroundColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/** Shows the count, or hides the badge when it is 0 or less. */
	public void setNotifiText(int count) {
		setText(String.valueOf(count));
		setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
		super.onDraw(canvas);
	}
}
