/*
 * An image view that center-crops its picture, but when the view is relatively wider than the
 * image it scales the image to the view's width from the top-left corner, so the bottom is cut
 * instead of the top.
 */
package com.obbetia.skyclientcenter.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropHeadImageView extends ImageView {

	public CropHeadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
	}

	public CropHeadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CropHeadImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Each new drawable resets the scale type, undoing any MATRIX mode that an earlier draw
		// set.
		setScaleType(ScaleType.CENTER_CROP);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// When the view is relatively wider than the image, scale to the
		// view's width so the top of the image stays visible.
		if (getDrawable() != null && getHeight() > 0 && getWidth() > 0 &&
				getWidth() * getDrawable().getIntrinsicHeight() >
				getHeight() * getDrawable().getIntrinsicWidth()) {
			
			Matrix imageMatrix = new Matrix();
			// E.g. a 200-wide view and a 100-wide image give scale 2; with no translation the
			// image's top edge sits at the view's top.
			float scale = (float) getWidth() /
					getDrawable().getIntrinsicWidth();
			imageMatrix.postScale(scale, scale);
			setScaleType(ScaleType.MATRIX);
			setImageMatrix(imageMatrix);
		}
		super.onDraw(canvas);
	}
}
