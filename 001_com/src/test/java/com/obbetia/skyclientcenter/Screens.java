package com.obbetia.skyclientcenter;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obbetia.skyclientcenter.connect.TvSteps;

import java.io.File;
import java.io.FileOutputStream;

/** What a user sees and taps: a screen saved as a PNG, and a touch where a view is drawn. */
public class Screens {

	/** The least width and height, in dp, of a view that a finger taps. */
	private static final int FINGER_DP = 24;

	/**
	 * Touches the middle of the view where it is drawn: the touch goes to its window's root, which
	 * hands it to what is drawn there, as a finger's does. The view must show at a size a finger can tap.
	 */
	public static void touch(View view) {
		float density = view.getResources().getDisplayMetrics().density;
		assertTrue(view + " is not shown", view.isShown());
		assertTrue(view + " is drawn " + view.getWidth() + "x" + view.getHeight() + " px",
				view.getWidth() >= FINGER_DP * density && view.getHeight() >= FINGER_DP * density);
		View root = view.getRootView();
		float[] xy = middle(view);
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
		// (a view in a scrolling list posts its click)
		TvSteps.step(100);
	}

	/** The middle of the view where it is drawn, in its window's root. */
	public static float[] middle(View view) {
		int[] at = new int[2];
		int[] rootAt = new int[2];
		view.getLocationInWindow(at);
		view.getRootView().getLocationInWindow(rootAt);
		return new float[] { at[0] - rootAt[0] + view.getWidth() / 2f, at[1] - rootAt[1] + view.getHeight() / 2f };
	}

	/** Draws the activity's window as the screen shows it and saves it as target/screens/{name}.png. */
	public static File png(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0) {
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
		}
		return png(root, name);
	}

	/** Draws the view (a dialog's window, say) and saves it as target/screens/{name}.png. */
	public static File png(View view, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return png(bitmap, name);
	}

	/** Saves what was drawn as target/screens/{name}.png. */
	public static File png(Bitmap bitmap, String name) throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return png;
	}
}
