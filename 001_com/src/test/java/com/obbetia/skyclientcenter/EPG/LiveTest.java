package com.obbetia.skyclientcenter.EPG;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.stubs.web.WebStandIn;
import com.obbetia.webSDK.webservice.resource.EpgChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Live TV (opened by its class name, as a promotion page's jsOpenNativeView does): the channels by
 * group, by genre, the hot programme.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		web = AccountSteps.startWeb();
	}

	@After
	public void tearDown() {
		SkyUserDomain.clear();
		if (web != null) {
			web.stop();
		}
	}

	/** Live TV after logging in: the aggregation API answers only a session, which logging in gives. */
	LiveActivity open() throws Exception {
		AccountSteps.registerAndLogin(web, "13600001601", "pass1234");
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), LiveActivity.class.getName());
		return Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
	}


	@Test
	public void allChannelsByGroup() throws Exception {
		LiveActivity live = open();
		final ListView list = (ListView) live.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			names.append(((EpgChannel) list.getAdapter().getItem(i)).ch_name).append('|');
		}
		assertEquals("null|CCTV-1 综合|CCTV-5 体育|null|湖南卫视|浙江卫视|null|北京新闻|", names.toString());
	}
}
