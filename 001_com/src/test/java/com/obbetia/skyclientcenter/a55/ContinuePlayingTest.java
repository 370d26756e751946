package com.obbetia.skyclientcenter.a55;

import static com.obbetia.skyclientcenter.connect.TvSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.service.MainService;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.history.HistoryData;
import com.obbetia.stubs.tv.TvStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The continue-playing offer once a TV is connected: the first time the last film goes straight
 * to the TV; later a dialog asks, and its "continue" pushes the film.
 */
@RunWith(RobolectricTestRunner.class)
public class ContinuePlayingTest {
	private TvStandIn tv;
	private ServiceController<MainService> service;

	@After
	public void stop() throws Exception {
		// The TV is stopped in the finally block even if destroying the service or disconnecting
		// fails.
		try {
			if (service != null) {
				TvSteps.destroy(service);
			}
			TvSteps.disconnect();
		} finally {
			if (tv != null) {
				tv.stop();
			}
		}
	}

	@Test
	public void continuePlayingPushesTheLastFilm() throws Exception {
		tv = TvSteps.startTv();
		Robolectric.buildActivity(Activity.class).setup();
		TvSteps.setTopActivity(Activity.class);
		// MainService is created only after the TV runs and a screen is on top, so it can find and
		// connect the TV.
		service = Robolectric.buildService(MainService.class).create();
		final SKYDeviceController controller = SKYDeviceController.sharedDevicesController();
		assertTrue(waitFor(() -> controller.isDeviceConnected(), 20000));

		// after the first connect the last film goes straight to the TV
		OAUtils.showContinuePlayDialog(RuntimeEnvironment.getApplication(), film("Demo film"));
		assertTrue(waitFor(() -> "Demo film".equals(tv.getMediaName()), 3000));

		// later the dialog asks first, and its "continue" pushes
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		OAUtils.showContinuePlayDialog(screen, film("Second film"));
		// The dialog is an activity started from the screen passed in, so that screen's shadow
		// records it.
		Intent dialogIntent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShowPlayDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
		assertTrue(dialogIntent.getStringExtra("msg").contains("Second film"));
		ShowPlayDialogActivity dialog = Robolectric.buildActivity(ShowPlayDialogActivity.class, dialogIntent).setup().get();
		((Button) dialog.findViewById(R.id.enter)).performClick();
		assertTrue(dialog.isFinishing());
		assertTrue(waitFor(() -> "Second film".equals(tv.getMediaName()), 3000));
	}

	private static HistoryData film(String title) {
		// Each film gets its own address on the local test port, built from its title's hash; the
		// progress is 600000.
		HistoryData last = new HistoryData();
		last.setTitle(title);
		last.setUrl("http://127.0.0.1:18080/film/" + title.hashCode());
		last.setProgress(600000);
		return last;
	}
}
