/*
 * Shows the user's feedback conversation with the developers and keeps it in step with the
 * feedback service. The conversation comes from the feedback agent's default conversation and is
 * rendered by ReplyAdapter. Sending, pull-to-refresh and a repeating timer all call sync, which
 * redraws and scrolls only when the reply count has grown past lastSize. The timer runs between
 * onResume and onPause and posts to a main-thread Handler, so sync and list updates happen on the
 * UI thread. The user's avatar is read from the local user table in the background and passed to
 * the adapter.
 */
package com.obbetia.skyclientcenter.umeng.fb;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.base.utils.BitmapByte;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

public class FeedbackActivity extends NewMobileActivity {

	private SwipeRefreshLayout mSwipeRefreshLayout;

	private ReplyAdapter adapter;
	private FeedbackAgent mAgent;
	private Conversation mConversation;
	private Button sendBtn;
	private ListView mListView;
	private EditText inputEdit;
	private Context mContext;
	// 自动刷新时间，10s  10 * 1000;
	private int syncInterval = 10000;
	/**
	 * Period in milliseconds between timer syncs; a change through setSyncInterval only applies at
	 * the next beginAutoSync, which onResume calls.
	 */
	private Timer timer;
	// 上次获取的回复数目
	private int lastSize = 0;
	/**
	 * 获取用户头像
	 */
	private SkyUserDomain mSkyUserDomain;
	/**
	 * 刷新数据列表
	 */
	public static final int EVENT_UPDATE_LISTVIEW = 2;
	/**
	 * 自动同步数据
	 */
	public static final int EVENT_SYNC = 1;
	/**
	 * 用户头像
	 */
	public static final int EVENT_UPDATE_ICON = 3;
	/**
	 * 同步Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created on the main thread, so timer messages run sync there rather
			// than on the timer thread.
			if (msg.what == EVENT_SYNC) {
				sync();
			} else if (msg.what == EVENT_UPDATE_LISTVIEW) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	private RelativeLayout mainLayout;
	private Bitmap icon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up its views in it.
		this.setContent(R.layout.feedback_layout);
		 ImageView leftView = (ImageView) getTBLeftItem();
	        leftView.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
	        leftView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                onBackPressed();
	            }
	        });
		((TextView)getTBMiddleText()).setText(R.string.feedback);
		initView();

		mContext = this;
		mAgent = new FeedbackAgent(this);
		mAgent.closeAudioFeedback();
		mAgent.openFeedbackPush();
		mConversation = mAgent.getDefaultConversation();
		adapter = new ReplyAdapter(this);
		mListView.setAdapter(adapter);
		// Shows the conversation as held now; new replies arrive through sync, first triggered
		// when onResume starts the timer with no delay.
		adapter.displayConversation(mConversation);
		// 获取用户头像
		getUserIcon();
	}

	/**
	 * 停止自动刷新
	 */
	private void stopAutoSync() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void beginAutoSync() {
		// Cancelling first keeps at most one timer running, even if onResume is called again
		// without onPause.
		stopAutoSync();
		timer = new Timer();
		// Delay 0 makes the first sync fire at once, then every syncInterval ms; run executes on
		// the timer thread, hence the Handler.
		timer.schedule(new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = EVENT_SYNC;
				mHandler.sendMessage(msg);
			}
		}, 0, syncInterval);
	}

	public int getSyncInterval() {
		return syncInterval;
	}

	public void setSyncInterval(int syncInterval) {
		this.syncInterval = syncInterval;
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.fb_reply_list);

		sendBtn = (Button) findViewById(R.id.fb_send_btn);
		inputEdit = (EditText) findViewById(R.id.fb_send_content);
		mainLayout=(RelativeLayout) findViewById(R.id.main_layout);
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeSoftInput();
			}
		});

		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				closeSoftInput();
				return false;
			}
		});

		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String content = inputEdit.getText().toString();
				// The field is cleared even when the text is empty; only non-empty text is added
				// as a user reply, shown at once, then sent by sync.
				inputEdit.getEditableText().clear();
				if (!TextUtils.isEmpty(content)) {
					closeSoftInput();
					scrollToBottom();
					mConversation.addUserReply(content);
					adapter.displayConversation(mConversation);
					sync();
				}
			}
		});
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				closeSoftInput();
				sync();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				switch (scrollState) {
					// 触碰滚动
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						closeSoftInput();
						break;
					// 抛滚动或飞滚动或者惯性滚动
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						closeSoftInput();
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				closeSoftInput();
			}
		});
	}

	private void closeSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the input field's window token, so the keyboard closes whichever view was touched.
		imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
	}

	/**
	 * 同步对话数据
	 */
	private void sync() {
		mConversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
				mSwipeRefreshLayout.setRefreshing(false);

				// Both callbacks stop the refresh spinner and redraw only on growth: with lastSize
				// 3 and 5 replies now, the list redraws, scrolls and stores 5, while an unchanged
				// 3 does nothing.
				if (mConversation.getReplyList().size() > lastSize) {
					adapter.displayConversation(mConversation);
					scrollToBottom();
					lastSize = mConversation.getReplyList().size();
				}
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				mSwipeRefreshLayout.setRefreshing(false);
				if (mConversation.getReplyList().size() > lastSize) {
					adapter.displayConversation(mConversation);
					scrollToBottom();
					lastSize = mConversation.getReplyList().size();
				}
			}
		});
	}

	private void scrollToBottom() {
		if (adapter.getCount() > 0) {
			// Scrolls to the end of the list; an empty list skips the scroll.
			mListView.smoothScrollToPosition(adapter.getCount());
		}
	}

	private void getUserIcon() {
		AsyncTask<Void, Void, Void> getAccountIcon = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				// The user domain is fetched off the main thread; onPostExecute then reads the
				// field on the main thread.
				mSkyUserDomain = SkyUserDomain.getInstance(getApplicationContext());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Bitmap icon = null;
				// A logged-in user is recognised by a non-empty openId; the avatar comes from a
				// row of the user table marked present=1, stored as a blob in the icon column.
				if (mSkyUserDomain != null && !TextUtils.isEmpty(mSkyUserDomain.openId)) {
					Cursor cursor = getContentResolver().query(DataBaseHelper.User.contentUri, null, "present=?", new String[] { "1" },
							null);
					if (cursor != null) {
						while (cursor.moveToNext()) {
							byte[] data = cursor.getBlob(cursor.getColumnIndex("icon"));
							icon = BitmapByte.bytesToBitmap(data);
							// Only the first matching row is used.
							break;
						}
						cursor.close();
						cursor = null;
					}
					if (icon != null) {
						adapter.updateIcon(icon);
					}
				} else {
					// Without a logged-in user the adapter is given null.
					icon = null;
					adapter.updateIcon(icon);
				}
			}

		};
		// From Honeycomb on, execute runs tasks one at a time on a shared serial executor, so a
		// separate pool keeps this load from waiting behind other tasks.
		if (UtilClass.getAndroidSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			getAccountIcon.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			getAccountIcon.execute();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		beginAutoSync();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here keeps the timer from syncing while the screen is hidden; onResume restarts
		// it.
		stopAutoSync();

	}

}
