/*
 * Fades ViewPager pages by their distance from the centre: alpha is 1 − 1.56·position², kept at
 * least 0.1 within one page width, and 0 beyond it.
 */
package com.obbetia.skyclientcenter.voole;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PageAlphaTransformer implements ViewPager.PageTransformer{

    private float alphaFactor = 1.56f;
	
    @Override
    public void transformPage(View view, float position) {
        view.getWidth();
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0.0f);  
        } else if (position <= 0) { // [-1,0]
            // For example, position −0.5 gives 1 − 1.56·0.25 = 0.61. Position ±0.8 gives 1 −
            // 0.9984 = 0.0016, so the 0.1 floor applies.
            float alpha = 1.0f - alphaFactor*position*position;
            view.setAlpha(alpha > 0.1f ? alpha : 0.1f);
        } else if (position <= 1) { // (0,1]
            float alpha = 1.0f - alphaFactor*position*position;
            view.setAlpha(alpha > 0.1f ? alpha : 0.1f);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0.0f);
        }
    }
}
