package com.obbetia.skyclientcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.home.fragment.FirstFragment;
import com.obbetia.skyclientcenter.home.fragment.FoundFragment;
import com.obbetia.skyclientcenter.home.fragment.MyInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The program's start: WelcomeActivity sends a first start to the guide, a later one to the home
 * screen, whose pager holds the three tabs.
 */
@RunWith(RobolectricTestRunner.class)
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
}
