package com.obbetia.skyclientcenter.application;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;

import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.application.view.AppBtn;
import com.obbetia.skyclientcenter.base.service.MainService;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.home.fragment.AppFragment;
import com.obbetia.skyclientcenter.monitor.TvLink;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * For the TV apps' tests: the home screen with its service, the TV stand-in connected, and the TV's
 * apps (AppFragment) opened from the Mine tab's 电视应用 entry.
 */
final class TvApps {
	final TvLink link;
	private ActivityController<HomeActivity> home;
	private ServiceController<MainService> service;
	AppFragment apps;

	TvApps() throws Exception {
		link = new TvLink("AndroidTVNew");
	}

	/** Opens the home screen, connects the TV when asked, and opens 电视应用 from the Mine tab. */
	View open(boolean connected) throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		TvSteps.setTopActivity(HomeActivity.class);
		service = Robolectric.buildService(MainService.class).create();
		if (connected) {
			link.connect();
		}
		ViewPager pager = (ViewPager) home.get().findViewById(R.id.vpPager);
		pager.setCurrentItem(2);
		View mine = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
		mine.findViewById(R.id.tv_app).performClick();
		home.get().getFragmentManager().executePendingTransactions();
		apps = (AppFragment) home.get().getFragmentManager().findFragmentById(R.id.fragmentContent);
		if (connected) {
			waitFor(() -> labels().contains("点击安装"));
		} else {
			TvSteps.step(600);
		}
		return apps.getView();
	}

	/** Opens 电视应用 unconnected and closes the app before the screen's delayed setup (500 ms on) has run. */
	void openAndClose() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		TvSteps.setTopActivity(HomeActivity.class);
		ViewPager pager = (ViewPager) home.get().findViewById(R.id.vpPager);
		pager.setCurrentItem(2);
		((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.tv_app).performClick();
		home.get().getFragmentManager().executePendingTransactions();
		apps = (AppFragment) home.get().getFragmentManager().findFragmentById(R.id.fragmentContent);
		home.pause().stop().destroy();
		home = null;
	}

	GridView grid() {
		return (GridView) apps.getView().findViewById(R.id.applist);
	}

	/** The label under each app of the grid, as shown. */
	List<String> labels() {
		List<String> out = new ArrayList<String>();
		GridView grid = grid();
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			out.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.name)).getText().toString());
		}
		return out;
	}

	/** The grid's cell of that label, as laid out. */
	View cell(String label) {
		GridView grid = grid();
		int position = labels().indexOf(label);
		TvSteps.step(50);
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	/** Pulls the list up from its end as a finger does, and lets go. */
	static void pullUp(ListView list) {
		PullToRefreshListView ptr = (PullToRefreshListView) list.getParent().getParent();
		// scrolled to its end first
		for (int k = 0; k < 50 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
			list.scrollListBy(list.getHeight());
			TvSteps.step(20);
		}
		dragUp(ptr);
	}

	/** Drags a finger up the view by 400 px from its foot, as a user pulls or scrolls, and lets go. */
	static void dragUp(View v) {
		float x = v.getWidth() / 2f, y = v.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 10; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x, y - k * 40, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	void stop() throws Exception {
		if (home != null) {
			home.pause().stop().destroy();
		}
		if (service != null) {
			TvSteps.destroy(service);
		}
		SKYDeviceController.sharedDevicesController().disconnect();
		link.stop();
	}

	/** The rows of a list of apps (the store's, the search's, the updates'), each as its adapter binds it. */
	static final class Rows {
		private final AbsListView list;

		Rows(View list) {
			this.list = (AbsListView) list;
		}

		int count() {
			return adapter().getCount();
		}

		private ListAdapter adapter() {
			ListAdapter a = list.getAdapter();
			return a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : a;
		}

		View row(int i) {
			return adapter().getView(i, null, list);
		}

		/** Each row's texts of these views, joined by a space. */
		List<String> texts(int... ids) {
			List<String> out = new ArrayList<String>();
			for (int i = 0; i < count(); i++) {
				StringBuilder b = new StringBuilder();
				for (int id : ids) {
					b.append(b.length() == 0 ? "" : " ").append(((TextView) row(i).findViewById(id)).getText());
				}
				out.add(b.toString());
			}
			return out;
		}

		/** The label of a row's install button. */
		String button(int i) {
			return ((AppBtn) row(i).findViewById(R.id.btn)).getText();
		}

		/** Touches a row's install button where the list draws it. */
		void tap(int i) {
			int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
			TvSteps.step(50);
			View shown = list.getChildAt(headers + i - list.getFirstVisiblePosition());
			Screens.touch(shown.findViewById(R.id.down_layout));
		}
	}
}
