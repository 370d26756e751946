package com.obbetia.skyclientcenter.monitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iflytek.cloud.SpeechRecognizer;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.connect.TvSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * On the remote, the speech menu opens VoiceDialog; what is said (handed in to the speech SDK
 * stand-in) goes to the TV stand-in as voice text, without the closing punctuation mark.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTextTest {
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		link = new TvLink("AndroidTVNew");
		link.connect();
	}

	@After
	public void tearDown() {
		ShadowChoreographer.setPaused(false);
		link.stop();
	}

	@Test
	public void spokenTextReachesTheTv() throws Exception {
		MonitorUtil.openMonitor(RuntimeEnvironment.getApplication());
		SkyTvMonitor monitor = TvLink.startedActivity(SkyTvMonitor.class);
		// The dialog's light wave repeats forever, which Robolectric's frames would run without end.
		ShadowChoreographer.setPaused(true);
		monitor.findViewById(R.id.menu_speech).performClick();
		assertTrue("voice dialog shown", ShadowDialog.getLatestDialog().isShowing());

		assertTrue("heard", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SpeechRecognizer.getRecognizer().speak("打开 电影频道。");
			}
		}, 5000));
		assertTrue("TV got the text", TvSteps.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "打开电影频道".equals(link.tv.getLastVoiceText());
			}
		}, 5000));
		assertFalse("voice dialog closed", ShadowDialog.getLatestDialog().isShowing());
	}
}
