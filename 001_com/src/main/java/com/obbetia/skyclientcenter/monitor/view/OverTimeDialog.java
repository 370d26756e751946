/*
 * Shows a full-screen dialog with a title and a circular progress view, and closes on any touch or
 * key press. Title and progress are kept in fields, so setters called before the dialog is shown
 * are applied in onCreate, and setters called afterwards update the views at once. Every call to
 * dismiss, whatever triggers it, notifies the optional listener.
 */
package com.obbetia.skyclientcenter.monitor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

public class OverTimeDialog extends Dialog{
    private TextView titleView;
    private CircleProgressView progressView;

    private String title = "";
    private int progress = 0;
    /**
     * Zero means no progress has been set, so onCreate leaves the progress view untouched.
     */
    private int maxProgress = 0;

    private OverTimeDialogDismissListener dismissListener = null;

    public static interface OverTimeDialogDismissListener {
        public void onDismissed();
    }

    public OverTimeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.over_time_dialog);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        progressView = (CircleProgressView) findViewById(R.id.circle_progress);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        if (maxProgress != 0) {
            progressView.setProgress(progress, maxProgress);
        }
    }

    public void setDialogTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setProgress(int progress, int maxProgress) {
        this.progress = progress;
        this.maxProgress = maxProgress;

        if (progressView != null) {
            progressView.setProgress(progress, maxProgress);
        }
    }

    /**
     * Runs for touches that no view in the dialog consumes; returning true marks the event
     * handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, including back, closes the dialog instead of being passed on.
        dismiss();
        return true;
    }

    @Override
    public void dismiss() {
        // The listener runs after the window has been dismissed.
        super.dismiss();

        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public void setDismissListener(OverTimeDialogDismissListener listener) {
        this.dismissListener = listener;
    }
}
