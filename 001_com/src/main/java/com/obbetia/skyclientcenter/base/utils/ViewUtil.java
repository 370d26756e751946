package com.obbetia.skyclientcenter.base.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Press effects and sizing for views.
 */
public class ViewUtil {

	/** Dims the view to 0.4 alpha while it is pressed. */
	public static void addAlphaEffect(View view) {
		addAlphaEffect(view, 0.4f);
	}

	/** Dims the view to the given alpha while it is pressed, and back to opaque on release. */
	@SuppressLint("ClickableViewAccessibility")
	public static void addAlphaEffect(View view, final float pressedAlpha) {
		if (view == null) {
			return;
		}
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(pressedAlpha);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1.0f);
					break;
				}
				return false;
			}
		});
	}

	/** Makes the view a square of the given size (px). */
	public static void setViewSize(View view, int size) {
		setViewSize(view, size, size);
	}

	/** Sets the view's layout width and height (px); sizes of 0 or less are left as they are. */
	public static void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		}
		if (width > 0) {
			params.width = width;
		}
		if (height > 0) {
			params.height = height;
		}
		view.setLayoutParams(params);
	}

	/** Gives the view a height of ratio times its width (the screen's width until measured). */
	public static void applyRatio(View view, float ratio) {
		int width = view.getWidth() > 0 ? view.getWidth()
				: view.getResources().getDisplayMetrics().widthPixels;
		setViewSize(view, 0, (int) (width * ratio));
	}
}
