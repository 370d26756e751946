package com.obbetia.skyclientcenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.stubs.tv.TvStandIn;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The program's start under Robolectric, its host here (README: "Start"): with the stand-ins running on
 * loopback, it launches the launcher activity twice (a first run, then the next one), lets the main looper
 * run, follows each activity that is started, and for each screen reached prints its class and visible
 * texts and saves a PNG of it under target/screens/. Not a test of its own: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	private static final int MAX_SCREENS = 8;
	private static final int SECONDS_A_SCREEN = 6;
	private int shot;

	@Test
	public void start() throws Exception {
		TvStandIn tv = new TvStandIn();
		tv.start();
		WebStandIn web = WebStandIn.start(WebStandIn.PORT);
		try {
			launch("first run");
			launch("next run");
		} finally {
			web.stop();
			tv.stop();
		}
	}

	private void launch(String run) throws Exception {
		System.out.println("=== " + run + ": launcher WelcomeActivity");
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
		for (int i = 0; i < MAX_SCREENS && intent != null; i++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			Activity activity = controller.get();
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = activity.getComponentName();
			shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
			// The main looper runs while the stand-ins answer on their own threads.
			for (long end = System.currentTimeMillis() + SECONDS_A_SCREEN * 1000; System.currentTimeMillis() < end; ) {
				// (stepping, so that a task which posts itself again at once can't hold the clock)
				TvSteps.step(100);
				Thread.sleep(50);
			}
			show(activity);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The screen was seen: it goes, so that its animations stop running on the paused looper.
			controller.pause().stop().destroy();
		}
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		System.out.println("--- screen " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		System.out.println("    texts: " + texts);
		File png = Screens.png(activity, String.format("%02d-%s", ++shot, activity.getClass().getSimpleName()));
		System.out.println("    png: " + png.getAbsolutePath());
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
