// Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: Weibo is
// installed when its app (package com.sina.weibo) is on the device, and a request opens its share
// screen with the message.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
