package com.obbetia.skyclientcenter.userCenter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A user's page: profile, film lists, followings and fans from the stand-in; follow and unfollow
 * change the fans the stand-in counts.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalPageTest {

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

	private static String text(PersonalMainPageActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void showFollowAndUnfollow() throws Exception {
		SkyUserDomain me = AccountSteps.registerAndLogin(web, "13600000001", "pass1234");
		// the catalogue's user 1 has two film lists, follows one user and has one fan
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonalMainPageActivity.class)
				.putExtra("otherId", "1").putExtra("muserid", String.valueOf(me.user_id));
		final PersonalMainPageActivity page = Robolectric.buildActivity(PersonalMainPageActivity.class, open).setup().get();
		AccountSteps.waitFor(() -> "影迷小王".equals(text(page, R.id.user_name)));
		assertEquals("2", text(page, R.id.personal_moviescount));
		assertEquals("1", text(page, R.id.personal_attentioncount));
		assertEquals("1", text(page, R.id.personal_fanscount));

		// follow: one more fan
		page.findViewById(R.id.relation_img_view).performClick();
		AccountSteps.waitFor(() -> "2".equals(text(page, R.id.personal_fanscount)));

		// the fans tab
		page.findViewById(R.id.rela_fans).performClick();
		AccountSteps.waitFor(() -> page.getResources().getColor(R.color.personal_fragment_select)
				== ((TextView) page.findViewById(R.id.personal_fans)).getCurrentTextColor());

		// unfollow: back to one fan
		page.findViewById(R.id.relation_img_view).performClick();
		AccountSteps.waitFor(() -> "1".equals(text(page, R.id.personal_fanscount)));
	}

	@Test
	public void ownPageWithoutFilmLists() throws Exception {
		SkyUserDomain me = AccountSteps.registerAndLogin(web, "13600000002", "pass1234");
		// a new user has no film lists: the videos tab shows its empty background
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonalMainPageActivity.class)
				.putExtra("otherId", String.valueOf(me.user_id)).putExtra("muserid", String.valueOf(me.user_id));
		final PersonalMainPageActivity page = Robolectric.buildActivity(PersonalMainPageActivity.class, open).setup().get();
		AccountSteps.waitFor(() -> "用户0002".equals(text(page, R.id.user_name)));
		AccountSteps.waitFor(() -> page.findViewById(R.id.no_movies_bg).getVisibility() == View.VISIBLE);
		assertEquals("0", text(page, R.id.personal_moviescount));
	}
}
