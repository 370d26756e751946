/*
 * Binds each view field of a WebActivity to a view in its layout, and clears those bindings again.
 * inject looks up every id through the ButterKnife finder against the given source and casts the
 * view to the field's type. findRequiredView fails when an id is missing, and the quoted text
 * names the field in the error. reset sets the same seventeen fields back to null.
 */
package com.obbetia.skyclientcenter.web;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.widget.PushButton;

public class WebActivity$$ViewInjector {
	/**
	 * Must run after the layout is set, or the lookups find nothing. Source is the object
	 * searched, which is the activity itself when called through ButterKnife.inject(this). Each
	 * cast throws ClassCastException if the layout holds a different view type under that id.
	 */
	public static void inject(ButterKnife.Finder finder, final WebActivity target,
			Object source) {
		target.webViewFrame = (FrameLayout) finder.findRequiredView(source,
				R.id.frame_web_view, "field 'frameWebView'");
		target.homePageFrame = (FrameLayout) finder.findRequiredView(source,
				R.id.web_homepage_frame, "field 'frameHomePage'");
		target.topLayerFrame = (FrameLayout) finder.findRequiredView(source,
				R.id.frame_layer_top, "field 'frameTopLayer'");
		target.goBackButton = (LinearLayout) finder.findRequiredView(source, R.id.go_back,
				"field 'goBackBtn'");
		target.goForwardButton = (LinearLayout) finder.findRequiredView(source,
				R.id.go_forward, "field 'goForwardBtn'");
		target.closeButton = (LinearLayout) finder.findRequiredView(source, R.id.close_web,
				"field 'closeWebBtn'");
		target.titleButton = (LinearLayout) finder.findRequiredView(source, R.id.title_web,
				"field 'titleWebBtn'");
		target.moreButton = (LinearLayout) finder.findRequiredView(source, R.id.more_web,
				"field 'moreWebBtn'");
		target.homeButton = (LinearLayout) finder.findRequiredView(source, R.id.home_web,
				"field 'homeWebBtn'");
		target.collectButton = (LinearLayout) finder.findRequiredView(source,
				R.id.collect_web, "field 'collectWebBtn'");
		target.monitorButton = (LinearLayout) finder.findRequiredView(source,
				R.id.monitor_web, "field 'monitorWebBtn'");
		target.progressFrame = (FrameLayout) finder.findRequiredView(source,
				R.id.progress_fl, "field 'frameProgress'");
		target.webLoadProgress = (ProgressBar) finder.findRequiredView(source,
				R.id.load_progress, "field 'progressBar'");
		target.pushButton = (PushButton) finder.findRequiredView(source, R.id.btnPush,
				"field 'pushBtn'");
		target.titleText = (TextView) finder.findRequiredView(source, R.id.title_text_web,
				"field 'titleTxt'");
		target.collectIcon = (ImageView) finder.findRequiredView(source,
				R.id.collect_web_iv, "field 'collectIv'");
		// Kept as a plain View, so it needs no cast.
		target.blankView = finder.findRequiredView(source, R.id.btnBlank,
				"field 'blankView'");
	}

	/**
	 * After this, any code that touches these fields gets a NullPointerException. Call it only
	 * once the activity will no longer use its views.
	 */
	public static void reset(WebActivity target) {
		target.webViewFrame = null;
		target.homePageFrame = null;
		target.topLayerFrame = null;
		target.goBackButton = null;
		target.goForwardButton = null;
		target.closeButton = null;
		target.titleButton = null;
		target.moreButton = null;
		target.homeButton = null;
		target.collectButton = null;
		target.monitorButton = null;
		target.progressFrame = null;
		target.webLoadProgress = null;
		target.pushButton = null;
		target.titleText = null;
		target.collectIcon = null;
		target.blankView = null;
	}
}
