/*
 * Shows a guide image in a transparent dialog, at most once per preference key, placed so that a
 * chosen point of the image sits on a chosen point of another view. The flag is stored under that
 * key in the private preferences file "SP", which both the static check and each instance read.
 * The constructor builds the dialog; show then measures the image, sets its margins and opens the
 * dialog. A tap on the guide, a tap outside it or any key press closes it.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbetia.skyclientcenter.R;

/**
 * Shows a one-time guide image positioned relative to a given view. Preferences
 * remember whether the guide has already been shown.
 *
 */
public class OnePicGuide {
    private Context context;

    private Dialog guideDialog;
    private ImageView guideImage;
    private int imageResId;

    private String prefKey;

    private SharedPreferences prefs;

    public static boolean isGuideShown(Context context, String prefKey) {
        SharedPreferences prefs = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
        return prefs.getBoolean(prefKey, false);
    }

    public static OnePicGuide newInstance(
            Context context, String prefKey, int imageResId) {
        return new OnePicGuide(context, prefKey, imageResId);
    }

    private OnePicGuide(Context context, String prefKey,
                        int imageResId) {
        this.context = context;
        prefs = this.context.getSharedPreferences("SP", Context.MODE_PRIVATE);
        this.prefKey = prefKey;
        this.imageResId = imageResId;
        initViews();
    }

    private void initViews() {
        View guideView = LayoutInflater.from(context).inflate(R.layout.view_one_pic_guide, null);

        guideImage = (ImageView) guideView.findViewById(R.id.ivGuide);
        guideImage.setImageResource(imageResId);


        guideDialog = new Dialog(context, R.style.guide_dialog_transparent);
        guideDialog.setContentView(guideView);
        guideDialog.setCancelable(true);
        guideDialog.setCanceledOnTouchOutside(true);
        // Returning true consumes every key, including back, after dismissing, so no key reaches
        // the activity while the guide is up.
        guideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (guideDialog.isShowing()) {
                    guideDialog.dismiss();
                }
                return true;
            }
        });
        guideView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                guideDialog.dismiss();
            }
        });


    }

    /**
     * Shows the guide anchored at the center of the given view.
     *
     * @param guideWidth  - fraction of the guide image's width placed at the anchor.
     * @param guideHeight - fraction of the guide image's height placed at the anchor.
     */
    public void show(View parentView, float guideWidth, float guideHeight) {
        // Anchors the guide at the center of parentView. For example, guide fractions of 0.5 and
        // 1.0 put the bottom center of the image on that center.
        show(parentView, 0.5f, 0.5f, guideWidth, guideHeight);
    }

    /**
     * Shows the guide anchored at the given percentage of the width and height of
     * the view, once only.
     */
    public void show(View parentView, float percentWidth, float percentHeight, float guideWidth, float guideHeight) {
        // The flag is committed before the image is measured or the dialog opened, so it stays set
        // even if the dialog below is never shown.
        if (!wasShown()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefKey, true);
            editor.commit();

            int location[] = new int[2];
            parentView.getLocationOnScreen(location);
            // The anchor is in screen pixels. For example, a view at (100, 200) of size 400 by
            // 100, with both fractions at 0.5, gives an anchor of (300, 250).
            int centerX = (int) (location[0] + parentView.getWidth() * percentWidth);
            int centerY = (int) (location[1] + parentView.getHeight() * percentHeight);

            // UNSPECIFIED specs let the image report its natural size, which is needed because the
            // image has not been laid out yet.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            guideImage.measure(w, h);


            Log.i("dvlee", "guide width " + guideImage.getMeasuredWidth());
            // The cast requires the image's parent in view_one_pic_guide to be a RelativeLayout.
            // Each margin is the anchor minus the chosen fraction of the measured size: an anchor
            // x of 300, a width of 200 and a fraction of 0.5 give a leftMargin of 200.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) guideImage
                    .getLayoutParams();
            params.leftMargin = (int) (centerX - guideImage.getMeasuredWidth() * guideWidth);
            params.topMargin = (int) (centerY - guideImage.getMeasuredHeight() * guideHeight);
            guideImage.setLayoutParams(params);

            // The context must be an Activity or the cast throws. A finishing activity gets no
            // dialog, although its flag is already set.
            if (!((Activity) context).isFinishing() && guideDialog != null
                    && !guideDialog.isShowing()) {
                guideDialog.show();
            }
        }
    }

    private boolean wasShown() {
        return prefs.getBoolean(prefKey, false);
    }
}
