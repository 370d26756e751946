/*
 * Pull-to-refresh header for PtrFrameLayout that shows an arrow image and a title and swaps them
 * as the pull moves through its states. Reset restores the arrow and prepare sets the first hint.
 * Crossing the refresh offset during a touch flips the arrow and text. Begin replaces the arrow
 * with a frame-by-frame loading animation, and complete shows a success icon and text. The two
 * rotate animations are built once, before the layout is inflated, and reused on every crossing.
 */
package com.obbetia.skyclientcenter.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class RefreshHeader extends FrameLayout implements PtrUIHandler{

    private ImageView arrowImage;
    private TextView titleText;
    private View headerView;

    private RotateAnimation rotateUpAnimation;
    private RotateAnimation rotateDownAnimation;
    /**
     * Length of each arrow flip, in milliseconds.
     */
    private long animDuration = 150;

    private AnimationDrawable loadingAnimation;

    public RefreshHeader(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        initAnimations();

        // Inflates straight into this FrameLayout, so headerView is this view and the lookups
        // search its new children.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header_layout, this);
        arrowImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_header_left_img);
        titleText = (TextView) headerView.findViewById(R.id.pull_to_refresh_header_title);
    }

    private void initAnimations() {
        // Turns the arrow 180 degrees about its own centre; setFillAfter keeps the end angle after
        // the animation ends, so the arrow stays flipped.
        rotateUpAnimation = new RotateAnimation(0f, -180f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(animDuration);
        rotateUpAnimation.setFillAfter(true);

        // Reverse turn from -180 back to 0 degrees, also kept after it ends.
        rotateDownAnimation = new RotateAnimation(-180f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(animDuration);
        rotateDownAnimation.setFillAfter(true);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetArrow();
    }

    private void resetArrow() {
        // Clearing the animation removes any rotation kept by setFillAfter, so the arrow shows
        // upright again.
        arrowImage.clearAnimation();
        arrowImage.setImageDrawable(null);
        arrowImage.setImageResource(R.drawable.image_arrow1);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // In pull-to-refresh mode the release label shows from the start; otherwise the pull label
        // does.
        if(frame.isPullToRefresh()) {
            titleText.setText(R.string.pull_to_refresh_release_label1);
        } else {
            titleText.setText(R.string.pull_to_refresh_pull_label1);
        }
    }

    private void showLoadingAnimation() {
        // A new AnimationDrawable is loaded on each refresh and stored in the field so that
        // onUIRefreshBegin can start it.
        loadingAnimation = (AnimationDrawable) getContext().getResources().getDrawable(R.anim.loading_4);
        arrowImage.setImageDrawable(loadingAnimation);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        showLoadingAnimation();
        // Must follow showLoadingAnimation, which sets the field; before the first refresh the
        // field is null.
        loadingAnimation.start();
        titleText.setText(R.string.pull_to_refresh_refreshing_label1);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        // Stops any arrow rotation before the success icon replaces the loading drawable.
        arrowImage.clearAnimation();
        arrowImage.setImageResource(R.drawable.loading_success_icon);
        titleText.setText(R.string.pull_to_refresh_complete_label1);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

        // Vertical header offsets from the indicator, compared with the offset at which a release
        // starts a refresh.
        final int refreshOffset = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();
        // Flip the arrow when the pull crosses the refresh offset while in the prepare state (2)
        if(currentPos < refreshOffset && lastPos >= refreshOffset) {
            // Example: with offset 100, last position 110 and current 95, the pull has crossed
            // back up, so the pull hint returns and the arrow turns back down.
            if(isUnderTouch && status == 2) {
                showHint(frame);
                // No rotation runs while the image has no drawable.
                if(arrowImage.getDrawable() != null) {
                    arrowImage.startAnimation(rotateDownAnimation);
                }
            }
        } else if(currentPos > refreshOffset && lastPos <= refreshOffset) {
            if(isUnderTouch && status == 2) {
                showReleaseHint(frame);
                if(arrowImage.getDrawable() != null) {
                    arrowImage.startAnimation(rotateUpAnimation);
                }
            }
        }
    }

    private void showReleaseHint(PtrFrameLayout frame) {
        // The release text is set only when frame.isPullToRefresh() is false; otherwise the title is left as it
        // is.
        if(!frame.isPullToRefresh()) {
            titleText.setVisibility(VISIBLE);
            titleText.setText(R.string.pull_to_refresh_release_label1);
        }
    }

    private void showHint(PtrFrameLayout frame) {
        titleText.setVisibility(VISIBLE);
        // Mirrors onUIRefreshPrepare, so in pull-to-refresh mode the release label is shown here
        // as well.
        if(frame.isPullToRefresh()){
            titleText.setText(R.string.pull_to_refresh_release_label1);
        } else {
            titleText.setText(R.string.pull_to_refresh_pull_label1);
        }
    }
}
