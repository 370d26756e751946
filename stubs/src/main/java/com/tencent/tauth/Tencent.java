// Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
// registry serves: QQ is never installed here, so a share answers with an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(-6, "QQ is not installed", null));
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(-6, "QQ is not installed", null));
	}
}
