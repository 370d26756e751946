// Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
// registry serves: a share opens QQ's share screen (package com.tencent.mobileqq) with the request
// when QQ is installed, and QQ answers that it was shared; without QQ it answers with error -6.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQShare {
	public QQShare(Context context, QQToken token) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, "to_fri", params, listener);
	}

	/**
	 * Opens QQ's screen for the target (to_fri, to_qzone) on the main thread, the request's
	 * params as its extras, and answers the listener there.
	 */
	public static void share(final Activity activity, final String target, final Bundle params, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
				} catch (PackageManager.NameNotFoundException e) {
					listener.onError(new UiError(-6, "QQ is not installed", null));
					return;
				}
				Intent qq = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://share/" + target));
				qq.setPackage("com.tencent.mobileqq");
				qq.putExtras(params);
				activity.startActivity(qq);
				try {
					listener.onComplete(new JSONObject().put("ret", 0));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
