/*
 * Shows a dialog with a guide image and an OK button that fades in, at most once per preference
 * key. The flag is stored under that key in the private preferences file "SP". Both the static
 * check and each instance read that file, so callers can test isGuideShown before building an
 * instance, which inflates the layout. show writes the flag and then opens the dialog, so later
 * calls with the same key do nothing.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.obbetia.skyclientcenter.R;

/**
 * Shows a one-time guide dialog with an image and an OK button. Preferences
 * remember whether the guide has already been shown.
 *
 */
public class OneButtonGuide {
    private Context context;

    private Dialog guideDialog;
    private ImageView guideImage;
    private Button okButton;
    private int imageResId;

    private String prefKey;

    private SharedPreferences prefs;

    public static boolean isGuideShown(Context context, String prefKey) {
        SharedPreferences prefs = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
        return prefs.getBoolean(prefKey, false);
    }

    public static OneButtonGuide newInstance(
            Context context, String prefKey, int imageResId) {
        return new OneButtonGuide(context, prefKey, imageResId);
    }

    private OneButtonGuide(Context context, String prefKey,
                           int imageResId) {
        this.context = context;
        this.imageResId = imageResId;
        this.prefKey = prefKey;
        prefs = this.context.getSharedPreferences("SP", Context.MODE_PRIVATE);
        initViews();
    }

    private void initViews() {
        View guideView = LayoutInflater.from(context).inflate(R.layout.view_monitor_guide, null);

        guideDialog = new Dialog(context, R.style.guide_dialog);
        guideDialog.setContentView(guideView);
        // Any key press dismisses the dialog. Returning false still passes the key on to the
        // dialog's default handling.
        guideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (guideDialog.isShowing()) {
                    guideDialog.dismiss();
                }
                return false;
            }
        });

        guideImage = (ImageView) guideView
                .findViewById(R.id.ivGuide);
        guideImage.setImageResource(imageResId);
        okButton = (Button) guideView.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                guideDialog.dismiss();
            }
        });


        // The button fades from transparent to opaque over 1500 ms. Fill-after keeps it at full
        // opacity once the animation ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1500);
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        alphaAnimation.setInterpolator(interpolator);
        alphaAnimation.setFillAfter(true);
        okButton.startAnimation(alphaAnimation);


    }

    /**
     * Shows the guide if it has not been shown before and records that it was shown.
     */
    public void show() {
        // The flag is committed before the dialog is shown, so the guide counts as shown even when
        // the dialog is already open and the show call is skipped. commit writes synchronously, so
        // a later isGuideShown returns true at once.
        if (!wasShown()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefKey, true);
            editor.commit();
            if (guideDialog != null
                    && !guideDialog.isShowing()) {
                guideDialog.show();
            }
        }
    }

    private boolean wasShown() {
        return prefs.getBoolean(prefKey, false);
    }
}
