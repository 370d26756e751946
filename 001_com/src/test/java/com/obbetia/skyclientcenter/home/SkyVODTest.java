/*
 * Opens SkyVODActivity for category 1 and hands it a category reply directly through
 * onTVPHttpResponse, with no server involved. The reply has one subcategory, "类型", with one
 * filter. The test then opens the filter panel, taps done, and expects the screen to stay open on
 * pager page 0.
 */
package com.obbetia.skyclientcenter.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.torberel.tools.http.TVPUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A category's videos screen and its filter panel. */
@RunWith(RobolectricTestRunner.class)
public class SkyVODTest {

	/** A category with a single filter group: the panel's done applies its choice. */
	@Test
	public void doneAppliesASingleFilterGroup() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SkyVODActivity.class)
				.putExtra("CategoryId", 1).putExtra("CategoryName", "电影");
		SkyVODActivity vod = Robolectric.buildActivity(SkyVODActivity.class, intent).setup().get();
		// The reply is delivered as the SKYVOD_CATEGORY response; the third argument is null.
		vod.onTVPHttpResponse(TVPUrls.SKYVOD_CATEGORY, "{\"result\":1,\"data\":[{\"subcategoryName\":\"类型\","
				+ "\"subcategoryFilters\":[{\"filterName\":\"喜剧\",\"filterValue\":\"喜剧\"}]}]}", null);
		TvSteps.step(500);
		Screens.touch(vod.findViewById(R.id.layoutFilterBtn));
		Screens.touch(vod.findViewById(R.id.btnSortDone));
		// With a single filter group, done must apply the choice without finishing the screen.
		assertFalse(vod.isFinishing());
		assertEquals(0, ((ViewPager) vod.findViewById(R.id.vpPager)).getCurrentItem());
	}
}
