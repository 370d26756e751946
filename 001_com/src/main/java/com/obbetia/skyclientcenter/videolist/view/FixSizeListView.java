/*
 * A ListView that measures itself to the height of all its items instead of the height its parent
 * offers, the same approach FixAutoGridView takes.
 */
package com.obbetia.skyclientcenter.videolist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FixSizeListView extends ListView {
    public FixSizeListView(Context context) {
        super(context);
    }

    public FixSizeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixSizeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Under AT_MOST with the largest size a MeasureSpec can hold (its top two bits store the
        // mode), ListView adds up the heights of all its items. The width is measured as it was
        // given.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
