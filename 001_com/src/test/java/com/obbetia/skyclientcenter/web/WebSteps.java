package com.obbetia.skyclientcenter.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.obbetia.skyclientcenter.R;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Steps the browser tests share: the WebView engine's part in a page load, and the address bar. */
public class WebSteps {

	/** The engine's handling of a javascript: address: the script runs in the page shown, which stays. */
	@Implements(WebView.class)
	public static class PageShadow extends ShadowWebView {
		public final List<String> scripts = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			if (url.startsWith("javascript:")) {
				scripts.add(url.substring("javascript:".length()));
			} else {
				super.loadUrl(url);
			}
		}
	}

	public static PageShadow engine(WebView w) {
		return (PageShadow) shadowOf(w);
	}

	/** The browser's page view (the address bar's, which it keeps while the start page shows). */
	public static WebView webView(Activity browser) {
		return find(browser.getWindow().getDecorView(), WebTopLayer.class).getWebView();
	}

	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** What the engine does with the page the app loaded last: it enters the history, starts, then finishes. */
	public static String pageLoads(WebView w) {
		ShadowWebView s = shadowOf(w);
		String url = s.getLastLoadedUrl();
		s.pushEntryToHistory(url);
		s.getWebViewClient().onPageStarted(w, url, null);
		s.getWebViewClient().onPageFinished(w, url);
		return url;
	}

	/** Types an address into the browser's address bar and goes there; the page loads. */
	public static void go(Activity browser, String address) {
		browser.findViewById(R.id.title_web).performClick();
		EditText edit = (EditText) browser.findViewById(R.id.web_address_edit);
		edit.setText(address);
		edit.onEditorAction(EditorInfo.IME_ACTION_GO);
		pageLoads(webView(browser));
	}
}
