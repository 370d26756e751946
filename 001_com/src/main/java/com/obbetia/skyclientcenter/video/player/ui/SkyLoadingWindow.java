/*
 * Shows a transparent, full-screen popup whose text view reports either connecting or loading
 * progress. The caller supplies a content view that must contain a TextView with id text, and
 * setLoadingState switches that view between the two string resources.
 */
package com.obbetia.skyclientcenter.video.player.ui;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

public class SkyLoadingWindow extends PopupWindow {

    public static enum LoadingState {
        CONNECT_TO_SERVER,
        RESOURCE_LOADING
    };

    private TextView messageView  = null;

    private OnDismissListener dismissListener = new OnDismissListener() {

        @Override
        public void onDismiss()
        {
        }
    };

    public SkyLoadingWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        // Looked up once here, so setLoadingState relies on the supplied content view having this
        // id.
        messageView = (TextView)contentView.findViewById(R.id.text);
        setTouchable(true);
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(contentView.getResources().getColor(android.R.color.transparent)));
        // Match-parent layout mode makes the popup fill its window whatever width and height were
        // passed to the constructor.
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setOnDismissListener(dismissListener);
    }

    public void setLoadingState(LoadingState state) {
        int rId = -1;
        if(state == LoadingState.CONNECT_TO_SERVER) {
            rId = R.string.video_connecting;
        } else if(state == LoadingState.RESOURCE_LOADING) {
            rId = R.string.video_loading;
        }
        messageView.setText(rId);
    }
}
