/*
 * Footer view for a pull-to-refresh frame that shows a looping loading animation with a status
 * label and follows the frame's refresh callbacks. When a refresh begins it shows the animation
 * and the refreshing label. On completion it shows either a no-update message with the image
 * hidden, or a complete label with an arrow image. Callers mark the no-update case with
 * setNoUpdate before the refresh completes, and the frame's reset clears it for the next cycle.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 刷新状态的底部视图
 */
public class RefreshFooter extends FrameLayout implements PtrUIHandler{
    private TextView textView;
    private ImageView loadingImage;
    private long duration = 150;
    AnimationDrawable loadingDrawable;

    public RefreshFooter(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The layout is inflated straight into this FrameLayout, so the returned view is this
        // footer itself.
        final View header = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer_layout, this);
        textView = (TextView) header.findViewById(R.id.tvText);
        loadingImage = (ImageView) header.findViewById(R.id.ivLoading);
        // The animation is started once here and kept running. onUIRefreshBegin sets it on the
        // image again because onUIRefreshComplete may have replaced it with the arrow.
        loadingDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.anim.loading_3);
        loadingDrawable.start();
        loadingImage.setImageDrawable(loadingDrawable);

    }

    boolean noUpdate = false;

    public void setNoUpdate()
    {
        noUpdate = true;
    }

    public void clearNoUpdate()
    {
        noUpdate = false;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        clearNoUpdate();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {

        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setImageDrawable(loadingDrawable);
        textView.setText(R.string.pull_to_refresh_refreshing_label1);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        if(noUpdate)
        {
            loadingImage.setVisibility(View.INVISIBLE);
            textView.setText(R.string.recommend_no_update_text);
        }else {
            loadingImage.setVisibility(View.VISIBLE);
            textView.setText(R.string.pull_to_refresh_complete_label1);
            loadingImage.setImageResource(R.drawable.image_arrow1);
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrUIHandlerHolder) {

    }

}
