/*
 * Wraps another Window.Callback and forwards every callback to it, returning its result unchanged.
 * A subclass can override one method to watch or change what passes, and call super to keep the
 * wrapped callback's normal handling. Nothing is stored besides the wrapped callback, and no call
 * is filtered or reordered here.
 */
package com.obbetia.torberel.tools.touch;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * A Window.Callback that hands every call to the callback it wraps; subclasses override what they watch.
 */
public class SimpleWinCallback implements Window.Callback {

	/**
	 * Never checked for null; a null target makes the first forwarded call throw a
	 * NullPointerException.
	 */
	private final Window.Callback target;

	/**
	 * Whatever callback is passed here receives every call; passing the window's existing callback
	 * keeps its handling.
	 */
	public SimpleWinCallback(Window.Callback target) {
		this.target = target;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return target.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchKeyShortcutEvent(KeyEvent event) {
		return target.dispatchKeyShortcutEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returns whether the target consumed the touch; a subclass that overrides this and skips
		// super keeps the event from reaching the target.
		return target.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return target.dispatchTrackballEvent(event);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		return target.dispatchGenericMotionEvent(event);
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return target.dispatchPopulateAccessibilityEvent(event);
	}

	@Override
	public View onCreatePanelView(int featureId) {
		// May return null, which means the panel gets its default view; the value is passed back
		// exactly as the target gave it.
		return target.onCreatePanelView(featureId);
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return target.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public boolean onPreparePanel(int featureId, View view, Menu menu) {
		return target.onPreparePanel(featureId, view, menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return target.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return target.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
		target.onWindowAttributesChanged(attrs);
	}

	@Override
	public void onContentChanged() {
		target.onContentChanged();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		target.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onAttachedToWindow() {
		target.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		target.onDetachedFromWindow();
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		target.onPanelClosed(featureId, menu);
	}

	@Override
	public boolean onSearchRequested() {
		return target.onSearchRequested();
	}

	@Override
	public boolean onSearchRequested(SearchEvent searchEvent) {
		// The SearchEvent form and the two-argument action-mode form exist from API level 23, so
		// this class needs that API level to compile.
		return target.onSearchRequested(searchEvent);
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
		return target.onWindowStartingActionMode(callback);
	}

	@Override
	public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
		return target.onWindowStartingActionMode(callback, type);
	}

	@Override
	public void onActionModeStarted(ActionMode mode) {
		target.onActionModeStarted(mode);
	}

	@Override
	public void onActionModeFinished(ActionMode mode) {
		target.onActionModeFinished(mode);
	}
}
