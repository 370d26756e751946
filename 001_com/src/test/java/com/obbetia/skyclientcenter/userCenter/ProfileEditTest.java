package com.obbetia.skyclientcenter.userCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import com.obbetia.skyclientcenter.R;
import com.obbetia.stubs.web.WebStandIn;
import com.obbetia.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Edit the profile in UserCenter: avatar from the gallery (cropped, then uploaded), nickname,
 * slogan, sex, birthday and region; the stand-in then serves the new values to a fresh login.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

	private WebStandIn web;

	@Before
	public void startWeb() throws Exception {
		web = AccountSteps.startWeb();
	}

	@After
	public void stopWeb() {
		web.stop();
	}

	/** Opens the editor the row starts, types the value, saves, and hands its result back. */
	private static void edit(UserCenter center, int row, Class<? extends Activity> editor, String value) throws Exception {
		center.findViewById(row).performClick();
		Intent open = shadowOf(center).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(editor, open).setup().get();
		AccountSteps.type(screen.getWindow().getDecorView(), R.id.modify_edit, value);
		screen.findViewById(R.id.titlebar_right_textview).performClick();
		shadowOf(center).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static View popup() {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return window.getContentView();
	}

	/** Taps the wheel's row that shows the item, as a user turns the wheel to it. */
	private static void tap(WheelView wheel, int item) {
		wheel.getChildAt(wheel.getChildCount() / 2 + item - wheel.getCurrentItem()).performClick();
	}

	/** The text of the wheel's middle (current) row. */
	private static String shown(WheelView wheel) {
		View row = wheel.getChildAt(wheel.getChildCount() / 2);
		return row instanceof android.widget.TextView ? ((android.widget.TextView) row).getText().toString() : null;
	}

	private static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	private static String storedAvatar(Activity activity) {
		android.database.Cursor c = activity.getContentResolver().query(
				com.obbetia.skyclientcenter.base.provider.DataBaseHelper.User.contentUri, new String[] { "iconPath" },
				"present=?", new String[] { "1" }, null);
		try {
			return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	@Test
	public void editProfile() throws Exception {
		AccountSteps.registerAndLogin(web, "13700000001", "pass1234");
		final UserCenter center = Robolectric.buildActivity(UserCenter.class).setup().get();

		// avatar: gallery, then crop, then upload
		center.findViewById(R.id.photo_item).performClick();
		popup().findViewById(R.id.take_picture).performClick();
		Intent pick = shadowOf(center).getNextStartedActivity();
		shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(center).getNextStartedActivity();
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
		shadowOf(center).receiveResult(crop, Activity.RESULT_OK, cropped);
		// the upload's address is stored with the current user
		AccountSteps.waitFor(() -> storedAvatar(center).contains("/avatar/"));

		edit(center, R.id.nickname_item, ModifyNickname.class, "Neo");
		AccountSteps.waitFor(() -> "Neo".equals(text(center, R.id.nickname_text)));
		edit(center, R.id.slogan_item, ModifySlogan.class, "Red pill");
		AccountSteps.waitFor(() -> "Red pill".equals(text(center, R.id.slogan_text)));

		// sex: the second entry (female)
		center.findViewById(R.id.sex_item).performClick();
		Intent openSex = shadowOf(center).getNextStartedActivity();
		ModifySex sex = Robolectric.buildActivity(ModifySex.class, openSex).setup().get();
		sex.findViewById(R.id.sex_female).performClick();
		shadowOf(center).receiveResult(openSex, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
		AccountSteps.waitFor(() -> "女".equals(text(center, R.id.sex_text)));

		// birthday: 1990-05-20
		center.findViewById(R.id.birthday_item).performClick();
		View birthday = popup();
		((WheelView) birthday.findViewById(R.id.year)).setCurrentItem(1990 - 1890);
		((WheelView) birthday.findViewById(R.id.month)).setCurrentItem(4);
		((WheelView) birthday.findViewById(R.id.day)).setCurrentItem(19);
		birthday.findViewById(R.id.save).performClick();
		AccountSteps.waitFor(() -> text(center, R.id.birthday_text).contains("1990"));

		// region: the provinces and cities come from the stand-in
		center.findViewById(R.id.location_item).performClick();
		final View address = popup();
		final WheelView province = (WheelView) address.findViewById(R.id.provice);
		final WheelView city = (WheelView) address.findViewById(R.id.city);
		AccountSteps.waitFor(() -> province.getViewAdapter() != null && province.getViewAdapter().getItemsCount() == 3);
		// the first province's cities come first
		AccountSteps.waitFor(() -> shown(city) != null && !"查询中".equals(shown(city)));
		tap(province, 1);
		AccountSteps.waitFor(() -> "广州".equals(shown(city)));
		tap(city, 1);
		assertEquals("深圳", shown(city));
		address.findViewById(R.id.save).performClick();
		AccountSteps.waitFor(() -> "广东 深圳".equals(text(center, R.id.location_text)));

		// a fresh login reads everything back from the stand-in
		SkyUserDomain fresh = WebUser.getInstance().loginMobile("13700000001", SkyUserDomain.getInstance(center).password);
		assertEquals("Neo", fresh.nickname);
		assertEquals("Red pill", fresh.slogan);
		assertEquals(2, fresh.sex);
		assertTrue(fresh.birthday.contains("1990"));
		assertEquals("广东;深圳", fresh.address);
		assertTrue(fresh.avator.contains("/avatar/"));
	}
}
