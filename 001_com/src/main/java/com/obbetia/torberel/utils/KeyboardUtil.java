/*
 * Hides the soft keyboard, either on request or whenever a chosen view is touched.
 */
package com.obbetia.torberel.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class KeyboardUtil {

	private final Activity activity;

	public KeyboardUtil(Activity activity) {
		this.activity = activity;
	}

	/** Hides the soft keyboard whenever the view (a screen's root) is touched outside a field. */
	public void attachTo(View view) {
		if (view == null) {
			return;
		}
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, android.view.MotionEvent event) {
				hideKeyboard(activity);
				// False leaves the touch unconsumed, so the view still handles it after the
				// keyboard is hidden.
				return false;
			}
		});
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// When nothing has focus, the decor view's window token is used, so hiding still
			// reaches this window.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
