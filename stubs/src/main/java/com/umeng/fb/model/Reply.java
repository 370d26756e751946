// Stand-in for the Umeng feedback SDK (com.umeng.fb), which no registry serves: the conversation
// is kept on the phone only; no developer reply ever arrives.
package com.umeng.fb.model;

public class Reply {
	public static final String TYPE_USER_REPLY = "user_reply";

	public final String content;
	public final String type;

	public Reply(String content, String type) {
		this.content = content;
		this.type = type;
	}
}
