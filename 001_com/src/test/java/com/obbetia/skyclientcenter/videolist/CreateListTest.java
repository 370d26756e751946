package com.obbetia.skyclientcenter.videolist;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static com.obbetia.skyclientcenter.videolist.VideoListDetailTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.application.ChoiceMovieActivity;
import com.obbetia.skyclientcenter.application.data.AddVideoCache;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.crop.ClipPictureActivity;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.skyclientcenter.history.HistoryUtil;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.home.adapter.FoundVideoListAdapter;
import com.obbetia.skyclientcenter.home.fragment.MyVideoListFragment;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.videolist.bean.VideoBean;
import com.obbetia.skyclientcenter.videolist.view.LimitEditView;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.skyclientcenter.web.WebSteps;
import com.obbetia.stubs.web.WebStandIn;
import com.obbetia.torberel.view.SkyPullGridview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Making a film list from the Mine tab: title, description, a cover picked from the gallery and
 * cropped, videos picked from history and favourites or typed as an address, each added by the
 * browser's add button, reordered; kept as a draft, published, and listed with the drafts in the
 * user's lists.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WebSteps.PageShadow.class)
public class CreateListTest {
	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		web = AccountSteps.startWeb();
	}

	@After
	public void tearDown() {
		SkyUserDomain.clear();
		web.stop();
	}

	/** The view showing the given text under root. */
	static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Picks a picture from the gallery for the cover and crops it on the crop screen. */
	private static void pickCover(CreateListActivity create) throws Exception {
		final ClipPictureActivity clip = openCrop(create);
		clip.findViewById(R.id.btn_done).performClick();
		waitFor(() -> clip.isFinishing());
		shadowOf(create).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
	}

	/** Picks a picture in the gallery for the cover and opens the crop screen that the pick starts. */
	private static ClipPictureActivity openCrop(CreateListActivity create) throws Exception {
		File picture = File.createTempFile("gallery", ".png");
		picture.deleteOnExit();
		Files.write(picture.toPath(), java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNoaGgAAAMEAYFL09IQAAAAAElFTkSuQmCC"));
		create.findViewById(R.id.upload_image).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class,
				shadowOf(create).getNextStartedActivityForResult().intent).setup().visible().get();
		TvSteps.step(200);
		return clip;
	}

	/** The row that the picker's list shows for the title, or null. */
	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			View name = v.findViewById(R.id.film_name);
			if (name instanceof TextView && title.equals(((TextView) name).getText().toString())) {
				return v;
			}
		}
		return null;
	}

	/** The list of the video picker's tab, once the tab is touched. */
	private static ListView tab(ChoiceMovieActivity choice, int tab) {
		Screens.touch(choice.findViewById(tab));
		choice.getFragmentManager().executePendingTransactions();
		return (ListView) (tab == R.id.user_history ? choice.getFragmentManager().findFragmentByTag("hisfragment")
				: choice.getFragmentManager().findFragmentByTag("collectfragment")).getView().findViewById(R.id.list);
	}

	/** Opens the tab of the video picker and touches the entry of the title; the browser it opens adds the page. */
	private static void pick(ChoiceMovieActivity choice, int tab, final String title) throws Exception {
		final ListView list = tab(choice, tab);
		waitFor(() -> row(list, title) != null);
		Screens.touch(row(list, title).findViewById(R.id.rl_selectfilm));
		addInTheBrowser(choice, title);
	}

	/** The day labels and titles that the list shows, in order. */
	private static List<String> shown(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			out.add(item instanceof HistoryData ? ((HistoryData) item).getTitle() : String.valueOf(item));
		}
		return out;
	}

	/** Types the address into the picker's address bar and goes; the browser it opens adds the page. */
	private static void type(ChoiceMovieActivity choice, String address, String title) throws Exception {
		EditText edit = (EditText) choice.findViewById(R.id.web_address_edit);
		edit.setText(address);
		edit.onEditorAction(EditorInfo.IME_ACTION_GO);
		addInTheBrowser(choice, title);
	}

	/**
	 * The browser the picker opened to add a video: once the parse service has read the page, its
	 * add button keeps the page for the list being made; then it is closed.
	 */
	private static void addInTheBrowser(ChoiceMovieActivity choice, final String title) throws Exception {
		final WebActivity browser = started(choice, WebActivity.class);
		assertEquals("video", browser.getIntent().getStringExtra("add"));
		WebSteps.pageLoads(WebSteps.webView(browser));
		final TextView name = (TextView) browser.findViewById(R.id.title_text_web);
		final TextView add = WebSteps.find(browser.findViewById(R.id.btnPush), TextView.class);
		waitFor(() -> title.equals(name.getText().toString()) && "添加此视频".equals(add.getText().toString()));
		browser.findViewById(R.id.btnPush).performClick();
		assertEquals("已添加", add.getText().toString());
		browser.findViewById(R.id.close_web).performClick();
		assertTrue(browser.isFinishing());
	}

	/** A page the user watched, kept in their play history on the server. */
	private static void watched(SkyUserDomain me, String title, String page) throws Exception {
		VideoListDetailTest.call("/?_r=user/History/addHistory&userId=" + me.openId + "&url=" + URLEncoder.encode(page, "UTF-8")
				+ "&title=" + URLEncoder.encode(title, "UTF-8"));
	}

	/** A page pushed to the TV from this phone now, kept in the phone's history. */
	private static void pushed(String title, String page) {
		HistoryData data = new HistoryData();
		data.setTitle(title);
		data.setUrl(page);
		data.setViewDate(CommonUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
		HistoryUtil.insertHistory(RuntimeEnvironment.getApplication(), data);
	}

	private static List<String> titles(CreateListActivity create) {
		ListView list = (ListView) create.findViewById(R.id.lvVideo);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((VideoBean) list.getAdapter().getItem(i)).getTitle());
		}
		return out;
	}

	@Test
	public void makeAListFromTheMineTab() throws Exception {
		SkyUserDomain me = AccountSteps.registerAndLogin(web, "13600000121", "pass1234");
		// (the stand-in's first account has two films watched in 2015) pushed from this phone today, then a
		// page watched a second later, kept by the server; and a favourite kept by the server
		pushed("家有儿女 第2集", HostConfig.url("http://qq.example/v/2001_2.html"));
		Thread.sleep(1000);
		watched(me, "星际旅行", HostConfig.url("http://youku.example/v/1003.html"));
		VideoListDetailTest.call("/collection/addUserCollection?userId=" + me.openId + "&type=1&url="
				+ URLEncoder.encode(HostConfig.url("http://youku.example/v/1001.html"), "UTF-8") + "&title="
				+ URLEncoder.encode("大海之歌", "UTF-8"));
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		pager.setCurrentItem(2);
		final View mine = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
		mine.findViewById(R.id.vCreateVideoList).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		ActivityController<CreateListActivity> controller = Robolectric.buildActivity(CreateListActivity.class, next).setup();
		final CreateListActivity create = controller.get();
		((EditText) create.findViewById(R.id.etName)).setText("我的片单");
		((LimitEditView) create.findViewById(R.id.limitEditView)).setText("周末看的");
		pickCover(create);
		assertEquals(View.GONE, create.findViewById(R.id.upload_image_btn).getVisibility());
		assertNotNull(((ImageView) create.findViewById(R.id.upload_image)).getDrawable());
		// 推荐: the row's mark is drawn unchosen (report_choice_no), chosen once the row is touched, with its note
		View mark = VideoListDetailTest.scrolledTo(create, R.id.imgRecommend);
		View recommend = create.findViewById(R.id.vRecommend);
		assertEquals("ffe0e0e0", Integer.toHexString(VideoListDetailTest.drawnAtMiddle(mark)));
		assertTrue(!create.findViewById(R.id.layoutRecommendInfo).isShown());
		Screens.touch(recommend);
		assertEquals("ff3a8ee6", Integer.toHexString(VideoListDetailTest.drawnAtMiddle(mark)));
		assertTrue(create.findViewById(R.id.layoutRecommendInfo).isShown());
		Screens.png(create, "CreateListRecommended");
		Screens.touch(recommend);
		assertEquals("ffe0e0e0", Integer.toHexString(VideoListDetailTest.drawnAtMiddle(mark)));

		// videos picked from the play history and from the favourites open in the browser, which adds them
		withText(create.getWindow().getDecorView(), "添加视频").performClick();
		final ChoiceMovieActivity choice = started(create, ChoiceMovieActivity.class);
		controller.pause();
		// today's entries under 今天, newest first
		final ListView history = tab(choice, R.id.user_history);
		waitFor(() -> shown(history).size() == 6);
		assertEquals(Arrays.asList("今天", "星际旅行", "家有儿女 第2集", "更早", "山城往事", "大海之歌"), shown(history));
		Screens.png(choice, "ChoiceMovie");
		pick(choice, R.id.user_history, "星际旅行");
		pick(choice, R.id.user_history, "家有儿女 第2集");
		// the sites' tab, then the favourites'
		Screens.touch(choice.findViewById(R.id.user_website));
		assertTrue(choice.findViewById(R.id.recommand_grid).isShown());
		assertTrue(!choice.findViewById(R.id.fragmentContent1).isShown());
		pick(choice, R.id.user_collect, "大海之歌");
		Screens.touch(choice.findViewById(R.id.vBack));
		assertTrue(choice.isFinishing());
		controller.resume();
		assertEquals(Arrays.asList("星际旅行", "家有儿女 第2集", "大海之歌"), titles(create));

		// the first video dragged below the last moves to the end
		ListView list = (ListView) create.findViewById(R.id.lvVideo);
		TvSteps.step(50);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		TvSteps.step(800);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, list.getHeight() + 50, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, list.getHeight() + 50, 0));
		assertEquals(Arrays.asList("家有儿女 第2集", "大海之歌", "星际旅行"), titles(create));

		// published, then listed among the user's lists with its cover, in the order made
		withText(create.getWindow().getDecorView(), "发布").performClick();
		assertTrue(create.isFinishing());
		controller.pause().stop().destroy();
		waitFor(() -> VideoListDetailTest.call("yingdan/getYingdanList?type=4&otherUserId=0&loginUserId=" + me.user_id)
				.contains("\"totalCount\":1"));
		final FoundVideoListAdapter albums = albums(myLists(home, mine));
		waitFor(() -> albums.getCount() == 1);
		assertEquals("我的片单", albums.getAlbum(0).getTitle());
		int id = albums.getAlbum(0).getId();
		String detail = VideoListDetailTest.call("yingdan/detail?userId=" + me.user_id + "&yingdanId=" + id);
		assertTrue(detail, detail.contains("\"description\":\"周末看的\""));
		assertTrue(detail, detail.matches(".*家有儿女 第2集.*2001_2.*大海之歌.*1001.*星际旅行.*1003.*"));
		// the cover the server keeps is the cropped picture (a JPEG)
		String cover = detail.replaceAll(".*\"postUrl\":\"([^\"]*)\".*", "$1");
		try (InputStream in = new URL(cover).openStream()) {
			byte[] jpeg = in.readAllBytes();
			assertEquals(0xFF, jpeg[0] & 0xFF);
			assertEquals(0xD8, jpeg[1] & 0xFF);
		}
	}

	private static GridView myLists(HomeActivity home, View mine) throws Exception {
		waitFor(() -> {
			mine.findViewById(R.id.user_movies).performClick();
			home.getFragmentManager().executePendingTransactions();
			return home.getFragmentManager().findFragmentById(R.id.fragmentContent) instanceof MyVideoListFragment;
		});
		return ((SkyPullGridview) home.getFragmentManager().findFragmentById(R.id.fragmentContent).getView()
				.findViewById(R.id.skyPullGridView)).getGridView();
	}

	private static FoundVideoListAdapter albums(GridView grid) {
		return (FoundVideoListAdapter) ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
	}

	/** The back key closes the video picker at its first press, after a tab was shown. */
	@Test
	public void backKeyClosesThePicker() throws Exception {
		AccountSteps.registerAndLogin(web, "13600000123", "pass1234");
		ChoiceMovieActivity choice = Robolectric.buildActivity(ChoiceMovieActivity.class).setup().get();
		tab(choice, R.id.user_history);
		choice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		choice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(choice.isFinishing());
	}

	@Test
	public void aDraftKeptListedReopenedAndPublished() throws Exception {
		SkyUserDomain me = AccountSteps.registerAndLogin(web, "13600000122", "pass1234");
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		pager.setCurrentItem(2);
		final View mine = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();

		// a list begun from the user's lists, given a video by an address typed in the picker, kept as a draft on leaving
		myLists(home, mine);
		home.getFragmentManager().findFragmentById(R.id.fragmentContent).getView().findViewById(R.id.titlebar_right_textview).performClick();
		ActivityController<CreateListActivity> begun = Robolectric.buildActivity(CreateListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		CreateListActivity create = begun.get();
		((EditText) create.findViewById(R.id.etName)).setText("草稿片单");
		withText(create.getWindow().getDecorView(), "添加视频").performClick();
		ChoiceMovieActivity choice = started(create, ChoiceMovieActivity.class);
		begun.pause();
		type(choice, HostConfig.url("http://qq.example/v/2001_3.html"), "家有儿女 第3集");
		Screens.touch(choice.findViewById(R.id.vBack));
		begun.resume();
		create.onBackPressed();
		VideoListDetailTest.tapMenu("保存");
		assertTrue(create.isFinishing());
		begun.pause().stop().destroy();

		// listed as a draft the next time the lists open; it reopens in the editor
		waitFor(() -> {
			home.onBackPressed();
			return home.getFragmentManager().findFragmentById(R.id.fragmentContent) instanceof com.obbetia.skyclientcenter.home.HomeFragment;
		});
		final GridView again = myLists(home, mine);
		waitFor(() -> albums(again).getCount() == 1);
		assertEquals("草稿片单", albums(again).getAlbum(0).getTitle());
		assertEquals(-1, albums(again).getAlbum(0).getYingdanStatus());
		int headerCells = ((in.srain.cube.views.GridViewWithHeaderAndFooter) again).getHeaderViewCount() * again.getNumColumns();
		again.performItemClick(null, headerCells, 0);
		final CreateListActivity draft = started(home, CreateListActivity.class);
		assertEquals("草稿片单", ((EditText) draft.findViewById(R.id.etName)).getText().toString());
		assertEquals(Arrays.asList("家有儿女 第3集"), titles(draft));
		assertEquals(View.VISIBLE, draft.findViewById(R.id.imgDelete).getVisibility());
		Screens.png(draft, "CreateListDraft");
		// its 删除 asks before deleting the draft
		Screens.touch(draft.findViewById(R.id.imgDelete));
		assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确实要删除影单草稿么？"));
		ShadowDialog.getLatestDialog().dismiss();

		// finished and published: the draft gives way to the published list
		((LimitEditView) draft.findViewById(R.id.limitEditView)).setText("从草稿发布");
		pickCover(draft);
		withText(draft.getWindow().getDecorView(), "发布").performClick();
		assertTrue(draft.isFinishing());
		waitFor(() -> albums(again).getCount() == 1 && albums(again).getAlbum(0).getYingdanStatus() == 0);
		assertEquals("草稿片单", albums(again).getAlbum(0).getTitle());
		String published = VideoListDetailTest.call("yingdan/detail?userId=" + me.user_id + "&yingdanId=" + albums(again).getAlbum(0).getId());
		assertTrue(published, published.matches(".*从草稿发布.*家有儿女 第3集.*2001_3.*"));
	}

	@Test
	public void publishingNeedsACoverTitleDescriptionAndVideosAndADiscardedListIsNotKept() throws Exception {
		SkyUserDomain me = AccountSteps.registerAndLogin(web, "13600000123", "pass1234");
		ActivityController<CreateListActivity> controller = Robolectric.buildActivity(CreateListActivity.class).setup();
		final CreateListActivity create = controller.get();
		View publish = withText(create.getWindow().getDecorView(), "发布");
		String[] refusals = { "忘记上传封面图啦", "忘记填写影单标题啦", "影单标题含有非法字符", "忘记填写影单描述啦", "至少添加一个视频" };
		for (int step = 0; step < refusals.length; step++) {
			if (step == 1) {
				pickCover(create);
			}
			((EditText) create.findViewById(R.id.etName)).setText(step < 2 ? "" : step == 2 ? "片单\uD83D\uDE00" : "片单");
			((LimitEditView) create.findViewById(R.id.limitEditView)).setText(step < 4 ? "" : "说明");
			publish.performClick();
			assertEquals(refusals[step], ShadowToast.getTextOfLatestToast());
			assertTrue(!create.isFinishing());
		}

		// at most 10 videos: with ten added, the add button opens no picker
		for (int i = 0; i < 10; i++) {
			VideoBean video = new VideoBean();
			video.setTitle("视频" + i);
			video.setCover(HostConfig.url("http://youku.example/v/" + i + ".html"));
			AddVideoCache.getInsance().addVideo(video);
		}
		shadowOf(create).clearNextStartedActivities();
		withText(create.getWindow().getDecorView(), "添加视频").performClick();
		assertEquals(null, shadowOf(create).getNextStartedActivity());
		assertEquals("视频数量达到上限", AccountSteps.latestToast());

		// left without keeping it: no draft, not even once the screen stops
		create.onBackPressed();
		VideoListDetailTest.tapMenu("不保存");
		assertTrue(create.isFinishing());
		controller.pause().stop();
		assertEquals(0, com.obbetia.torberel.tools.http.DraftTool.getInstance(create).queryDrafts(create, me.user_id).size());
	}

	/** A picture picked for the cover whose crop is cancelled gives no cover. */
	@Test
	public void aCoverWhoseCropIsCancelledIsNoCover() throws Exception {
		AccountSteps.registerAndLogin(web, "13600000125", "pass1234");
		CreateListActivity create = Robolectric.buildActivity(CreateListActivity.class).setup().get();
		ClipPictureActivity clip = openCrop(create);
		Screens.touch(clip.findViewById(R.id.btn_cancel));
		assertTrue(clip.isFinishing());
		shadowOf(create).receiveResult(clip.getIntent(), shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());

		((EditText) create.findViewById(R.id.etName)).setText("片单");
		withText(create.getWindow().getDecorView(), "发布").performClick();
		assertEquals("忘记上传封面图啦", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, create.findViewById(R.id.upload_image_btn).getVisibility());
	}

	/** On the crop screen the picked cover is dragged into place in the frame. */
	@Test
	public void theCoverIsDraggedIntoPlaceOnTheCropScreen() throws Exception {
		AccountSteps.registerAndLogin(web, "13600000124", "pass1234");
		ClipPictureActivity clip = openCrop(Robolectric.buildActivity(CreateListActivity.class).setup().get());
		// (drawing the screen lays the picture out in the frame)
		Screens.png(clip, "ClipPicture");
		ImageView image = (ImageView) clip.findViewById(R.id.crop_image);
		float[] before = new float[9];
		image.getImageMatrix().getValues(before);
		float[] xy = Screens.middle(image);
		View root = image.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, xy[0] + 40, xy[1] + 30, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, xy[0] + 40, xy[1] + 30, 0));
		float[] after = new float[9];
		image.getImageMatrix().getValues(after);
		assertEquals(before[Matrix.MTRANS_X] + 40, after[Matrix.MTRANS_X], 0.5f);
		assertEquals(before[Matrix.MTRANS_Y] + 30, after[Matrix.MTRANS_Y], 0.5f);
	}
}
