package com.obbetia.skyclientcenter.userCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.stubs.web.WebStandIn;
import com.obbetia.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Edit the profile in UserCenter, opened from the Mine tab through the user's page: avatar from
 * the gallery (cropped, then uploaded) and nickname, which the Mine tab shows at once, then slogan,
 * sex, birthday and region; the stand-in then serves the new values to a fresh login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileEditTest {

	private WebStandIn web;

	@Before
	public void startWeb() throws Exception {
		web = AccountSteps.startWeb();
	}

	@After
	public void stopWeb() {
		SkyUserDomain.clear();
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

	/** The colour at the middle of the image the view shows, or 0 when it shows none drawn from a bitmap. */
	private static int middle(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@Test
	public void aProvinceSavedWithoutACityIsShownOnReopening() throws Exception {
		AccountSteps.registerAndLogin(web, "13700000002", "pass1234");
		org.robolectric.shadows.ShadowLog.clear();
		final UserCenter center = Robolectric.buildActivity(UserCenter.class).setup().get();
		AccountSteps.waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("hq").stream()
				.anyMatch(log -> log.msg.startsWith("iconpath=")));
		center.findViewById(R.id.location_item).performClick();
		final View address = popup();
		final WheelView province = (WheelView) address.findViewById(R.id.provice);
		final WheelView city = (WheelView) address.findViewById(R.id.city);
		AccountSteps.waitFor(() -> shown(city) != null && !"查询中".equals(shown(city)));
		// saved before the second province's cities arrive: the province alone
		tap(province, 1);
		address.findViewById(R.id.save).performClick();
		AccountSteps.waitFor(() -> "广东".equals(text(center, R.id.location_text)));
		// reopened, the screen shows the stored address before the server's reload
		assertEquals("广东", text(Robolectric.buildActivity(UserCenter.class).create().get(), R.id.location_text));
	}

	@Test
	public void editProfile() throws Exception {
		// the Mine tab; its icon opens the user's page, whose edit button opens UserCenter
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		pager.setCurrentItem(2);
		final View mine = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
		AccountSteps.registerAndLogin(web, "13700000001", "pass1234");
		AccountSteps.waitFor(() -> "用户0001".equals(text(home, R.id.user_name)));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// (drawing the tab lets the pager finish its scroll to it)
		Screens.png(home, "profile-edit-mine-before");
		Screens.touch(mine.findViewById(R.id.user_login));
		Intent openPage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final PersonalMainPageActivity page = Robolectric.buildActivity(PersonalMainPageActivity.class, openPage).setup().get();
		Screens.png(page, "profile-edit-page");
		Screens.touch(page.findViewById(R.id.imgEdit));
		Intent openCenter = shadowOf(page).getNextStartedActivity();
		final UserCenter center = Robolectric.buildActivity(UserCenter.class, openCenter).setup().get();
		// the screen first reloads the user from the server (UpdateUserTask) and writes the row;
		// a user picks a picture after that, so its upload is not overwritten by the reload
		AccountSteps.waitFor(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("hq").stream()
				.anyMatch(log -> log.msg.startsWith("iconpath=")));

		// avatar: gallery, then crop, then upload
		center.findViewById(R.id.photo_item).performClick();
		popup().findViewById(R.id.take_picture).performClick();
		Intent pick = shadowOf(center).getNextStartedActivity();
		shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(center).getNextStartedActivity();
		Bitmap red = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		shadowOf(center).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", red));
		// the upload's address is stored with the current user, whom the Mine tab shares, and the
		// Mine tab shows the uploaded picture at once
		AccountSteps.waitFor(() -> storedAvatar(center).contains("/avatar/"));
		final ImageView icon = (ImageView) mine.findViewById(R.id.user_icon);
		AccountSteps.waitFor(() -> middle(icon) == Color.RED);
		assertEquals(storedAvatar(center), SkyUserDomain.getInstance(center).avator);

		edit(center, R.id.nickname_item, ModifyNickname.class, "Neo");
		AccountSteps.waitFor(() -> "Neo".equals(text(center, R.id.nickname_text)));
		// the Mine tab shows the new name at once
		AccountSteps.waitFor(() -> "Neo".equals(text(home, R.id.user_name)));
		Screens.png(home, "profile-edit-mine");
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
