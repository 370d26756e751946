// Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
// registry serves: a share opens QQ's share screen (package com.tencent.mobileqq) with the request
// when QQ is installed, and QQ answers that it was shared; without QQ it answers with error -6.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		QQShare.share(activity, "to_fri", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		QQShare.share(activity, "to_qzone", params, listener);
	}
}
