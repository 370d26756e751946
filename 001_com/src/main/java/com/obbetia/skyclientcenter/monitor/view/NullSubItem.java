/*
 * Produces a SubItem whose view is an empty LinearLayout with 0 × 0 layout params, so a page slot
 * can exist without taking any space.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class NullSubItem extends SubItem {

    public NullSubItem() {
        super("", "", 0);
    }

    public NullSubItem(String value, String title, int position) {
        super(value, title, position);
    }

    @Override
    public View createView(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        return linearLayout;
    }
}
