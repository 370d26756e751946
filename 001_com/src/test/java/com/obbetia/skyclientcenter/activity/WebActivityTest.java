package com.obbetia.skyclientcenter.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.web.WebSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The older browser: opened with an address, handed a new one, left and come back to; its start page. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Test
	public void newAddressIsLoaded() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<WebActivity> browser = Robolectric.buildActivity(WebActivity.class,
				new Intent(app, WebActivity.class).putExtra("url", "http://qq.example/v/2001.html")).setup();
		browser.newIntent(new Intent(app, WebActivity.class).putExtra("url", "http://qq.example/v/2002.html"));
		assertEquals("http://qq.example/v/2002.html", shadowOf(WebSteps.webView(browser.get())).getLastLoadedUrl());
	}

	/** The page the user went on to stays when the browser comes back from another screen. */
	@Test
	public void pageBrowsedToStaysOnReturn() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<WebActivity> browser = Robolectric.buildActivity(WebActivity.class,
				new Intent(app, WebActivity.class).putExtra("url", "http://qq.example/v/2001.html")).setup();
		WebSteps.pageLoads(WebSteps.webView(browser.get()));
		WebSteps.go(browser.get(), "http://qq.example/v/2002.html");
		browser.pause().stop().restart().start().resume();
		assertEquals("http://qq.example/v/2002.html", shadowOf(WebSteps.webView(browser.get())).getLastLoadedUrl());
	}

	/** The kept site list holds a voole site with no name: the start page lists both sites. */
	@Test
	public void namelessVooleSiteIsListed() {
		RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE).edit().putString("WEBSITE_DATA",
				"{\"result\":[{\"name\":\"优酷\",\"url\":\"http://youku.example/\"},{\"url\":\"http://voole.example/\",\"extend\":\"voole\"}]}").commit();
		WebActivity browser = Robolectric.buildActivity(WebActivity.class).setup().get();
		assertEquals(2, ((GridView) browser.findViewById(R.id.recommand_grid)).getAdapter().getCount());
		// the newer browser lists the same kept sites
		Activity web = Robolectric.buildActivity(com.obbetia.skyclientcenter.web.WebActivity.class).setup().get();
		assertEquals(2, ((GridView) web.findViewById(R.id.recommand_grid)).getAdapter().getCount());
	}
}
