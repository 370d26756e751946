/*
 * An ImageView that starts the AnimationDrawable set as its background from onDraw, so the frame
 * animation runs once the view is drawn.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WebGuideView extends ImageView {
	private AnimationDrawable animation;

	public WebGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public WebGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebGuideView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (null == animation) {
			// The cast requires the background to be an AnimationDrawable; because it is cached
			// after the first draw, a later background change is not picked up.
			animation = (AnimationDrawable) this.getBackground();
		}
		animation.start();
	}
}
