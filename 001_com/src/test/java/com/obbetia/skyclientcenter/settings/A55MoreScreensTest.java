package com.obbetia.skyclientcenter.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.FeedbackActivity;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.settings.skyTv.A55TVSystemSetting;
import com.obbetia.skyclientcenter.settings.skyTv.bluetooth.BTBean;
import com.obbetia.skyclientcenter.settings.skyTv.bluetooth.BTSettingActivity;
import com.obbetia.skyclientcenter.settings.skyTv.view.ConfigureActivity;
import com.obbetia.skyclientcenter.settings.skyTv.view.ConfigureAdapter;
import com.obbetia.skyclientcenter.settings.skyTv.view.ContactActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the A55 TV's settings: the TV's Bluetooth (BTSettingActivity: switch it on, pair and
 * connect a device found nearby), its configuration list (ConfigureActivity) and the contact page
 * (ContactActivity), against the TV stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class A55MoreScreensTest {
	private TvLink link;

	@Before
	public void setUp() throws Exception {
		// The link is connected here, before the test body runs. JUnit runs tearDown even after a
		// failed test, so the link is stopped either way.
		link = new TvLink("skydgtv");
		link.connect();
	}

	@After
	public void tearDown() {
		link.stop();
	}

	@Test
	public void bluetoothConfigurationAndContact() throws Exception {
		A55TVSystemSetting setting = TvLink.openDeviceSettings(A55TVSystemSetting.class);

		// Bluetooth: off on the TV; switched on, the nearby speaker is paired, then connected
		final TextView btText = (TextView) setting.findViewById(R.id.btText);
		// The test waits until the row shows Bluetooth as off before switching it. The tap that
		// follows therefore starts from a known state.
		assertTrue(TvSteps.waitFor(() -> "关闭".equals(btText.getText().toString()), 8000));
		setting.findViewById(R.id.btLayout).performClick();
		BTSettingActivity bt = TvLink.startedActivity(BTSettingActivity.class);
		// The switch is reached through its first child and driven by a down/up touch pair from
		// tap, not by performClick.
		tap(((ViewGroup) bt.findViewById(R.id.swich)).getChildAt(0));
		assertTrue("Bluetooth on on the TV", TvSteps.waitFor(() -> link.tv.isBluetoothOn(), 5000));
		final ListView list = (ListView) bt.findViewById(R.id.list);
		// position returns -1 while the speaker is unlisted. The wait lasts until the speaker
		// shows up at a positive, header-counted position.
		assertTrue("the speaker found", TvSteps.waitFor(() -> position(list, "StandIn Speaker") > 0, 5000));
		list.performItemClick(null, position(list, "StandIn Speaker"), 0);
		assertTrue("speaker paired", TvSteps.waitFor(() -> "paired".equals(link.tv.getBluetoothState("StandIn Speaker")), 5000));
		assertTrue("shown paired", TvSteps.waitFor(() -> bean(list, "StandIn Speaker").getBondState() == 12, 5000));
		// The same speaker is clicked again once it is paired. The next assertion expects this
		// second click to connect it.
		list.performItemClick(null, position(list, "StandIn Speaker"), 0);
		assertTrue("speaker connected", TvSteps.waitFor(() -> "connected".equals(link.tv.getBluetoothState("StandIn Speaker")), 5000));
		// opened again, the search lists the connected speaker once
		bt.finish();
		setting.findViewById(R.id.btLayout).performClick();
		final ListView again = (ListView) TvLink.startedActivity(BTSettingActivity.class).findViewById(R.id.list);
		// rows stays at -1 until a title row reports the search finished. Waiting for >= 0
		// therefore waits for the search to end, and the next line checks that the speaker appears
		// exactly once.
		assertTrue("search ended", TvSteps.waitFor(() -> rows(again, "StandIn Speaker") >= 0, 5000));
		assertEquals(1, rows(again, "StandIn Speaker"));

		// The configuration list, decoded from the TV's about reply
		setting.findViewById(R.id.configure).performClick();
		ConfigureActivity configure = TvLink.startedActivity(ConfigureActivity.class);
		final ListView configs = (ListView) configure.findViewById(R.id.list);
		// The list is used only once it holds all five entries. Indices 1 and 3 below refer to
		// that full list.
		assertTrue("configuration listed", TvSteps.waitFor(() -> configs.getAdapter().getCount() == 5, 5000));
		assertEquals("StandIn-55A", ((ConfigureAdapter.Configure) configs.getAdapter().getItem(1)).getValue());
		assertEquals("开", ((ConfigureAdapter.Configure) configs.getAdapter().getItem(3)).getValue());

		// Contact: the group number copied, the feedback page opened
		setting.findViewById(R.id.contact).performClick();
		ContactActivity contact = TvLink.startedActivity(ContactActivity.class);
		contact.findViewById(R.id.layout_qq_group).performClick();
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("123456789", clip.getPrimaryClip().getItemAt(0).getText().toString());
		contact.findViewById(R.id.online_feedback).performClick();
		// Robolectric records the intent of the feedback click. getNextStartedActivity takes it
		// off the queue so its target and url extra can be checked.
		Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
		assertTrue(feedback.getStringExtra("url").contains("/chat/h5/index.html"));
	}

	/**
	 * The down and up events share downTime t, and the up event is stamped 50 ms later. The
	 * coordinates (1,1) fall inside the view's top-left corner.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * position already counts header rows. The outer HeaderViewListAdapter's getItem counts them
	 * too, so the index lines up with the right BTBean.
	 */
	private static BTBean bean(ListView list, String devName) {
		return (BTBean) list.getAdapter().getItem(position(list, devName));
	}

	/** How many rows show the named device once a search has ended, else -1. */
	private static int rows(ListView list, String devName) {
		// n counts the rows naming the device. ended stays -1 until a finished title row is seen,
		// and after that it is never reset.
		int n = 0, ended = -1;
		android.widget.ListAdapter inner = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int p = 0; p < inner.getCount(); p++) {
			BTBean b;
			try {
				b = (BTBean) inner.getItem(p);
			} catch (IndexOutOfBoundsException e) {
				continue; // the title row
			}
			n += devName.equals(b.getDevName()) ? 1 : 0;
			// Example: while the title row is DOTITLE but still loading, ended stays -1 and the
			// method returns -1. Once that row has loading off, the method returns n, for instance
			// 1 if the speaker is listed once.
			ended = b.getFlag() == BTBean.ItemFlag.DOTITLE && !b.isLoading() ? 0 : ended;
		}
		return ended < 0 ? -1 : n;
	}

	/** The list position (header counted) of the named device, or -1. */
	private static int position(ListView list, String devName) {
		// Inner positions exclude headers, so the header count is added. For example, with one
		// header and the speaker at inner index 2, the method returns 3.
		android.widget.ListAdapter inner = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int p = 0; p < inner.getCount(); p++) {
			Object item;
			try {
				item = inner.getItem(p);
			} catch (IndexOutOfBoundsException e) {
				continue; // the title row
			}
			if (item instanceof BTBean && devName.equals(((BTBean) item).getDevName())) {
				return p + list.getHeaderViewsCount();
			}
		}
		return -1;
	}
}
