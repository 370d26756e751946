// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: Weibo is
// installed when its app (package com.sina.weibo) is on the device, and a request opens its share
// screen with the message.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.api.WebpageObject;

public class IWeiboShareAPI {
	private final Context context;

	IWeiboShareAPI(Context context) {
		this.context = context;
	}

	public boolean isWeiboAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo("com.sina.weibo", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean registerApp() {
		return isWeiboAppInstalled();
	}

	/** Opens Weibo's share screen with the request's web page (title, description, address). */
	public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
		if (!isWeiboAppInstalled()) {
			return false;
		}
		Intent weibo = new Intent("com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY");
		weibo.setPackage("com.sina.weibo");
		weibo.putExtra("_weibo_transaction", request.transaction);
		WebpageObject page = request.multiMessage.mediaObject;
		if (page != null) {
			weibo.putExtra("_weibo_message_title", page.title);
			weibo.putExtra("_weibo_message_description", page.description);
			weibo.putExtra("_weibo_message_actionUrl", page.actionUrl);
		}
		activity.startActivity(weibo);
		return true;
	}

	/** Weibo's answer would come back to the caller in a new intent; no Weibo app runs here to send one. */
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		return false;
	}
}
