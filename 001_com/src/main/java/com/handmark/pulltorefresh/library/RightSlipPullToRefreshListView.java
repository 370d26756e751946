/*
 * A pull-to-refresh list that keeps an opened RightSlip row's revealed right-hand view usable.
 * While the row given to setRightSlip shows that view, a touch inside it passes to the children,
 * and a touch anywhere else hides it and is consumed. The reference is dropped after hiding, so
 * each newly opened row has to be set again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obbetia.skyclientcenter.base.view.RightSlip;

public class RightSlipPullToRefreshListView extends PullToRefreshListView {

    public RightSlipPullToRefreshListView(Context context) {
        super(context);
        setup();
    }

    public RightSlipPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup() {
    }

    private RightSlip rightSlip;

    @Override
    public boolean isReadyForPullStart() {
        return super.isReadyForPullStart();
    }

    public void setRightSlip(RightSlip rightSlip) {
        this.rightSlip = rightSlip;
    }

    // PullToRefreshBase.onInterceptTouchEvent is final, so the list inside checks the open row.
    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        return new InternalListView(context, attrs) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                if (rightSlip != null && rightSlip.isRightShown()) {
                    boolean isinview = isTouchInView(this, rightSlip.getRightView(), event.getX(), event.getY());
                    if (isinview) {
                        // Not intercepting lets the revealed view's own children receive the
                        // touch.
                        return false;
                    } else {
                        rightSlip.hideRight();
                        // Consuming the gesture keeps the same touch from also scrolling the list
                        // or clicking a row.
                        rightSlip = null;
                        return true;
                    }
                }
                return super.onInterceptTouchEvent(event);
            }
        };
    }

    public boolean isTouchInView(ViewGroup listView, View rightview, float event_x, float event_y) {
        int[] rightview_pt = new int[2];
        rightview.getLocationInWindow(rightview_pt);

        int[] listview_pt = new int[2];
        listView.getLocationInWindow(listview_pt);

        // Event coordinates are relative to the list, so adding the list's window position makes
        // them comparable with the right view's window rectangle. Example: a list at (0, 200) and
        // a touch at (300, 50) give (300, 250), which is inside a view at (250, 220) sized 100 by
        // 60. Points exactly on an edge count as outside.
        float x = listview_pt[0] + event_x;
        float y = listview_pt[1] + event_y;
        if (x > rightview_pt[0] && x < rightview_pt[0] + rightview.getWidth() &&
                y > rightview_pt[1] && y < rightview_pt[1] + rightview.getHeight()) {
            return true;
        } else {
            return false;
        }
    }
}
