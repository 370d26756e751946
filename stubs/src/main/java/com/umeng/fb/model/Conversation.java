// Stand-in for the Umeng feedback SDK (com.umeng.fb), which no registry serves: the conversation
// is kept on the phone only; no developer reply ever arrives.
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
	private final List<Reply> replies = new ArrayList<Reply>();
	private final List<Reply> unsent = new ArrayList<Reply>();

	public synchronized void addUserReply(String content) {
		Reply reply = new Reply(content, Reply.TYPE_USER_REPLY);
		replies.add(reply);
		unsent.add(reply);
	}

	public synchronized List<Reply> getReplyList() {
		return new ArrayList<Reply>(replies);
	}

	/** Marks the user's new replies sent; no developer reply comes back. */
	public void sync(SyncListener listener) {
		List<Reply> sent;
		synchronized (this) {
			sent = new ArrayList<Reply>(unsent);
			unsent.clear();
		}
		listener.onSendUserReply(sent);
		listener.onReceiveDevReply(new ArrayList<Reply>());
	}
}
