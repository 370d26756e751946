package com.obbetia.skyclientcenter.history;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.application.FilmlistDetailFragment;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.home.fragment.FirstFragment;
import com.obbetia.skyclientcenter.home.view.SpecialModule;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.videolist.VideoListDetailActivity;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.stubs.web.WebStandIn;
import com.obbetia.torberel.view.SkyPullListview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/**
 * Sharing a page from the browser's share panel, a film list from its detail and the square's
 * topic film list from its screen, to each target offered: WeChat (a chat, Moments), Weibo, QQ,
 * Qzone, and a text message.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/** WeChat, Weibo and QQ. */
	private static final String[] APPS = { "com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq" };
	private WebStandIn web;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		web = AccountSteps.startWeb();
		// the phone has WeChat, Weibo and QQ
		for (String name : APPS) {
			PackageInfo p = new PackageInfo();
			p.packageName = name;
			shadowOf(app.getPackageManager()).installPackage(p);
		}
	}

	@After
	public void tearDown() {
		web.stop();
	}

	/** Taps a target and returns the screen it opened (the QQ ones open on the main thread). */
	private Intent share(View root, int target) throws Exception {
		root.findViewById(target).performClick();
		final Intent[] opened = new Intent[1];
		waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
		return opened[0];
	}

	/** Each target gets the title and the share link; the text message holds both. */
	private void sharedToEachTarget(View root, Runnable open, String title, String link) throws Exception {
		open.run();
		Intent wx = share(root, R.id.share_to_weixin_f);
		assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
		assertEquals(link, wx.getStringExtra("_wxwebpageobject_webpageUrl"));
		assertEquals(title, wx.getStringExtra("_wxobject_title"));
		assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		open.run();
		assertEquals(1, share(root, R.id.share_to_weixin_q).getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
		open.run();
		Intent weibo = share(root, R.id.share_to_microblog);
		assertEquals("com.sina.weibo", weibo.getPackage());
		assertEquals(link, weibo.getStringExtra("_weibo_message_actionUrl"));
		open.run();
		Intent qq = share(root, R.id.share_to_qq);
		assertEquals("mqqapi://share/to_fri", qq.getDataString());
		assertEquals(link, qq.getStringExtra("targetUrl"));
		assertEquals(title, qq.getStringExtra("title"));
		open.run();
		Intent qzone = share(root, R.id.share_to_qzone);
		assertEquals("mqqapi://share/to_qzone", qzone.getDataString());
		assertEquals(link, qzone.getStringExtra("targetUrl"));
		open.run();
		Intent sms = share(root, R.id.share_to_message);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("给你推荐《" + title + "》，快来看看：" + link, sms.getStringExtra("sms_body"));
	}

	@Test
	public void pageFromTheBrowser() throws Exception {
		String page = "http://youku.example/v/1001.html";
		final WebActivity browser = Robolectric.buildActivity(WebActivity.class,
				new Intent(app, WebActivity.class).putExtra("url", page)).setup().get();
		// the panel closes after each share; the page's title is what the web view reports (here its address)
		sharedToEachTarget(browser.getWindow().getDecorView(), () -> {
			TvSteps.step(400);
			browser.findViewById(R.id.more_web).performClick();
		}, page, "http://share.example/website/share/filmShare.html?htmlurl=" + URLEncoder.encode(page, "UTF-8"));
	}

	/** A film list's detail, opened from Discover's newest lists, shares the list from its share button. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void filmListFromItsDetail() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final VideoListDetailActivity detail = HistoryTest.openList(home, "周末追剧");
		Runnable open = () -> Screens.touch(detail.findViewById(R.id.videolist_share));
		open.run();
		// its rows and 取消 fit the height it sets (target/screens/FilmListShare.png); 取消 closes it
		Dialog dialog = ShadowDialog.getLatestDialog();
		Screens.png(dialog.getWindow().getDecorView(), "FilmListShare");
		Screens.touch(dialog.findViewById(R.id.cancel));
		assertFalse(dialog.isShowing());
		open.run();
		sharedToEachTarget(ShadowDialog.getLatestDialog().getWindow().getDecorView(), open, "周末追剧",
				"http://videoshare.example/app/share/movies.html?yingdanId=3");
	}

	/** Opens the square's topic film list and its share dialog; the dialog's view. */
	private View filmListShare() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		View square = ((FirstFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0)).getView();
		final ListView list = ((SkyPullListview) square.findViewById(R.id.skyPullListView)).getListView();
		final SpecialModule[] topic = new SpecialModule[1];
		waitFor(() -> {
			list.setSelection(list.getHeaderViewsCount() + 2);
			for (int i = 0; i < list.getChildCount(); i++) {
				if (list.getChildAt(i) instanceof SpecialModule) {
					topic[0] = (SpecialModule) list.getChildAt(i);
				}
			}
			return topic[0] != null;
		});
		final FragmentManager fm = home.getFragmentManager();
		waitFor(() -> {
			topic[0].findViewById(R.id.special_layout).performClick();
			fm.executePendingTransactions();
			return fm.getBackStackEntryCount() > 0;
		});
		final FilmlistDetailFragment detail = (FilmlistDetailFragment) fm.findFragmentById(R.id.fragmentContent);
		final TextView title = (TextView) detail.findViewById(R.id.tv_filmlist_title);
		waitFor(() -> "国产电影专题".equals(title.getText().toString()));
		Screens.touch(detail.findViewById(R.id.share));
		assertNull(shadowOf(app).getNextStartedActivity());
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The dialog shows the picture of each of its ten targets, as a PNG (target/screens/ShareDialog.png). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void topicFilmListFromItsScreen() throws Exception {
		View dialog = filmListShare();
		for (int image : new int[] { R.id.share_to_weixin_f_image, R.id.share_to_weixin_q_image, R.id.share_to_qq_image,
				R.id.share_to_qzone_image, R.id.share_to_microblog_image, R.id.share_to_message_image,
				R.id.more_refresh_button, R.id.more_copy_image, R.id.more_feedback_image, R.id.more_history_image }) {
			assertNotNull(dialog.getResources().getResourceEntryName(image) + " shows no picture",
					((ImageView) dialog.findViewById(image)).getDrawable());
		}
		Screens.png(dialog, "ShareDialog");
		sharedToEachTarget(dialog, () -> {
		}, "国产电影专题", "http://share.example/share/movies_share.html?modelId=903");
	}

	/** Without the apps, WeChat, Weibo and QQ each say theirs is missing, and nothing opens. */
	@Test
	public void withoutTheAppsEachTargetSaysSo() throws Exception {
		for (String name : APPS) {
			shadowOf(app.getPackageManager()).deletePackage(name);
		}
		View dialog = filmListShare();
		int[] targets = { R.id.share_to_weixin_f, R.id.share_to_microblog, R.id.share_to_qq };
		final String[] said = { "未安装微信，不支持分享", "未安装新浪微博，不支持分享", "分享失败，未安装QQ客户端！" };
		for (int i = 0; i < targets.length; i++) {
			dialog.findViewById(targets[i]).performClick();
			final int k = i;
			waitFor(() -> ShadowToast.getLatestToast() != null
					&& said[k].equals(((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString()));
		}
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
