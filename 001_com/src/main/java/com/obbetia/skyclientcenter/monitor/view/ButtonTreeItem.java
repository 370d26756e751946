/*
 * Shows a tree item's title as a clickable text row and builds that view once per Context,
 * returning the cached layout on later calls with an equal Context. Clicks on the text go through
 * onClick to the listener last given to setOnClickListener, and with none set they are ignored.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ButtonTreeItem extends TreeItem implements View.OnClickListener {
    private Context mContext;
    private LinearLayout linearLayout = null;
    private TextView view = null;
    private View.OnClickListener onClickListener;

    public ButtonTreeItem(String value, String title, int position) {
        super(value, title, position);
    }

    @Override
    public View getView(Context context) {
        // A different Context discards the cached layout and builds a new one. The title is read
        // only while building, so a later setTitle does not change a view already returned.
        if (context.equals(mContext) && linearLayout != null) {
            return linearLayout;
        } else {
            mContext = context;
            linearLayout = new LinearLayout(mContext);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view = new TextView(mContext);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
            linearLayout.addView(view);
            view.setText(getTitle());
            view.setOnClickListener(this);
            return linearLayout;
        }

    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
