/*
 * Declares parameterless hooks for video and topic share clicks and successes.
 */
package com.obbetia.skyclientcenter.umeng.iface;

public interface IShare {

	/**分享视频**/
	public void shareVideoSuccess();
	public void shareVideoClick();
	/**分享网络话题  微博或微信 网页**/
	public void shareTopicSuccess();
	public void shareTopicWebClick();
	public void shareTopicNativeClick();
}
