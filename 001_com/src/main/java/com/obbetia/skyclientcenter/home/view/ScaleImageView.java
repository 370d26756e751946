package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width in the proportion of a picture size given with
 * setSize(width, height). Until a size is set its height is 0.
 */
public class ScaleImageView extends ImageView {
	private int picWidth;
	private int picHeight;

	public ScaleImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	public void setSize(int width, int height) {
		picWidth = width;
		picHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = picWidth > 0 ? (int) ((long) width * picHeight / picWidth) : 0;
		setMeasuredDimension(width, height);
	}
}
