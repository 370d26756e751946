// Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
// registry serves: QQ is never installed here, so a share answers with an error.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQShare {
	public QQShare(Context context, QQToken token) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onError(new UiError(-6, "QQ is not installed", null));
	}
}
