// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: Weibo is
// never installed here, so nothing is shared.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public class IWeiboShareAPI {
	public boolean isWeiboAppInstalled() {
		return false;
	}

	public boolean registerApp() {
		return false;
	}

	public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
		return false;
	}

	/** No Weibo answer ever arrives, so there is nothing to hand to the handler. */
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		return false;
	}
}
