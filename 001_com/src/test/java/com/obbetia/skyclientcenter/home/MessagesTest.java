package com.obbetia.skyclientcenter.home;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.activity.MessActivity;
import com.obbetia.skyclientcenter.activity.MessCategaryActivity;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.home.bean.NewMessBean;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.stubs.web.WebStandIn;
import com.obbetia.torberel.view.SkyPullListview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Messages: unread counts per kind, each kind's list (comments, likes, follows, notices), and marking them read. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		web = AccountSteps.startWeb();
		SkyUserDomain.getInstance(RuntimeEnvironment.getApplication()).user_id = 1;
	}

	@After
	public void tearDown() {
		SkyUserDomain.clear();
		if (web != null) {
			web.stop();
		}
	}

	/** Another user (2) comments on user 1's film list 1, as their own app would. */
	private static String asUser2(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + com.obbetia.stubs.tv.TvStandIn.HOST + ":" + WebStandIn.PORT + "/tvpi/v2/" + path).openConnection();
		assertEquals(200, c.getResponseCode());
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void countsPerKindListAndMarkRead() throws Exception {
		asUser2("comment/add?userId=2&yingdanId=1&content=" + URLEncoder.encode("好片单", "UTF-8"));

		MessActivity mess = Robolectric.buildActivity(MessActivity.class).setup().get();
		final TextView comments = (TextView) mess.findViewById(R.id.comment_num);
		waitFor(() -> comments.getVisibility() == View.VISIBLE && "1".equals(comments.getText().toString()));
		assertEquals(View.GONE, mess.findViewById(R.id.like_num).getVisibility());

		mess.findViewById(R.id.rl_comment).performClick();
		Intent open = shadowOf(mess).getNextStartedActivity();
		final MessCategaryActivity list = Robolectric.buildActivity(MessCategaryActivity.class, open).setup().get();
		final ListView rows = ((SkyPullListview) list.findViewById(R.id.sys_listiew)).getListView();
		final int first = rows.getHeaderViewsCount();
		// the list's footer may come before the messages do
		waitFor(() -> rows.getAdapter().getCount() > first && rows.getAdapter().getItem(first) instanceof NewMessBean);
		NewMessBean bean = (NewMessBean) rows.getAdapter().getItem(first);
		assertEquals("剧迷小李", bean.getUserName());
		assertEquals("好片单", bean.getContent());
		assertEquals(1, bean.getIsRead());

		rows.performItemClick(null, first, 0);
		waitFor(() -> asUser2("msg/getUnreadMsgCount?userId=1").replace(" ", "").contains("\"comment\":0"));
		final View commentsAgain = countsAgain().findViewById(R.id.comment_num);
		waitFor(() -> commentsAgain.getVisibility() == View.GONE);
	}

	/** A new MessActivity whose badges show until its counts come (the main looper runs only from visible() on). */
	private static MessActivity countsAgain() {
		ActivityController<MessActivity> c = Robolectric.buildActivity(MessActivity.class).create();
		for (int badge : new int[] { R.id.sys_mess_num, R.id.comment_num, R.id.attention_num, R.id.like_num }) {
			c.get().findViewById(badge).setVisibility(View.VISIBLE);
		}
		return c.start().postCreate(null).resume().visible().get();
	}

	/** Opens the kind's list from MessActivity and waits for its first message. */
	private static MessCategaryActivity open(MessActivity mess, int row) throws Exception {
		mess.findViewById(row).performClick();
		MessCategaryActivity list = Robolectric.buildActivity(MessCategaryActivity.class, shadowOf(mess).getNextStartedActivity()).setup().get();
		final ListView rows = ((SkyPullListview) list.findViewById(R.id.sys_listiew)).getListView();
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount()
				&& rows.getAdapter().getItem(rows.getHeaderViewsCount()) instanceof NewMessBean);
		return list;
	}

	private static ListView rows(MessCategaryActivity list) {
		return ((SkyPullListview) list.findViewById(R.id.sys_listiew)).getListView();
	}

	@Test
	public void likeAndNoticeListsShowAndMarkRead() throws Exception {
		asUser2("yingdan/attach/like?user_id=2&yingdan_id=1");

		MessActivity mess = Robolectric.buildActivity(MessActivity.class).setup().get();
		final TextView likes = (TextView) mess.findViewById(R.id.like_num);
		final TextView notices = (TextView) mess.findViewById(R.id.sys_mess_num);
		waitFor(() -> likes.getVisibility() == View.VISIBLE && "1".equals(likes.getText().toString()));
		assertEquals("1", notices.getText().toString());

		// 赞: who liked which list; a tap opens the list and marks the message read
		MessCategaryActivity likeList = open(mess, R.id.rl_like);
		ListView rows = rows(likeList);
		int first = rows.getHeaderViewsCount();
		NewMessBean like = (NewMessBean) rows.getAdapter().getItem(first);
		assertEquals("剧迷小李", like.getUserName());
		assertEquals(1, like.getYingdanId());
		View row = rows.getAdapter().getView(first, null, rows);
		assertEquals("喜欢了《必看科幻片》", ((TextView) row.findViewById(R.id.mess_describe)).getText().toString());
		rows.performItemClick(null, first, 0);
		assertEquals(1, shadowOf(likeList).getNextStartedActivity().getIntExtra("id", 0));

		// 公告: the catalogue's notice, read once listed
		MessCategaryActivity noticeList = open(mess, R.id.rl_sysmess);
		rows = rows(noticeList);
		row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("电视派", ((TextView) row.findViewById(R.id.mess_name)).getText().toString());
		assertEquals("新版本上线了", ((TextView) row.findViewById(R.id.mess_describe)).getText().toString());

		waitFor(() -> asUser2("msg/getUnreadMsgCount?userId=1").replace(" ", "").contains("\"like\":0"));
		MessActivity again = countsAgain();
		final View likesAgain = again.findViewById(R.id.like_num);
		final View noticesAgain = again.findViewById(R.id.sys_mess_num);
		waitFor(() -> likesAgain.getVisibility() == View.GONE && noticesAgain.getVisibility() == View.GONE);
	}

	/**
	 * 关注: other users' follows count unread until the reader lists them (the app sends no read for
	 * them); each row shows 相互关注 for a sender whom the reader follows, else 关注, which follows back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void listedFollowIsRead() throws Exception {
		// users 1 and 2 follow a new user, who follows user 2 back (as their own app would)
		SkyUserDomain me = AccountSteps.registerAndLogin(web, "13600000041", "pass1234");
		asUser2("user/attention?loginUserId=1&attentionUserId=" + me.user_id);
		asUser2("user/attention?loginUserId=2&attentionUserId=" + me.user_id);
		asUser2("user/attention?loginUserId=" + me.user_id + "&attentionUserId=2");

		MessActivity mess = Robolectric.buildActivity(MessActivity.class).setup().get();
		final TextView follows = (TextView) mess.findViewById(R.id.attention_num);
		waitFor(() -> follows.getVisibility() == View.VISIBLE && "2".equals(follows.getText().toString()));
		Screens.png(mess, "messages-follow-unread");

		ListView rows = followList(mess);
		assertEquals("剧迷小李", ((NewMessBean) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getUserName());
		assertEquals(R.drawable.mess_eachother, relation(rows, 0));
		assertEquals("影迷小王", ((NewMessBean) rows.getAdapter().getItem(rows.getHeaderViewsCount() + 1)).getUserName());
		assertEquals(R.drawable.mess_add, relation(rows, 1));
		Screens.png(rows.getRootView(), "messages-follow-list");

		// 关注 follows back; the list opened again shows both followed
		Screens.touch(shown(rows, 1).findViewById(R.id.mess_relation));
		waitFor(() -> "关注成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// (the list shows its cached rows until the server's answer)
		final ListView again = followList(mess);
		waitFor(() -> relation(again, 0) == R.drawable.mess_eachother && relation(again, 1) == R.drawable.mess_eachother);
		Screens.png(again.getRootView(), "messages-follow-list-again");

		final View followsAgain = countsAgain().findViewById(R.id.attention_num);
		waitFor(() -> followsAgain.getVisibility() == View.GONE);
	}

	/** Touches 关注 in MessActivity and waits for the follow list's rows. */
	private static ListView followList(MessActivity mess) throws Exception {
		Screens.touch(mess.findViewById(R.id.rl_attention));
		MessCategaryActivity list = Robolectric.buildActivity(MessCategaryActivity.class, shadowOf(mess).getNextStartedActivity()).setup().get();
		final ListView rows = rows(list);
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount()
				&& rows.getAdapter().getItem(rows.getHeaderViewsCount()) instanceof NewMessBean);
		TvSteps.step(100);
		return rows;
	}

	/** The message's row as the list draws it. */
	private static View shown(ListView rows, int message) {
		return rows.getChildAt(rows.getHeaderViewsCount() + message - rows.getFirstVisiblePosition());
	}

	/** The image of the row's follow button: mess_add (关注) or mess_eachother (相互关注). */
	private static int relation(ListView rows, int message) {
		return shadowOf(((ImageView) shown(rows, message).findViewById(R.id.mess_relation)).getDrawable()).getCreatedFromResId();
	}

	/** Liking one's own list tells no one; a like on a list deleted since opens nothing. */
	@Test
	public void ownLikeIsNoMessageAndAGoneListOpensNothing() throws Exception {
		// user 1's own like and delete go through the same API
		asUser2("yingdan/attach/like?user_id=1&yingdan_id=2");
		asUser2("yingdan/attach/like?user_id=2&yingdan_id=2");
		asUser2("yingdan/del?login_user_id=1&yingdan_id=2");

		MessActivity mess = Robolectric.buildActivity(MessActivity.class).setup().get();
		MessCategaryActivity likeList = open(mess, R.id.rl_like);
		ListView rows = rows(likeList);
		assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		assertEquals(2, ((NewMessBean) rows.getAdapter().getItem(rows.getHeaderViewsCount())).getUserId());
		org.robolectric.shadows.ShadowToast.reset();
		rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
		assertEquals(likeList.getString(R.string.filmlist_noexist), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(likeList).getNextStartedActivity());
	}
}
