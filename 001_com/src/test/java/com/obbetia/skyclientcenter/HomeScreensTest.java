/*
 * Robolectric tests of the about and help pages: each drives its activity through setup, then
 * checks title-bar colours, the debug flag that logo taps leave in shared preferences, or the
 * address the web view loaded. The contrast checks use AppSettingsTest's helpers, and the about
 * page is saved as a PNG through Screens.
 */
package com.obbetia.skyclientcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.activity.AboutUsActivity;
import com.obbetia.skyclientcenter.activity.QAWebActivity;
import com.obbetia.skyclientcenter.home.AppSettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's own pages reached from Mine and Settings: the about page and the help (QA) page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreensTest {

	/**
	 * A screen of the app's theme keeps the dark title bar on which its white title reads (the
	 * settings' light one is theirs alone: AppSettingsTest).
	 */
	@Test
	public void aboutPageWhiteTitleReadsOnTheDarkTitleBar() throws Exception {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		// The PNG under target/screens/about.png is written before any assertion, so the picture
		// exists even when a colour check fails.
		Screens.png(about, "about");
		TextView title = (TextView) about.getTBMiddleText();
		// The cast assumes the bar's background is a plain ColorDrawable; any other drawable would
		// end the test with a ClassCastException.
		int bar = ((ColorDrawable) about.getTitleBar().getBackground()).getColor();
		// colors_base.xml's base_titlebar_bg and base_titlebar_text
		assertEquals(0xFF2B2F36, bar);
		assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
		// The title text must reach a ratio of 4.5, while the drawn left item only needs 3.
		assertTrue(AppSettingsTest.contrast(title.getCurrentTextColor(), bar) >= 4.5);
		assertTrue(AppSettingsTest.drawnContrast(AppSettingsTest.drawn(about), about.getTBLeftItem(), bar) >= 3);
	}

	@Test
	public void aboutPageTenTapsOnTheLogoToggleDebugMode() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals(about.getString(R.string.about_us), ((TextView) about.getTBMiddleText()).getText().toString());
		// Ten clicks must turn the flag on and a second ten must turn it off, so the logo toggles
		// debug mode rather than only setting it.
		for (int i = 0; i < 10; i++) {
			about.findViewById(R.id.imgLogo).performClick();
		}
		// The read defaults to false, so a key that was never written counts as debug mode off.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE)
				.getBoolean("IS_DEBUG_MODE", false));
		for (int i = 0; i < 10; i++) {
			about.findViewById(R.id.imgLogo).performClick();
		}
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE)
				.getBoolean("IS_DEBUG_MODE", false));
	}

	@Test
	public void helpPageShowsItsTitleAndLoadsItsAddress() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QAWebActivity.class)
				.putExtra("url", "http://help.example/wxshow/web/question.html")
				.putExtra("title", "常见问题");
		// setup takes the activity through create, start and resume, so the page has already asked
		// its web view to load before the checks run.
		QAWebActivity page = Robolectric.buildActivity(QAWebActivity.class, intent).setup().get();
		assertEquals("常见问题", ((TextView) page.findViewById(R.id.web_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The shadow records the URL of the last load, so the "url" extra must reach the web view
		// unchanged.
		assertEquals("http://help.example/wxshow/web/question.html", shadowOf(web).getLastLoadedUrl());
	}
}
