// Stand-in for the Umeng feedback SDK (com.umeng.fb), which no registry serves: the conversation
// is kept on the phone only; no developer reply ever arrives.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
	void onReceiveDevReply(List<Reply> replyList);

	void onSendUserReply(List<Reply> replyList);
}
