/*
 * Abstract menu entry holding a value, a title, a position, an enabled flag and an optional click
 * handler. Subclasses supply the row view through createView, which MenuAdapter calls for each row
 * it shows.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.content.Context;
import android.view.View;

public abstract class SubItem {
    private String value = "";
    private String title = "";
    private int position;
    private View.OnClickListener clickListener = null;
    private boolean enabled = true;

    /**
     * The second argument becomes the title.
     */
    public SubItem(String value, String content, int position) {
        this.value = value;
        this.title = content;
        this.position = position;
    }

    public abstract View createView(Context context);

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // The title and the enabled flag are left out of this text.
        StringBuilder builder = new StringBuilder();
        builder.append("value:").append(value)
                .append(", position").append(position);
        return builder.toString();
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void performClick(View v) {
        // Does nothing until a listener is set; the enabled flag is not checked here.
        if (clickListener != null) clickListener.onClick(v);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
