/*
 * Fills the view fields of a WebTopLayer from an inflated layout and clears them again. inject
 * looks up each view by its resource id through the ButterKnife finder, casts it to the field's
 * type and stores it in the field. reset sets the same fields back to null so the layer lets go of
 * its views. inject must run after the layout holding these ids exists, and reset pairs with it.
 */
package com.obbetia.skyclientcenter.web;

import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;

/**
 * Binds the views of web_top_layout to the fields of WebTopLayer, as ButterKnife.inject(this, v)
 * asks for.
 */
public class WebTopLayer$$ViewInjector {
	/**
	 * source is whatever the finder searches, such as the inflated view; the quoted text names the
	 * field in the error the finder raises when an id is not found.
	 */
	public static void inject(ButterKnife.Finder finder, final WebTopLayer target, Object source) {
		// Each cast must match the view type in the layout; a different type fails here with a
		// ClassCastException before the later fields are set.
		target.topBar = (LinearLayout) finder.findRequiredView(source, R.id.address_bar, "field 'topBar'");
		target.addressContainer = (RelativeLayout) finder.findRequiredView(source, R.id.address_rl, "field 'addressContainer'");
		target.closeButton = (LinearLayout) finder.findRequiredView(source, R.id.address_cancel, "field 'closeButton'");
		target.reloadButton = (LinearLayout) finder.findRequiredView(source, R.id.web_refresh, "field 'reloadButton'");
		target.goButton = (LinearLayout) finder.findRequiredView(source, R.id.address_go_to, "field 'goButton'");
		target.clearButton = (LinearLayout) finder.findRequiredView(source, R.id.web_address_delete, "field 'clearButton'");
		target.addressEdit = (EditText) finder.findRequiredView(source, R.id.web_address_edit, "field 'addressEdit'");
		target.shadeView = (FrameLayout) finder.findRequiredView(source, R.id.web_shade, "field 'shadeView'");
		target.searchPanel = (RelativeLayout) finder.findRequiredView(source, R.id.web_search_panel, "field 'searchPanel'");
		target.sharePanel = (RelativeLayout) finder.findRequiredView(source, R.id.share_web, "field 'sharePanel'");
		target.cancelButton = (LinearLayout) finder.findRequiredView(source, R.id.share_cancel, "field 'cancelButton'");
		target.copyButton = (LinearLayout) finder.findRequiredView(source, R.id.more_copy, "field 'copyButton'");
		target.feedbackButton = (LinearLayout) finder.findRequiredView(source, R.id.more_feedback, "field 'feedbackButton'");
		target.weixinFriendButton = (LinearLayout) finder.findRequiredView(source, R.id.share_to_weixin_f, "field 'weixinFriendButton'");
		target.weixinCircleButton = (LinearLayout) finder.findRequiredView(source, R.id.share_to_weixin_q, "field 'weixinCircleButton'");
		target.weiboButton = (LinearLayout) finder.findRequiredView(source, R.id.share_to_microblog, "field 'weiboButton'");
		target.qqButton = (LinearLayout) finder.findRequiredView(source, R.id.share_to_qq, "field 'qqButton'");
		target.qzoneButton = (LinearLayout) finder.findRequiredView(source, R.id.share_to_qzone, "field 'qzoneButton'");
		target.messageButton = (LinearLayout) finder.findRequiredView(source, R.id.share_to_message, "field 'messageButton'");
	}

	/**
	 * Nulls every field that inject set, in the same order, so no stale view stays reachable from
	 * the layer.
	 */
	public static void reset(WebTopLayer target) {
		target.topBar = null;
		target.addressContainer = null;
		target.closeButton = null;
		target.reloadButton = null;
		target.goButton = null;
		target.clearButton = null;
		target.addressEdit = null;
		target.shadeView = null;
		target.searchPanel = null;
		target.sharePanel = null;
		target.cancelButton = null;
		target.copyButton = null;
		target.feedbackButton = null;
		target.weixinFriendButton = null;
		target.weixinCircleButton = null;
		target.weiboButton = null;
		target.qqButton = null;
		target.qzoneButton = null;
		target.messageButton = null;
	}
}
