/*
 * Makes a TextView's text fade while pressed by replacing its colours with a two-entry
 * ColorStateList.
 */
package com.obbetia.skyclientcenter.base.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.TextView;

public class TextViewUtil {

    public static void textToAlpha(TextView textview, int alpha) {
        if (textview != null) {
            ColorStateList statelist = textview.getTextColors();
            // The base colour is the one for the empty state set, dark grey if none matches; the
            // pressed colour keeps its RGB with the given alpha, e.g. 66 of 255 is about 26%
            // opaque.
            int nor = statelist.getColorForState(new int[]{}, Color.DKGRAY);
            int press = Color.argb(alpha, Color.red(nor), Color.green(nor), Color.blue(nor));
            int[] colors = new int[]{press, nor};
            int[][] states = new int[2][];
            states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
            // The empty set matches every state, so it must come last or the pressed entry would
            // never be picked.
            states[1] = new int[]{};
            ColorStateList slist = new ColorStateList(states, colors);
            textview.setTextColor(slist);
        }
    }

    public static void textToAlpha(TextView textview) {
        textToAlpha(textview, 66);
    }

}
