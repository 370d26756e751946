/*
 * Draws the image clipped to the largest circle that fits the view, then strokes an optional ring
 * over its edge; the ring's width and colour are read from XML attributes once, in the
 * constructor.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obbetia.skyclientcenter.R;

/**
 * A round picture (an avatar) with an optional border (attributes border_width, border_color).
 */
public class CircleImageView extends ImageView {

	private final Path clip = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderPaint.setStyle(Paint.Style.STROKE);
		// The width defaults to 0, which onDraw treats as no border.
		borderPaint.setStrokeWidth(a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0));
		// The colour defaults to opaque white when the attribute is absent.
		borderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, 0xFFFFFFFF));
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius comes from the shorter side, so for example a 200x120 px view gives 60 px and
		// a non-square view shows a centred circle.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// save and restore confine the clip to the image; the border is drawn after restore, so it
		// is not clipped.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		float border = borderPaint.getStrokeWidth();
		if (border > 0) {
			// The ring is inset by half the stroke so it stays inside the circle: a 4 px border on
			// radius 60 is centred at 58 and spans 56 to 60.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - border / 2, borderPaint);
		}
	}
}
