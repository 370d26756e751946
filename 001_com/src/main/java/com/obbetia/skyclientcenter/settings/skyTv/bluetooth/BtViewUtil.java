/*
 * Loads the loading_3 resource as an AnimationDrawable, sets it on an ImageView and starts it. The
 * resource must be an animation list, or the cast in getLoading fails.
 */
package com.obbetia.skyclientcenter.settings.skyTv.bluetooth;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obbetia.skyclientcenter.R;

public class BtViewUtil {
	public static AnimationDrawable getLoading(Context context){
		Drawable drawable = context.getResources().getDrawable(R.anim.loading_3);
    	return (AnimationDrawable) drawable;
	}
	public static void setLoading(Context context,ImageView iv){
		AnimationDrawable loading = getLoading(context);
		iv.setImageDrawable(loading);
		loading.start();
	}
}
