/*
 * Pull-to-refresh header view that draws a row of dots and drives them from the PtrFrameLayout
 * callbacks it receives as a PtrUIHandler. The lifecycle callbacks switch the dots between
 * animation states. onUIPositionChange feeds them a pull progress on every position update, as a
 * percentage of the header's own measured height.
 */
package com.obbetia.skyclientcenter.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obbetia.skyclientcenter.R;
import com.obbetia.torberel.view.PointsLoadingView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 圆点加载header
 */
public class PointRefreshHeader extends FrameLayout implements PtrUIHandler {

    /**
     * Holds what inflate returns; because the layout is inflated into this view with a parent
     * given, that return value is this FrameLayout itself.
     */
    private View headerView;
    private PointsLoadingView loadingView;


    public PointRefreshHeader(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.point_refresh_header_layout, this);
        // The layout must contain a PointsLoadingView with this id; every callback below calls it
        // without a null check.
        loadingView = (PointsLoadingView) findViewById(R.id.pointsLoadingView);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetState();
        // onUIReset and onUIRefreshPrepare both put the dots into FALL, onUIRefreshBegin switches
        // them to LOADING and onUIRefreshComplete to RISE.
        loadingView.setState(PointsLoadingView.State.FALL);
    }

    private void resetState() {
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        if (frame.isPullToRefresh()) {
        }
        loadingView.setState(PointsLoadingView.State.FALL);
    }

    private void startLoading() {
        loadingView.setState(PointsLoadingView.State.LOADING);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        startLoading();
        loadingView.setState(PointsLoadingView.State.LOADING);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        loadingView.setState(PointsLoadingView.State.RISE);
    }

    // 此处一直在调用，需要注意滑动状态，不然会一直计算偏移量
    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // 刷新偏移量
        final int mOffsetToRefresh = ptrFrameLayout.getOffsetToRefresh();
        // Progress is an integer percent of the header height, truncated and not clamped:
        // currentPos 150 on a 200-pixel header gives 75, and 300 gives 150.
        final int currentPos = ptrIndicator.getCurrentPosY(); // 当前位置
        final int lastPos = ptrIndicator.getLastPosY();
        // 计算下拉进度
        loadingView.setProgress(currentPos * 100 / getMeasuredHeight());
        // Each branch fires only on the update that crosses the refresh offset, in its own
        // direction. With an offset of 100, last 105 and current 95 take this upward branch, and
        // last 95 and current 105 take the downward one below. Both also need a touch in progress
        // and status equal to 2.
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == 2) {
                onRefreshReady(ptrFrameLayout);
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == 2) {
                checkRefreshState(ptrFrameLayout);
            }
        }
    }

    private void checkRefreshState(PtrFrameLayout ptrFrameLayout) {
        if (!ptrFrameLayout.isPullToRefresh()) {
        }
    }

    private void onRefreshReady(PtrFrameLayout ptrFrameLayout) {

    }

}
