/*
 * Exercises RecommendFragment inside a bare FragmentActivity. One test seeds the "SP" preferences
 * with a cached list of two videos, then detaches and reattaches the fragment, as a pager does for
 * a page it keeps. The other removes the fragment and checks that its handler holds no pending
 * getDataRunnable. Each commit is followed by executePendingTransactions, so the fragment's
 * lifecycle step has run before the next line reads its state.
 */
package com.obbetia.skyclientcenter.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.etsy.android.grid.StaggeredGridView;
import com.obbetia.skyclientcenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recommend grid, its view rebuilt as a pager does for a page it keeps. */
@RunWith(RobolectricTestRunner.class)
public class RecommendGridTest {

	@Test
	public void cachedVideosShowOnceAfterTheViewIsRebuilt() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The JSON has result 1 and two items, which is why the grid must count 2.
		host.getSharedPreferences("SP", 0).edit().putString("DATA_RECOMMEMD_STAGGER_LIST",
				"{\"result\":1,\"data\":[{\"videoName\":\"a\"},{\"videoName\":\"b\"}]}").commit();
		RecommendFragment page = new RecommendFragment();
		FragmentManager fm = host.getSupportFragmentManager();
		fm.beginTransaction().add(android.R.id.content, page).commit();
		fm.executePendingTransactions();
		// Detaching destroys the fragment's view; attaching builds a new one on the same fragment
		// instance.
		fm.beginTransaction().detach(page).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(page).commit();
		fm.executePendingTransactions();
		StaggeredGridView grid = (StaggeredGridView) page.getView().findViewById(R.id.gridview);
		// A count of 2, not 4, shows the cached items reach the adapter once across both view
		// creations.
		assertEquals(2, grid.getAdapter().getCount());
	}

	/** Left while its requests fail (no server here), the page stops asking again. */
	@Test
	public void leftPageStopsPolling() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		RecommendFragment page = new RecommendFragment();
		FragmentManager fm = host.getSupportFragmentManager();
		fm.beginTransaction().add(android.R.id.content, page).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().remove(page).commit();
		fm.executePendingTransactions();
		// Reads the fragment's handler and runnable directly. If a pending poll were still queued
		// after the remove, this would report it.
		assertFalse(page.myHandler.hasCallbacks(page.getDataRunnable));
	}
}
