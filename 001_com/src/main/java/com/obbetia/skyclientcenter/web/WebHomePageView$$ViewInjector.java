/*
 * Binds three views from the layout inflated by WebHomePageView into its package-private fields,
 * and clears them again in reset. findRequiredView fails when an id is missing from the source.
 */
package com.obbetia.skyclientcenter.web;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.view.NoScrollGridview;

public class WebHomePageView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.obbetia.skyclientcenter.web.WebHomePageView target, Object source) {
        View view;
        // The quoted text only labels the field in ButterKnife's error message. The casts assume
        // the layout's view types.
        view = finder.findRequiredView(source, R.id.recommand_grid, "field 'grideView'");
        target.recommendGrid = (NoScrollGridview) view;
        view = finder.findRequiredView(source, R.id.record, "field 'recordContainer'");
        target.recordContainer = view;
        view = finder.findRequiredView(source, R.id.last_url, "field 'lastUrl'");
        target.lastUrlView = (TextView) view;
    }

    /**
     * Nulls the bound fields so the views are no longer referenced after reset.
     */
    public static void reset(com.obbetia.skyclientcenter.web.WebHomePageView target) {
        target.recommendGrid = null;
        target.recordContainer = null;
        target.lastUrlView = null;
    }
}
