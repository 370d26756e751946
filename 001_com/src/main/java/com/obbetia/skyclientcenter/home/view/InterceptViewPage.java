/*
 * ViewPager subclass that only adds the two standard constructors, so paging and touch handling
 * are ViewPager's own.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class InterceptViewPage extends ViewPager {

    public InterceptViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptViewPage(Context context) {
        super(context);
    }
}
