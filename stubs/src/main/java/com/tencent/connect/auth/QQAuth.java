// Stand-in for the Tencent QQ connect SDK (com.tencent.tauth, com.tencent.connect), which no
// registry serves: QQ is never installed here, so a share answers with an error.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public QQToken getQQToken() {
		return token;
	}
}
