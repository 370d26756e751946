/*
 * Custom LinearLayout that holds the bottom bar's connected-state text. Each constructor chains to
 * the three-argument one, which inflates a fixed layout into this view.
 */
package com.obbetia.skyclientcenter.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obbetia.skyclientcenter.R;

public class BarConnectText extends LinearLayout {
    private Context context;
    private View contentView;

    public BarConnectText(Context context) {
        this(context, null);
    }

    public BarConnectText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarConnectText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflateView();
    }

    private void inflateView() {
        // Passing this as the root attaches the inflated children directly to this view, and the
        // returned root is this view itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_bottom_bar_connecttext, this);
    }
}
