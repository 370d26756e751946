package com.obbetia.skyclientcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.home.HomeFragment;
import com.obbetia.skyclientcenter.home.fragment.FirstFragment;
import com.obbetia.skyclientcenter.home.fragment.FoundFragment;
import com.obbetia.skyclientcenter.home.fragment.MyInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The program's start: WelcomeActivity sends a first start to the guide, a later one to the home
 * screen, whose pager holds the three tabs, the cursor under the tab that shows; the home screen's
 * first opening shows the disclaimer, which its button closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStartTest {

	private Intent startLauncher() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		assertTrue(welcome.isFinishing());
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	@Test
	public void firstStartOpensGuide() {
		Intent next = startLauncher();
		assertEquals(NewGuideActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE)
				.getBoolean("NEED_SKIP_NEW", true));

		ActivityController<NewGuideActivity> screen = TvSteps.openGuide(next);
		NewGuideActivity guide = screen.get();
		assertNotNull(guide.findViewById(R.id.pulldownview));
		assertEquals(guide.getString(R.string.skip), ((TextView) guide.findViewById(R.id.skip_new)).getText().toString());
		// the TV search the guide began ends later; destroyed, the guide no longer listens for it
		screen.destroy();
	}

	@Test
	public void laterStartOpensHomeWithThreeTabs() {
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit()
				.putBoolean("NEED_SKIP_NEW", false).commit();
		Intent next = startLauncher();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
		assertEquals(3, adapter.getCount());
		assertTrue(adapter.getItem(0) instanceof FirstFragment);
		assertTrue(adapter.getItem(1) instanceof FoundFragment);
		assertTrue(adapter.getItem(2) instanceof MyInfoFragment);
		assertEquals("广场", ((TextView) home.findViewById(R.id.tvRecommend)).getText().toString());
		assertEquals("发现", ((TextView) home.findViewById(R.id.tvResource)).getText().toString());
		assertEquals("我的", ((TextView) home.findViewById(R.id.tvApps)).getText().toString());
		// every tab has made its view
		assertNotNull(adapter.getItem(0).getView());
		assertNotNull(adapter.getItem(1).getView());
		assertNotNull(adapter.getItem(2).getView());
	}

	/** Where a view is drawn in its window: left, top, right, bottom. */
	private static int[] bounds(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return new int[] { at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight() };
	}

	private HomeActivity openHome() {
		Intent next = startLauncher();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		TvSteps.step(1000);
		return home;
	}

	/**
	 * The cursor, a bar as wide as a tab under the tab strip, stands under the tab that shows: under
	 * 广场 when the home screen opens on it, and under each tab a finger touches.
	 */
	@Test
	public void cursorStandsUnderTheTabTouched() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit()
				.putBoolean("NEED_SKIP_NEW", false).putBoolean("is_duty_read", true).commit();
		HomeActivity home = openHome();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		View cursor = home.findViewById(R.id.vCursor);
		int[] tabs = { R.id.tvRecommend, R.id.tvResource, R.id.tvApps };
		String[] names = { "square", "discover", "mine" };

		assertEquals(0, pager.getCurrentItem());
		assertCursorUnder(cursor, home.findViewById(R.id.tvRecommend));
		Screens.png(home, "home-opened");

		for (int i : new int[] { 2, 1, 0, 1, 2 }) {
			View tab = home.findViewById(tabs[i]);
			Screens.touch(tab);
			TvSteps.step(1000);
			assertEquals(i, pager.getCurrentItem());
			assertTrue(tab.isSelected());
			assertCursorUnder(cursor, tab);
			Screens.png(home, "home-tab-" + names[i]);
		}
	}

	private static void assertCursorUnder(View cursor, View tab) {
		int[] c = bounds(cursor);
		int[] t = bounds(tab);
		String where = "cursor " + c[0] + ".." + c[2] + ", tab " + ((TextView) tab).getText() + " " + t[0] + ".." + t[2];
		assertEquals(where, t[0], c[0]);
		assertEquals(where, t[2], c[2]);
		// just below the tab's text, at the strip's foot
		assertTrue(where, c[1] >= t[1] && c[3] <= t[3] && c[3] >= t[3] - 1);
		assertTrue(cursor.isShown());
	}

	/**
	 * The home screen's first opening shows the disclaimer, which nothing but its button closes: the
	 * text scrolls inside the dialog, and 知道了 shows on the screen, where a finger closes it.
	 */
	@Test
	public void firstHomeStartClosesTheDisclaimerWithItsButton() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit()
				.putBoolean("NEED_SKIP_NEW", false).commit();
		HomeActivity home = openHome();
		Dialog duty = ShadowDialog.getLatestDialog();
		assertNotNull(duty);
		assertTrue(duty.isShowing());
		assertFalse(shadowOf(duty).isCancelable());
		TextView text = (TextView) duty.findViewById(R.id.tips_text);
		assertTrue(text.getText().toString().startsWith("一、关于本软件"));
		Button ok = (Button) duty.findViewById(R.id.cancel);
		assertEquals("知道了", ok.getText().toString());

		// the dialog and its button lie on the screen
		DisplayMetrics screen = home.getResources().getDisplayMetrics();
		View window = duty.getWindow().getDecorView();
		assertTrue("dialog " + window.getWidth() + "x" + window.getHeight() + " on a screen of " + screen.widthPixels + "x"
				+ screen.heightPixels, window.getWidth() <= screen.widthPixels && window.getHeight() <= screen.heightPixels);
		int[] b = bounds(ok);
		assertTrue("知道了 at " + b[1] + ".." + b[3] + " in a dialog " + window.getHeight() + " px tall",
				b[1] >= 0 && b[3] <= window.getHeight());
		// the text is longer than the dialog, and scrolls within it
		View scroll = (View) text.getParent();
		assertTrue(text.getHeight() > scroll.getHeight());
		assertTrue(scroll.canScrollVertically(1));
		png(home, duty, "home-disclaimer");

		Screens.touch(ok);
		assertFalse(duty.isShowing());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE)
				.getBoolean("is_duty_read", false));
		Screens.png(home, "home-disclaimer-closed");
	}

	/** A closed home screen no longer listens for the film-list upload broadcasts. */
	@Test
	public void closedHomeStopsListeningForUploads() {
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit()
				.putBoolean("NEED_SKIP_NEW", false).putBoolean("is_duty_read", true).commit();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, startLauncher()).setup();
		TvSteps.step(1000);
		home.pause().stop().destroy();
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("SUBMIT_VIDEOLIST"))) {
			assertNotEquals(HomeFragment.class, r.getClass().getEnclosingClass());
		}
	}

	/** The activity's window with the dialog's window over it, centred as the dialog's gravity places it, dimmed behind. */
	private static void png(HomeActivity home, Dialog dialog, String name) throws Exception {
		View root = home.getWindow().getDecorView();
		View top = dialog.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		canvas.drawColor(Color.argb((int) (255 * dialog.getWindow().getAttributes().dimAmount), 0, 0, 0));
		canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
		top.draw(canvas);
		Screens.png(bitmap, name);
	}
}
