/*
 * Screen for writing a comment on a list, or a reply to an existing comment. start passes the list
 * id, parent comment id and reply name through the intent. onCreate reads them, and initViews
 * picks comment or reply wording. The send button checks the text and posts it with an HTTP
 * helper. A success sets RESULT_OK and finishes, so a caller that started it for a result can
 * refresh.
 */
package com.obbetia.skyclientcenter.videolist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.view.LimitEditView;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.torberel.utils.KeyboardUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论界面
 *
 */
public class CommentActivity extends NewMobileActivity {
	private Context context = this;
	private TextView titleView;
	private TextView cancelView;
	private TextView sendView;
	private TextView leftWordsView;
	private LimitEditView editView;
	private SkyUserDomain userDomain;
	/**
	 * -1 marks a missing list id. A commentId of 0 or less means a new top-level comment rather
	 * than a reply.
	 */
	private int listId = -1;
	private int commentId = 0;
	private String replyUserName;
	private LoadingWidget loadingWidget;

	/**
	 * From an Activity it uses request code 10 and a slide-up animation so the caller can receive
	 * the result. Any other context gets a plain start and cannot receive the result.
	 */
	public static void start(Context context, int listId, int commentId,
			String replyUserName) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra("listId", listId);
		intent.putExtra("commentId", commentId);
		intent.putExtra("replyUserName", replyUserName);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 10);
			((Activity) context).overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_comment);

		userDomain = SkyUserDomain.getInstance(context);
		listId = getIntent().getIntExtra("listId", -1);
		commentId = getIntent().getIntExtra("commentId", 0);
		replyUserName = getIntent().getStringExtra("replyUserName");
		initViews();
	}

	private void initViews() {
		setTitleBarVisible(false);

		loadingWidget = new LoadingWidget(context);

		titleView = (TextView) findViewById(R.id.txtTitle);
		cancelView = (TextView) findViewById(R.id.tvCancel);
		sendView = (TextView) findViewById(R.id.tvSend);

		leftWordsView = (TextView) findViewById(R.id.tvLeftWords);

		editView = (LimitEditView) findViewById(R.id.limitEditView);
		editView.setImeOption(EditorInfo.IME_ACTION_SEND);
		// The keyboard's send action reuses the send button's click, so the same checks and
		// double-send guard apply. An unspecified action with no event, or with Enter, only hides
		// the keyboard.
		editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int action, KeyEvent event) {
				boolean handled = false;
				if (action == EditorInfo.IME_ACTION_SEND) {
					sendView.performClick();
					handled = true;
				} else if (action == EditorInfo.IME_ACTION_UNSPECIFIED) {
					if (event == null) {
						KeyboardUtil.hideKeyboard(CommentActivity.this);
						handled = true;
					} else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						KeyboardUtil.hideKeyboard(CommentActivity.this);
						handled = true;
					}
				}
				return handled;
			}
		});

		cancelView.setOnClickListener(clickListener);
		sendView.setOnClickListener(clickListener);

		if (commentId <= 0) {
			titleView.setText("发布评论");
			editView.setHint("写评论...");
		} else {
			titleView.setText("发布回复");
			editView.setHint("回复" + replyUserName + "...");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tvCancel) {
				finish();

			} else if (id == R.id.tvSend) {
				// Checks run in order: empty text, then over the view's limit, then whether a
				// request is already running. Only text that passes all three is sent.
				String content = editView.getText().toString();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(context, "还没填写哦", Toast.LENGTH_SHORT).show();
				} else if (content.length() > editView.getLimitCount()) {
					Toast.makeText(context, "超出字数", Toast.LENGTH_SHORT).show();
				} else if (sending) {
					loadingWidget.show();
					sending = false;
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("yingdan_id", listId);
					params.put("user_id", userDomain.user_id);
					// The parent id is commentId, so 0 or below posts a top-level comment.
					params.put("parent_id", commentId);
					params.put("content", content);
					// The key joins user id, access token, list id and comment id as plain
					// strings, with no separator between them.
					String key = userDomain.user_id + userDomain.access_token + listId + commentId;
					TVPHttp tvpHttp = TVPHttp.create(new TVPHttpResponseHandler() {
						@Override
						public void onTVPHttpResponse(TVPUrls tvpUrls, String content, Object o) {
							sending = true;
							loadingWidget.dismiss();
							try {
								JSONObject json = new JSONObject(content);
								int result = json.getInt("result");
								// Only result 1 sets RESULT_OK and closes the screen. 403 shows a
								// restriction message, and any other code, or a reply that fails
								// to parse, shows a failure toast and keeps the text for another
								// try.
								if (result == 1) {
									ClickAgent.onEventWithType(UMEventId.ranking_person_dynamic, "用户ID_" + userDomain.user_id);
									Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
									ClickAgent.onEvent(UMEventId.event_comment_success);
									setResult(RESULT_OK);
									finish();
								} else if (result == 403) {
									Toast.makeText(context, "操作受限", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onTVPHttpError(TVPUrls tvpUrls, String s, String errorMsg) {
							loadingWidget.dismiss();
							sending = true;
							Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
						}
					});
					tvpHttp.sendJsonWithHeader(TVPUrls.VIDEOLIST_COMMENT_ADD, params, key, "");
				}
			}
		}
	};

	/**
	 * Plays the slide-down exit for every finish, including after a successful send and on cancel.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.anim_none_300ms, R.anim.from_bottom_out);
	}

	/**
	 * Back follows its own path instead of finish, so it sets the same exit animation itself.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_none_300ms, R.anim.from_bottom_out);
	}

	/**
	 * Starts true, meaning no request is running. It is reset in both the response and the error
	 * callback.
	 */
	boolean sending = true;

}
