/*
 * Assigns each of sixteen WebActivity view fields from a view id looked up in the source through
 * the finder, casting it to the field's type; reset sets the same sixteen fields back to null.
 */
package com.obbetia.skyclientcenter.activity;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.widget.PushButton;

/**
 * Binds the views of web_browser to the fields of this WebActivity, as ButterKnife.inject(this)
 * asks for.
 */
public class WebActivity$$ViewInjector {
	/**
	 * findRequiredView fails, naming the quoted field, when the id is not found in the source, so
	 * every id below must exist in the inflated layout; a view of another class makes its cast
	 * throw ClassCastException.
	 */
	public static void inject(ButterKnife.Finder finder, final WebActivity target, Object source) {
		target.webContainer = (FrameLayout) finder.findRequiredView(source, R.id.frame_web_view, "field 'webContainer'");
		target.homePageContainer = (FrameLayout) finder.findRequiredView(source, R.id.web_homepage_frame, "field 'homePageContainer'");
		target.topLayerContainer = (FrameLayout) finder.findRequiredView(source, R.id.frame_layer_top, "field 'topLayerContainer'");
		target.backButton = (LinearLayout) finder.findRequiredView(source, R.id.go_back, "field 'backButton'");
		target.forwardButton = (LinearLayout) finder.findRequiredView(source, R.id.go_forward, "field 'forwardButton'");
		target.closeButton = (LinearLayout) finder.findRequiredView(source, R.id.close_web, "field 'closeButton'");
		// topMenuButton is bound to the title_web id, not to a menu id; a layout change must keep
		// the id, whatever the field is called.
		target.topMenuButton = (LinearLayout) finder.findRequiredView(source, R.id.title_web, "field 'topMenuButton'");
		// Ids and names cross here: homeButton takes more_web while showHomeButton takes home_web,
		// so swapping these ids swaps what the two buttons do.
		target.homeButton = (LinearLayout) finder.findRequiredView(source, R.id.more_web, "field 'homeButton'");
		target.showHomeButton = (LinearLayout) finder.findRequiredView(source, R.id.home_web, "field 'showHomeButton'");
		target.collectButton = (LinearLayout) finder.findRequiredView(source, R.id.collect_web, "field 'collectButton'");
		// remoteButton is bound to monitor_web.
		target.remoteButton = (LinearLayout) finder.findRequiredView(source, R.id.monitor_web, "field 'remoteButton'");
		target.progressContainer = (FrameLayout) finder.findRequiredView(source, R.id.progress_fl, "field 'progressContainer'");
		target.progressBar = (ProgressBar) finder.findRequiredView(source, R.id.load_progress, "field 'progressBar'");
		target.pushButton = (PushButton) finder.findRequiredView(source, R.id.btnPush, "field 'pushButton'");
		target.titleView = (TextView) finder.findRequiredView(source, R.id.title_text_web, "field 'titleView'");
		target.collectIcon = (ImageView) finder.findRequiredView(source, R.id.collect_web_iv, "field 'collectIcon'");
	}

	/**
	 * Clears every field that inject sets, so the activity holds no view after a reset; a field
	 * added to inject must also be cleared here.
	 */
	public static void reset(WebActivity target) {
		target.webContainer = null;
		target.homePageContainer = null;
		target.topLayerContainer = null;
		target.backButton = null;
		target.forwardButton = null;
		target.closeButton = null;
		target.topMenuButton = null;
		target.homeButton = null;
		target.showHomeButton = null;
		target.collectButton = null;
		target.remoteButton = null;
		target.progressContainer = null;
		target.progressBar = null;
		target.pushButton = null;
		target.titleView = null;
		target.collectIcon = null;
	}
}
