/*
 * ImageView whose height always follows its width, whatever the drawable's size or the height
 * spec.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 可以手动设置View长高比的ImageView。
 */
public class ManualScaleImageView extends ImageView {

	public ManualScaleImageView(Context context) {
		super(context);
		init();
	}

	public ManualScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ManualScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Height-to-width ratio, which is 0.56 by default, so 1000 px wide gives 560 px tall.
	 */
	float scale = 0.56f; /** 长高比 */

	private void init() {
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
			int X = MeasureSpec.getSize(widthMeasureSpec);
			// super.onMeasure is not called, so the image's own size never affects the view's
			// bounds.
			setMeasuredDimension(X, (int) (X * scale));
		
	}

}
