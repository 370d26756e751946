/*
 * Each checkDevReply syncs the default conversation, which is taken once in the constructor; the
 * rest of the work happens in the listener. For a non-empty list of developer replies, the
 * listener builds one SkyNotification whose ticker and title are the feedback_dev_reply string and
 * whose text is the last reply. Results of the user-side sync are ignored.
 */
package com.obbetia.skyclientcenter.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.SkyNotification;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Checks the Umeng feedback conversation for developer replies and, when new ones arrive, posts a
 * notification that opens FeedbackActivity.
 */
public class FeedbackHelper {

	private Context context;
	private Conversation conversation;

	public FeedbackHelper(Context context) {
		this.context = context;
		conversation = new FeedbackAgent(context).getDefaultConversation();
	}

	public void checkDevReply() {
		conversation.sync(new SyncListener() {

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				// A null or empty list posts no notification.
				if (replyList == null || replyList.isEmpty()) {
					return;
				}
				String title = context.getString(R.string.feedback_dev_reply);
				SkyNotification notification = new SkyNotification(context,
						new Intent(context, FeedbackActivity.class), 0, R.drawable.ic_launcher);
				notification.setTicker(title);
				notification.setContentTitle(title);
				// Only the last reply's text is shown; for example, of three replies the third is
				// shown.
				notification.setContentText(replyList.get(replyList.size() - 1).content);
				notification.show();
			}

			@Override
			public void onSendUserReply(List<Reply> replyList) {
			}
		});
	}
}
