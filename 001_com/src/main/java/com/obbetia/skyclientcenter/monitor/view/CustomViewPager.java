/*
 * Makes a ViewPager take its height from the current page rather than from its parent. On each
 * measure pass it asks the SubMenuAdapter for the current SubItem and builds that item's view. It
 * measures the view with unbounded height and then forces the pager to that exact height.
 * setCurrentItem requests a new layout so the height follows the newly selected page.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CustomViewPager extends ViewPager {
    private boolean isShow = true;

    public CustomViewPager(Context context) {
        super(context);
        init();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOffscreenPageLimit(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An adapter of type SubMenuAdapter must be set before the first measure pass, otherwise
        // the cast or the getItemAt call fails.
        SubMenuAdapter adapter = (SubMenuAdapter) getAdapter();
        SubItem subItem = adapter.getItemAt(getCurrentItem());
        if (subItem != null) {
            View view = subItem.createView(getContext());
            if (view != null) {
                view.measure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            // For example, a child that measures 250 px gives 250 under an AT_MOST 600 spec or an
            // UNSPECIFIED spec, but 600 under an EXACTLY 600 spec. A null view gives 0 unless the
            // spec is EXACTLY.
            curChildHeight = measureHeight(heightMeasureSpec, view, "onMeasure");
            Log.d("pager", "height = " + curChildHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(curChildHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    private int curChildHeight = 0;

    private int measureHeight(int measureSpec, View view, String s) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (view != null) {
                result = view.getMeasuredHeight();
            }

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void setCurrentItem(int item) {
        Log.d("pager", "setCurrentItem item = " + item);
        super.setCurrentItem(item);
        // requestLayout runs onMeasure again so the height is taken from the new page.
        requestLayout();
    }
}
