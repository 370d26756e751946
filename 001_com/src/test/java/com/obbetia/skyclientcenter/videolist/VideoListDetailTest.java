package com.obbetia.skyclientcenter.videolist;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.config.HostConfig;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.home.fragment.FirstFragment;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.report.ReportCommentActivity;
import com.obbetia.skyclientcenter.report.ReportMoviesActivity;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.userCenter.PersonalMainPageActivity;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.UserLogin;
import com.obbetia.skyclientcenter.videolist.view.LimitEditView;
import com.obbetia.skyclientcenter.videolist.view.RelationshipButton;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.skyclientcenter.web.WebSteps;
import com.obbetia.stubs.tv.TvStandIn;
import com.obbetia.stubs.web.WebStandIn;
import com.obbetia.torberel.view.LikeBtnView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A film list's detail, opened from the square's carousel and from a user's page: its cover,
 * videos, likers and comments; liking, collecting, commenting and replying, reporting, following
 * the author, editing and deleting one's own list, each kept by the web stand-in; a video pushed
 * to the TV through the browser it opens, the push kept in the reader's pushed lists.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoListDetailTest {
	private WebStandIn web;
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		web = AccountSteps.startWeb();
	}

	@After
	public void tearDown() {
		SkyUserDomain.clear();
		if (tv != null) {
			SKYDeviceController.sharedDevicesController().disconnect();
			tv.stop();
		}
		web.stop();
	}

	/** Logs in as one of the catalogue's users, as the square's tests do. */
	private static SkyUserDomain as(int userId) {
		SkyUserDomain me = SkyUserDomain.getInstance(RuntimeEnvironment.getApplication());
		me.user_id = userId;
		me.setIsLogin(true);
		return me;
	}

	/** A call another user's app makes (to the app API unless the path is absolute); returns the answer. */
	static String call(String path) throws Exception {
		return call(path, null);
	}

	/** The same, posting the JSON given. */
	static String call(String path, String json) throws Exception {
		String url = "http://" + TvStandIn.HOST + ":" + WebStandIn.PORT + (path.startsWith("/") ? "" : "/tvpi/v2/") + path;
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (json != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(json.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Builds the activity that the screen started last. */
	static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static VideoListDetailActivity open(int id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListDetailActivity.class).putExtra("id", id);
		final VideoListDetailActivity detail = Robolectric.buildActivity(VideoListDetailActivity.class, intent).setup().get();
		waitFor(() -> text(detail, R.id.txtListName).length() > 0);
		return detail;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The detail's control, scrolled into view as a user's drag brings it. */
	public static View scrolledTo(Activity detail, int id) {
		View control = detail.findViewById(id);
		control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
		return control;
	}

	/** Taps the item of the menu shown last. */
	static void tapMenu(String item) {
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.layoutItems);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (items.getChildAt(i) instanceof TextView && item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	private static ListView comments(VideoListDetailActivity detail) {
		return (ListView) detail.findViewById(R.id.lvComment);
	}

	private static String comment(VideoListDetailActivity detail, int row) {
		ListView list = comments(detail);
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.tvComment)).getText().toString();
	}

	@Test
	public void openedFromTheSquareAndAUsersPage() throws Exception {
		call("yingdan/attach/like?user_id=1&yingdan_id=3");
		call("comment/add?userId=1&yingdanId=3&content=" + URLEncoder.encode("好看", "UTF-8"));
		as(2);

		// the square's carousel opens the list: its cover, the author, the videos, the likers and the comments
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		View square = ((FirstFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getView();
		final ViewPager carousel = (ViewPager) square.findViewById(R.id.pager);
		waitFor(() -> carousel.getAdapter() != null && carousel.getChildCount() > 0);
		View page = null;
		for (int i = 0; i < carousel.getChildCount(); i++) {
			if ("周末追剧".equals(((TextView) carousel.getChildAt(i).findViewById(R.id.tv_film_name)).getText().toString())) {
				page = carousel.getChildAt(i);
			}
		}
		page.findViewById(R.id.filmlist_img).performClick();
		final VideoListDetailActivity detail = started(home, VideoListDetailActivity.class);
		waitFor(() -> "周末追剧".equals(text(detail, R.id.txtListName)) && "评论 1".equals(text(detail, R.id.textComment))
				&& "1人喜欢".equals(text(detail, R.id.txtLikeNum)));
		assertEquals("周末一起追剧", text(detail, R.id.txtDetail));
		assertEquals("剧迷小李", text(detail, R.id.txtUserName));
		assertEquals("视频 1", text(detail, R.id.textVideo));
		ListView videos = (ListView) detail.findViewById(R.id.lvVideo);
		assertEquals("家有儿女", ((TextView) videos.getAdapter().getView(0, null, videos).findViewById(R.id.tvTitle)).getText().toString());
		waitFor(() -> ((android.widget.ImageView) detail.findViewById(R.id.imgListCover)).getDrawable() != null);
		GridView likers = (GridView) detail.findViewById(R.id.lvLike);
		assertEquals(1, likers.getAdapter().getCount());
		Screens.touch(scrolledTo(detail, R.id.textComment));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.vCommentList).getVisibility());
		assertEquals("好看", comment(detail, 0));

		// a user's page lists their film lists; one opens its detail
		Intent user = new Intent(RuntimeEnvironment.getApplication(), PersonalMainPageActivity.class).putExtra("otherId", "1")
				.putExtra("muserid", "2");
		PersonalMainPageActivity personal = Robolectric.buildActivity(PersonalMainPageActivity.class, user).setup().get();
		final GridView lists = ((com.obbetia.torberel.view.SkyPullGridview) personal.findViewById(R.id.personal_skypullgridview)).getGridView();
		// (the grid's own count holds the header's cells: the wait is for two lists in the adapter it wraps)
		waitFor(() -> lists.getAdapter() != null
				&& ((android.widget.WrapperListAdapter) lists.getAdapter()).getWrappedAdapter().getCount() >= 2);
		int headerCells = ((in.srain.cube.views.GridViewWithHeaderAndFooter) lists).getHeaderViewCount() * lists.getNumColumns();
		lists.performItemClick(null, headerCells + 1, 0);
		final VideoListDetailActivity other = started(personal, VideoListDetailActivity.class);
		// (each label's count comes with its own reply, and a label without one is a line of another height)
		waitFor(() -> "视频 1".equals(text(other, R.id.textVideo)) && text(other, R.id.textComment).startsWith("评论 ")
				&& !other.findViewById(R.id.textVideo).isLayoutRequested() && !other.findViewById(R.id.textComment).isLayoutRequested());
		assertEquals("必看科幻片", text(other, R.id.txtListName));
		assertEquals("影迷小王", text(other, R.id.txtUserName));

		// before any scroll one bar holds 返回, 分享 and 更多 in their top state; 返回 closes the list
		Screens.png(other, "VideoListDetailTop");
		float bar = Screens.middle(other.findViewById(R.id.vClose))[1];
		assertEquals(bar, Screens.middle(other.findViewById(R.id.videolist_share))[1], 0);
		assertEquals(bar, Screens.middle(other.findViewById(R.id.vMoreBtn))[1], 0);
		assertEquals(R.drawable.titlebar_icon_back_1, shadowOf(((ImageView) other.findViewById(R.id.imgClose)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.videolist_more_1, shadowOf(((ImageView) other.findViewById(R.id.imgMore)).getDrawable()).getCreatedFromResId());
		// the tabs 视频 and 评论 stand side by side in the page; their pinned copy stays hidden while the tabs are in view
		assertEquals(Screens.middle(other.findViewById(R.id.textVideo))[1], Screens.middle(other.findViewById(R.id.textComment))[1], 0);
		assertTrue(!other.findViewById(R.id.textVideo_1).isShown() && !other.findViewById(R.id.textComment_1).isShown());
		Screens.touch(other.findViewById(R.id.vClose));
		assertTrue(other.isFinishing());
	}

	/** The description below the cover is drawn in its own box, where the screen shows it. */
	@Test
	public void theDescriptionIsDrawnBelowTheCover() throws Exception {
		as(2);
		final VideoListDetailActivity detail = open(3);
		waitFor(() -> "周末一起追剧".equals(text(detail, R.id.txtDetail)));
		View description = detail.findViewById(R.id.txtDetail);
		View root = description.getRootView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// a frame: the pre-draw pass, then the drawing
		root.getViewTreeObserver().dispatchOnPreDraw();
		root.draw(new Canvas(screen));
		Screens.png(screen, "VideoListDetailDescription");
		float[] at = Screens.middle(description);
		int inked = 0;
		for (int x = (int) (at[0] - description.getWidth() / 2f); x < at[0] + description.getWidth() / 2f; x++) {
			for (int y = (int) (at[1] - description.getHeight() / 2f); y < at[1] + description.getHeight() / 2f; y++) {
				if (screen.getPixel(x, y) == 0xFF5A5A5A) {
					inked++;
				}
			}
		}
		assertTrue("no text drawn in the description's box", inked > 0);
	}

	@Test
	@Config(shadows = WebSteps.PageShadow.class)
	public void aVideoPushedToTheTvThroughTheBrowserIsKeptInThePushedLists() throws Exception {
		// another user's list of a page on the stand-in's site
		final String page = HostConfig.url("http://youku.example/v/1003.html");
		final String list = call("yingdan/add", "{\"userId\":1,\"name\":\"太空片\",\"movies\":[{\"name\":\"星际旅行\",\"url\":\""
				+ page + "\"}]}").replaceAll(".*\"data\":(\\d+).*", "$1");
		tv = TvSteps.startTv();
		TvLink.connect();
		as(2);
		final VideoListDetailActivity detail = open(Integer.parseInt(list));
		final ListView videos = (ListView) detail.findViewById(R.id.lvVideo);
		waitFor(() -> videos.getAdapter().getCount() == 1);

		// the video opens in the browser, whose push button shows once the parse service has read the page
		videos.performItemClick(null, 0, 0);
		final WebActivity browser = started(detail, WebActivity.class);
		assertEquals(page, WebSteps.pageLoads(WebSteps.webView(browser)));
		final TextView title = (TextView) browser.findViewById(R.id.title_text_web);
		waitFor(() -> "星际旅行".equals(title.getText().toString()));
		browser.findViewById(R.id.btnPush).performClick();
		waitFor(() -> "星际旅行".equals(tv.getMediaName()) && page.equals(tv.getMediaUrl()));
		// the reader's pushed lists on the server hold this one
		waitFor(() -> call("yingdan/getHistoryYingdanList?userId=2").contains("\"module_id\":" + list + ","));
	}

	/** The colours of the heart's frames: btn_like_14, liked, and btn_like_1, not liked. */
	private static final int LIKED = 0xFFE0454B, UNLIKED = 0xFF8FA3B8;

	/** The colour that the window draws at the middle of the view, as the screen shows it. */
	public static int drawnAtMiddle(View view) {
		View root = view.getRootView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		float[] at = Screens.middle(view);
		return screen.getPixel((int) at[0], (int) at[1]);
	}

	@Test
	public void likeUnlikeCollectAndTheLikers() throws Exception {
		as(1);
		final VideoListDetailActivity detail = open(3);
		final LikeBtnView like = (LikeBtnView) detail.findViewById(R.id.btnLike);
		// the likers come in a request of their own, after the list
		waitFor(() -> "0人喜欢".equals(text(detail, R.id.txtLikeNum)));

		// a like: the heart ends red; the likers fetched again show the reader
		Screens.touch(scrolledTo(detail, R.id.bottom_like));
		waitFor(() -> "1人喜欢".equals(text(detail, R.id.txtLikeNum)));
		assertTrue(like.isLiked());
		waitFor(() -> drawnAtMiddle(like) == LIKED);
		detail.findViewById(R.id.vMore).performClick();
		final LikeListActivity likers = started(detail, LikeListActivity.class);
		final ListView rows = ((com.obbetia.torberel.view.SkyPullListview) likers.findViewById(R.id.lvLike)).getListView();
		// the likers come after the list's header, before its loading footer
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals("影迷小王", ((TextView) row.findViewById(R.id.tvName)).getText().toString());

		// the unlike: the heart ends on the unliked frame, as it stays
		Screens.touch(scrolledTo(detail, R.id.bottom_like));
		waitFor(() -> "0人喜欢".equals(text(detail, R.id.txtLikeNum)));
		TvSteps.step(500);
		assertEquals(Integer.toHexString(UNLIKED), Integer.toHexString(drawnAtMiddle(like)));
		Screens.png(detail, "VideoListDetail");

		// collected, as the list opened again shows
		Screens.touch(scrolledTo(detail, R.id.bottom_collect));
		waitFor(() -> call("user/getUserHomePage?otherUserId=1&loginUserId=1").contains("\"favoriteCount\":\"1\""));
		final VideoListDetailActivity again = open(3);
		final View collect = again.findViewById(R.id.btnCollect);
		waitFor(() -> shadowOf(collect.getBackground()).getCreatedFromResId() == R.drawable.videolist_collect);
		assertTrue(!((LikeBtnView) again.findViewById(R.id.btnLike)).isLiked());
	}

	@Test
	public void everyLikerIsShownWholeInTheDetail() throws Exception {
		SkyUserDomain fan = AccountSteps.registerAndLogin(web, "13600000113", "pass1234");
		call("yingdan/attach/like?user_id=" + fan.user_id + "&yingdan_id=3");
		call("yingdan/attach/like?user_id=1&yingdan_id=3");
		as(1);
		final VideoListDetailActivity detail = open(3);
		waitFor(() -> "2人喜欢".equals(text(detail, R.id.txtLikeNum)));
		GridView likers = (GridView) scrolledTo(detail, R.id.lvLike);
		TvSteps.step(100);
		// the grid in the scrolling page holds every liker's avatar whole, not only its first row
		assertEquals(2, likers.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertTrue("liker " + i, likers.getChildAt(i).getBottom() <= likers.getHeight());
		}
		Screens.png(detail, "VideoListDetailLikers");
	}

	/** Writes the text into the comment screen the detail started, and sends it; the detail gets its result. */
	private static void send(VideoListDetailActivity detail, String words) throws Exception {
		Intent next = shadowOf(detail).peekNextStartedActivityForResult().intent;
		final CommentActivity write = started(detail, CommentActivity.class);
		((LimitEditView) write.findViewById(R.id.limitEditView)).setText(words);
		write.findViewById(R.id.tvSend).performClick();
		waitFor(() -> write.isFinishing());
		shadowOf(detail).receiveResult(next, Activity.RESULT_OK, null);
	}

	@Test
	public void commentReplyAndDeleteOwnComment() throws Exception {
		call("comment/add?userId=2&yingdanId=3&content=" + URLEncoder.encode("收藏了", "UTF-8"));
		as(1);
		final VideoListDetailActivity detail = open(3);
		detail.findViewById(R.id.textComment).performClick();
		waitFor(() -> "评论 1".equals(text(detail, R.id.textComment)));

		// a comment of one's own
		Screens.touch(scrolledTo(detail, R.id.bottom_comment));
		send(detail, "经典");
		waitFor(() -> "评论 2".equals(text(detail, R.id.textComment)));
		assertEquals("经典", comment(detail, 0));
		// both show as rows, one under the other, within the list
		final ListView list = comments(detail);
		waitFor(() -> list.getChildCount() > 2 && list.getChildAt(1).getHeight() > 0);
		scrolledTo(detail, R.id.lvComment);
		assertTrue(list.getChildAt(0).getHeight() > 0 && list.getChildAt(1).getBottom() <= list.getHeight());
		Screens.png(detail, "VideoListDetailComments");

		// a reply to the other user's comment names them
		comments(detail).performItemClick(null, 1, 1);
		Intent reply = shadowOf(detail).peekNextStartedActivityForResult().intent;
		assertEquals("剧迷小李", reply.getStringExtra("replyUserName"));
		send(detail, "同感");
		waitFor(() -> "评论 3".equals(text(detail, R.id.textComment)));
		assertEquals("回复剧迷小李:同感", comment(detail, 0));

		// one's own comment deleted from its menu
		comments(detail).performItemClick(null, 1, 1);
		tapMenu("删除");
		waitFor(() -> "评论 2".equals(text(detail, R.id.textComment)));
		assertEquals("回复剧迷小李:同感", comment(detail, 0));
		assertEquals("收藏了", comment(detail, 1));
		// the comment and the reply each told the list's owner
		assertTrue(call("msg/getUnreadMsgCount?userId=2").contains("\"comment\":2"));
	}

	@Test
	public void aClosedDetailNoLongerListensForSubmittedLists() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListDetailActivity.class).putExtra("id", 3);
		org.robolectric.android.controller.ActivityController<VideoListDetailActivity> screen =
				Robolectric.buildActivity(VideoListDetailActivity.class, intent).setup();
		screen.pause().stop().destroy();
		Intent submitted = new Intent(com.obbetia.torberel.utils.SkyBroadcast.SkyAction.SUBMIT_VIDEOLIST_SUCCESS.toString());
		assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(submitted).contains(screen.get().submitReceiver));
	}

	@Test
	public void aLikeWhileLoggedOutWaitsForTheLogin() throws Exception {
		final VideoListDetailActivity detail = open(3);
		Screens.touch(scrolledTo(detail, R.id.bottom_like));
		ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(UserLogin.class.getName(), login.intent.getComponent().getClassName());
		assertEquals("like", login.intent.getStringExtra("action"));
		// the likes load after the list; none made while logged out
		waitFor(() -> "0人喜欢".equals(text(detail, R.id.txtLikeNum)));

		// the login screen hands its intent back; the like is made then
		AccountSteps.registerAndLogin(web, "13600000112", "pass1234");
		shadowOf(detail).receiveResult(login.intent, Activity.RESULT_OK, login.intent);
		waitFor(() -> "1人喜欢".equals(text(detail, R.id.txtLikeNum)));
	}

	@Test
	public void reportTheListAndAComment() throws Exception {
		call("comment/add?userId=2&yingdanId=3&content=" + URLEncoder.encode("广告", "UTF-8"));
		as(1);
		final VideoListDetailActivity detail = open(3);

		// the list, from the menu of another user's list
		Screens.touch(detail.findViewById(R.id.vMoreBtn));
		tapMenu("举报影单");
		final ReportMoviesActivity list = started(detail, ReportMoviesActivity.class);
		assertEquals("周末追剧", text(list, R.id.report_movie_name));
		// the row 其他 opens the text box, its choice shown chosen
		assertTrue(CreateListTest.withText(list.findViewById(R.id.relativeLayout3), "其他") != null);
		Screens.touch(list.findViewById(R.id.relativeLayout3));
		assertEquals(View.VISIBLE, list.findViewById(R.id.others).getVisibility());
		assertEquals(0xFF3A8EE6, drawnAtMiddle(list.findViewById(R.id.report_choice_no3)));
		Screens.png(list, "ReportMovies");
		list.findViewById(R.id.relativeLayout2).performClick();
		list.findViewById(R.id.report_btn).performClick();
		waitFor(() -> list.isFinishing());

		// a comment, from its row's menu
		waitFor(() -> "评论 1".equals(text(detail, R.id.textComment)));
		detail.findViewById(R.id.textComment).performClick();
		final ListView rows = comments(detail);
		waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).getHeight() > 0);
		scrolledTo(detail, R.id.lvComment);
		Screens.touch(rows.getChildAt(0).findViewById(R.id.ivMore));
		tapMenu("举报");
		final ReportCommentActivity comment = started(detail, ReportCommentActivity.class);
		assertEquals("广告", text(comment, R.id.report_comment_info));
		comment.findViewById(R.id.relativeLayout3).performClick();
		comment.findViewById(R.id.report_btn).performClick();
		waitFor(() -> comment.isFinishing());

		assertEquals(2, web.reports().size());
		assertEquals("3", web.reports().get(0).get("yingdan_id"));
		assertEquals("1", web.reports().get(0).get("informType"));
		assertEquals("2", web.reports().get(0).get("reasonId"));
		assertEquals("2", web.reports().get(1).get("informType"));
		assertEquals(rowsCommentId(detail), web.reports().get(1).get("commentId"));
	}

	private static String rowsCommentId(VideoListDetailActivity detail) {
		return String.valueOf(((com.obbetia.skyclientcenter.videolist.bean.CommentBean) comments(detail).getAdapter().getItem(0)).commentId);
	}

	@Test
	public void followTheAuthor() throws Exception {
		SkyUserDomain me = AccountSteps.registerAndLogin(web, "13600000111", "pass1234");
		final VideoListDetailActivity detail = open(3);
		final RelationshipButton follow = (RelationshipButton) detail.findViewById(R.id.chkFollow);
		waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.friend_follow);
		Screens.touch(scrolledTo(detail, R.id.chkFollow));
		waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.friend_follow_yes);
		Screens.png(detail, "VideoListDetailFollowed");
		Screens.touch(scrolledTo(detail, R.id.imgUserIcon));
		assertEquals(PersonalMainPageActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertTrue(call("user/getUserList?type=2&otherUserId=2&loginUserId=2").contains("\"user_id\":" + me.user_id));

		// the author's own list shows no follow button
		as(2);
		assertEquals(View.INVISIBLE, open(3).findViewById(R.id.chkFollow).getVisibility());
	}

	@Test
	public void editAndDeleteOnesOwnList() throws Exception {
		as(1);
		final VideoListDetailActivity detail = open(2);

		// edited: the new title published over the list, whose videos stay
		Screens.touch(detail.findViewById(R.id.vMoreBtn));
		tapMenu("编辑");
		CreateListActivity edit = started(detail, CreateListActivity.class);
		assertEquals("国产佳片", ((EditText) edit.findViewById(R.id.etName)).getText().toString());
		((EditText) edit.findViewById(R.id.etName)).setText("国产佳片精选");
		CreateListTest.withText(edit.getWindow().getDecorView(), "发布").performClick();
		waitFor(() -> "国产佳片精选".equals(text(detail, R.id.txtListName)));
		assertEquals("视频 2", text(detail, R.id.textVideo));

		detail.findViewById(R.id.vMoreBtn).performClick();
		tapMenu("删除");
		tapMenu("删除");
		assertTrue(detail.isFinishing());
		waitFor(() -> call("yingdan/detail?yingdanId=2&userId=1").contains("\"result\":404"));
		assertTrue(call("yingdan/getYingdanList?type=4&otherUserId=1&loginUserId=1").contains("\"totalCount\":1"));
	}
}
