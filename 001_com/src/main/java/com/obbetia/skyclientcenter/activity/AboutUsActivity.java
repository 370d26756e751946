/*
 * Shows the about screen with a back button, a hidden right title-bar item and a title. It also
 * hides a debug switch behind the logo: every tenth tap flips the "IS_DEBUG_MODE" flag in the "SP"
 * preferences, tells LogUtil, and colours the name text green when the flag is on and black when
 * it is off. The name colour is also set from the stored flag when the screen opens.
 */
package com.obbetia.skyclientcenter.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.LogUtil;

public class AboutUsActivity extends NewMobileActivity {

    Context context = this;
    private ImageView logoView;
    private TextView nameView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.about_us_activity);

        ImageView backView = (ImageView) getTBLeftItem();
        // The back icon uses a pressed-state drawable built from the same resource.
        backView.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View more = getTBRightItem();
        more.setVisibility(View.GONE);

        TextView middle = (TextView) getTBMiddleText();
        middle.setText(R.string.about_us);

        logoView = (ImageView) findViewById(R.id.imgLogo);
        logoView.setOnClickListener(logoClickListener);

        nameView = (TextView) findViewById(R.id.txtName);
        // An absent key counts as off, which matches how turning debug mode off removes the key.
        boolean isDebugEnabled = getSharedPreferences("SP", MODE_PRIVATE).getBoolean("IS_DEBUG_MODE", false);
        updateNameColor(isDebugEnabled);
    }

    private void updateNameColor(boolean isEnabled) {
        if (isEnabled) {
            nameView.setTextColor(0xFF3EAF5A);
        } else {
            nameView.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
    }

    /**
     * Static, so the count survives leaving the screen: for example, six taps, going back, then
     * four taps on a new instance still reach ten.
     */
    private static int clickCount = 0;

    // ten clicks on the logo toggle the debug mode
    private void onLogoClicked() {
        clickCount++;
        LogUtil.debug("Click logo " + clickCount + " times");

        // The count resets to zero before toggling, so each further set of ten taps flips the flag
        // again.
        if (clickCount >= 10) {
            clickCount = 0;
            SharedPreferences settings = getSharedPreferences("SP", MODE_PRIVATE);
            boolean isEnabled = settings.getBoolean("IS_DEBUG_MODE", false);
            if (isEnabled) {
                // Turning off removes the key instead of storing false; reads default to false, so
                // both mean off. commit writes synchronously before LogUtil and the colour are
                // updated.
                settings.edit().remove("IS_DEBUG_MODE").commit();
            } else {
                settings.edit().putBoolean("IS_DEBUG_MODE", true).commit();
            }
            // isEnabled holds the old value, so its negation is the new state.
            LogUtil.setDebug(!isEnabled);
            updateNameColor(!isEnabled);
        }
    }

    private View.OnClickListener logoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgLogo:
                    onLogoClicked();
                    break;
            }
        }
    };

}
