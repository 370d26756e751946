/*
 * A WebView that passes each change of its scroll offset to an IScrollDetector.
 */
package com.obbetia.torberel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.obbetia.torberel.Interface.IScrollDetector;

/**
 * 可监听滚动位置的 WebView
 */
public class ScrollDetectWebView extends WebView {

	private IScrollDetector scrollDetector;

	public ScrollDetectWebView(Context context) {
		super(context);
	}

	public ScrollDetectWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollDetector(IScrollDetector scrollDetector) {
		this.scrollDetector = scrollDetector;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The WebView's own handling runs first; then the detector, if one is set, gets the new
		// and old left and top offsets in pixels.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollDetector != null) {
			scrollDetector.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
