/*
 * A GridView that measures itself tall enough to show every row instead of taking the height its
 * parent offers.
 */
package com.obbetia.skyclientcenter.videolist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class FixAutoGridView extends GridView {
    public FixAutoGridView(Context context) {
        super(context);
    }

    public FixAutoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixAutoGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
        // it can hold. AT_MOST with that size lets the grid take its full content height, and the
        // width spec is passed on unchanged.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
