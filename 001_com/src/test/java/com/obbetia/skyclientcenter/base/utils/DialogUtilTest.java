/*
 * Shows the confirm dialog with a listener that dismisses the dialog through the array it was
 * stored in, and checks that touching the enter button closes it.
 */
package com.obbetia.skyclientcenter.base.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.connect.TvSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The confirm dialog: a confirm listener closes it through the dialog it is handed back. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

	@Test
	public void confirmListenerClosesTheDialog() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final Dialog[] sure = new Dialog[1];
		// The lambda reads sure[0] only when the button is touched, which is after showSureDialog
		// has returned and the array holds the dialog.
		sure[0] = DialogUtil.showSureDialog(screen, v -> sure[0].dismiss(), "清空全部记录？");
		assertTrue(sure[0].isShowing());
		TvSteps.step(100);
		Screens.touch(sure[0].findViewById(R.id.enter));
		assertFalse(sure[0].isShowing());
	}
}
