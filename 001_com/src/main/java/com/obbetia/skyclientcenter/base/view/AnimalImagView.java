/*
 * Starts the drawable's frame animation when the view is attached to a window and stops it when
 * the view is detached, so the animation runs only while the view is attached; a drawable that is
 * not an AnimationDrawable is left alone.
 */
package com.obbetia.skyclientcenter.base.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that runs its frame animation (an animation-list drawable) while it is shown.
 */
public class AnimalImagView extends ImageView {

	public AnimalImagView(Context context) {
		super(context);
	}

	public AnimalImagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only the drawable present at attach time is started here; one set later is not started
		// by this class.
		Drawable drawable = getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The animation is stopped before the superclass detaches the view.
		Drawable drawable = getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).stop();
		}
		super.onDetachedFromWindow();
	}
}
