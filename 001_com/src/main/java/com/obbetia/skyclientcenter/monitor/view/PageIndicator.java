/*
 * Marker type that adds no members, so implementers just receive ViewPager page-change callbacks.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
