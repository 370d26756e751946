package com.obbetia.skyclientcenter.home;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alexjing.selectabletaggroup.SelectableTagGroup;
import com.obbetia.config.HostConfig;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.ResponseActivity;
import com.obbetia.skyclientcenter.userCenter.AccountSteps;
import com.obbetia.skyclientcenter.web.WebActivity;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/** Feedback on a web page: the browser's share panel opens the form, which offers the server's tags and sends. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	private WebStandIn web;

	@Before
	public void setUp() throws Exception {
		// Kept in a field so tearDown can stop it and the test can read web.feedbacks()
		// afterwards.
		web = AccountSteps.startWeb();
	}

	@After
	public void tearDown() {
		// The null check covers a setUp that failed before the field was assigned.
		if (web != null) {
			web.stop();
		}
	}

	@Test
	public void tagsFromTheServerAndFeedbackSent() throws Exception {
		// The same string is later compared with the form's url field, so the form must show
		// exactly the URL the browser was started with.
		String page = HostConfig.url("http://www.filmapp.example/app/about/upload.html");
		WebActivity browser = Robolectric.buildActivity(WebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", page)).setup().get();
		browser.findViewById(R.id.more_web).performClick();
		browser.findViewById(R.id.more_feedback).performClick();
		Intent form = shadowOf(browser).getNextStartedActivity();
		assertEquals(ResponseActivity.class.getName(), form.getComponent().getClassName());

		// Robolectric only records the started intent; building the activity from that intent
		// hands the form the browser's extras, including the page URL.
		final ResponseActivity response = Robolectric.buildActivity(ResponseActivity.class, form).setup().get();
		assertEquals(page, ((TextView) response.findViewById(R.id.url)).getText().toString());
		final SelectableTagGroup tags = (SelectableTagGroup) response.findViewById(R.id.selectable_tags);
		// The tags arrive asynchronously, so the test polls until four tag views exist; index 2 is
		// the third tag, which the sent record names as 遥控不灵.
		waitFor(() -> tags.getChildCount() == 4);
		tags.getChildAt(2).performClick();
		((EditText) response.findViewById(R.id.connect_info)).setText("13800000000");
		((EditText) response.findViewById(R.id.edit)).setText("页面打不开");
		response.findViewById(R.id.titlebar_right).performClick();
		// The form finishing after titlebar_right is the signal that the send has completed.
		waitFor(() -> response.isFinishing());

		Map<String, Object> sent = web.feedbacks().get(0);
		assertEquals("13800000000", sent.get("tel"));
		assertEquals(Collections.singletonList("遥控不灵"), sent.get("tags"));
		// the device's details come first, then the user's text
		assertTrue(((String) sent.get("content")).matches("\\[\\{\"a\":\"mac\".*\\}\\]页面打不开"));
	}
}
