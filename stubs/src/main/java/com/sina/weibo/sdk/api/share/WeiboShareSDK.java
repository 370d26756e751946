// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: Weibo is
// installed when its app (package com.sina.weibo) is on the device, and a request opens its share
// screen with the message.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI(context);
	}
}
