// Stand-in for the Umeng feedback SDK (com.umeng.fb), which no registry serves: the conversation
// is kept on the phone only; no developer reply ever arrives.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
	private static final Conversation conversation = new Conversation();

	public FeedbackAgent(Context context) {
	}

	public void closeAudioFeedback() {
	}

	public void openFeedbackPush() {
	}

	public Conversation getDefaultConversation() {
		return conversation;
	}
}
