package com.obbetia.skyclientcenter.application;

import static com.obbetia.skyclientcenter.userCenter.AccountSteps.latestToast;
import static com.obbetia.skyclientcenter.userCenter.AccountSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.videolist.VideoListDetailTest;
import com.obbetia.stubs.tv.TvStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * The TV's apps (AppFragment, from the Mine tab's 电视应用), each shown by what the TV reports: an
 * installed app started, one uninstalled (a system app refused), a downloaded one installed, one
 * updated, and a pull to refresh; unconnected, the screen asks for a TV.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TvAppsTest {
	private TvApps apps;
	private TvStandIn tv;

	@Before
	public void setUp() throws Exception {
		apps = new TvApps();
		tv = apps.link.tv;
	}

	@After
	public void tearDown() throws Exception {
		apps.stop();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void longPress(String label) {
		View cell = apps.cell(label);
		int position = apps.labels().indexOf(label);
		apps.grid().getOnItemLongClickListener().onItemLongClick(apps.grid(), cell, position, position);
		popup().getContentView().findViewById(R.id.ivClose).performClick();
	}

	/** Each cell of the grid shows its app's name and no download state. */
	private void assertNoDownloadShown() {
		GridView grid = apps.grid();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			assertTrue(cell.findViewById(R.id.name).isShown());
			assertFalse(cell.findViewById(R.id.tvLoading).isShown());
			assertFalse(cell.findViewById(R.id.pbProgress).isShown());
		}
	}

	/** The grid's cell that shows this download state over its progress, or null. */
	private View cellShowing(String state) {
		GridView grid = apps.grid();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			TextView loading = (TextView) cell.findViewById(R.id.tvLoading);
			ProgressBar progress = (ProgressBar) cell.findViewById(R.id.pbProgress);
			if (loading.isShown() && state.equals(loading.getText().toString()) && progress.isShown()
					&& progress.getProgress() > 0 && !cell.findViewById(R.id.name).isShown()) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * The grid's cell showing this download state sits in the grid's last row, its word on one line
	 * over its bar, both drawn whole inside the grid on screen, and it is as tall as an installed
	 * app's cell (the first). The looper isn't stepped, so the download stays where it is.
	 */
	private void assertWholeInTheLastRow(String state) {
		View cell = cellShowing(state);
		GridView grid = apps.grid();
		assertEquals((grid.getCount() - 1) / grid.getNumColumns(), grid.getPositionForView(cell) / grid.getNumColumns());
		TextView word = (TextView) cell.findViewById(R.id.tvLoading);
		// one line, none of it cut off
		assertEquals(1, word.getLineCount());
		assertEquals(0, word.getLayout().getEllipsisCount(0));
		for (View v : new View[] { word, cell.findViewById(R.id.pbProgress) }) {
			Rect shown = new Rect();
			boolean drawn = v.getGlobalVisibleRect(shown);
			assertTrue(state + " drawn " + shown + " of " + v.getWidth() + "x" + v.getHeight(),
					drawn && shown.width() == v.getWidth() && shown.height() == v.getHeight());
		}
		assertTrue(grid.getChildAt(0).findViewById(R.id.name).isShown());
		assertEquals(grid.getChildAt(0).getHeight(), cell.getHeight());
	}

	@Test
	public void listsTheTvsAppsAndStartsOne() throws Exception {
		apps.open(true);
		// installed apps by name, the downloaded one to be installed
		assertEquals(Arrays.asList("电视直播", "音乐盒", "象棋", "设置", "点击安装"), apps.labels());
		// never opened: its new tag drawn at the icon's corner
		View tag = apps.cell("电视直播").findViewById(R.id.ivNewTag);
		assertTrue(tag.isShown() && tag.getWidth() > 0 && tag.getHeight() > 0);
		assertEquals(0xFF2196F3, VideoListDetailTest.drawnAtMiddle(tag));
		Screens.png(apps.apps.getActivity(), "TvApps-grid");
		assertNoDownloadShown();

		apps.grid().performItemClick(apps.cell("电视直播"), 0, 0);
		waitFor(() -> "com.example.livetv".equals(tv.getForegroundApp()));
		// used now, as the TV answered: no longer new
		waitFor(() -> apps.cell("电视直播").findViewById(R.id.ivNewTag).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void uninstallsAnAppButNoSystemApp() throws Exception {
		apps.open(true);
		longPress("设置");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_not_support_uninstall_for_sys), latestToast());

		longPress("象棋");
		assertEquals("确认要删除应用 “象棋” 吗?", ((TextView) popup().getContentView().findViewById(R.id.tvTitle)).getText().toString());
		popup().getContentView().findViewById(R.id.vOk).performClick();
		waitFor(() -> !apps.labels().contains("象棋"));
		assertFalse(tv.getInstalledPackages().contains("com.example.chess"));
		assertEquals("象棋成功卸载", latestToast());
	}

	@Test
	public void installsADownloadedApp() throws Exception {
		apps.open(true);
		apps.grid().performItemClick(apps.cell("点击安装"), 4, 4);
		waitFor(() -> apps.labels().contains("天气"));
		assertEquals(9, tv.getInstalledVersion("com.example.weather"));
		assertFalse(apps.labels().contains("点击安装"));
		assertEquals("天气安装成功", latestToast());
	}

	@Test
	public void updatesAnApp() throws Exception {
		View screen = apps.open(true);
		final TextView count = (TextView) screen.findViewById(R.id.update_number);
		waitFor(() -> "2".equals(count.getText().toString()));
		screen.findViewById(R.id.updateapp_layout).performClick();
		final AppUpdateActivity update = TvLink.startedActivity(AppUpdateActivity.class);
		final TvApps.Rows rows = new TvApps.Rows(update.findViewById(R.id.listview));
		assertEquals(Arrays.asList("电视直播 1.2 8.2MB", "音乐盒 0.7 5.1MB"), rows.texts(R.id.name, R.id.update_version, R.id.update_filesize));
		waitFor(() -> "更新".equals(rows.button(0)));
		Screens.png(update, "AppUpdate");

		rows.tap(0);
		waitFor(() -> tv.getInstalledVersion("com.example.livetv") == 12);
		// the store is asked again: one update left
		waitFor(() -> "1".equals(count.getText().toString()));
		waitFor(() -> Arrays.asList("音乐盒").equals(rows.texts(R.id.name)));

		TextView all = (TextView) update.findViewById(R.id.titlebar_right_textview);
		assertEquals("全部更新", all.getText().toString());
		Screens.touch(all);
		// the grid's cell of the app being updated shows its state and progress
		waitFor(() -> cellShowing("更新中") != null);
		// (scrolled down to the grid's last row)
		TvApps.dragUp(apps.apps.getView().findViewById(R.id.content));
		Screens.png(apps.apps.getActivity(), "TvApps-updating");
		assertWholeInTheLastRow("更新中");
		waitFor(() -> tv.getInstalledVersion("com.example.music") == 7);
		waitFor(() -> apps.labels().contains("音乐盒"));
		TvSteps.step(100);
		assertNoDownloadShown();
		Screens.png(apps.apps.getActivity(), "TvApps-updated");
	}

	@Test
	public void showsADownloadFromTheStoreWholeInTheGridsLastRow() throws Exception {
		View screen = apps.open(true);
		// scrolled down to the grid's last row and 更多应用
		TvApps.dragUp(screen.findViewById(R.id.content));
		Screens.touch(screen.findViewById(R.id.moreAppLayout));
		APPListActivity store = TvLink.startedActivity(APPListActivity.class);
		final TvApps.Rows tools = new TvApps.Rows(AppStoreTest.showTab(store, 2));
		waitFor(() -> tools.texts(R.id.name).contains("文件管理") && "下载".equals(tools.button(tools.texts(R.id.name).indexOf("文件管理"))));
		tools.tap(tools.texts(R.id.name).indexOf("文件管理"));
		// back to the TV apps at once
		Screens.touch(store.findViewById(R.id.back));
		waitFor(() -> cellShowing("正在下载...") != null);
		Screens.png(apps.apps.getActivity(), "TvApps-downloading");
		assertWholeInTheLastRow("正在下载...");
		waitFor(() -> apps.labels().contains("文件管理"));
	}

	@Test
	public void pullToRefreshShowsWhatTheTvHolds() throws Exception {
		apps.open(true);
		// installed on the TV itself
		tv.addStoreApp("503", 3);
		apps.apps.refreshIfAtTop();
		waitFor(() -> apps.labels().contains("赛车"));
	}

	@Test
	public void closedAtOnceWithoutACrash() throws Exception {
		apps.openAndClose();
		TvSteps.step(1000);
		assertNull(apps.apps.getView());
		assertFalse(apps.apps.isAdded());
	}

	@Test
	public void unconnectedAsksForATv() throws Exception {
		View screen = apps.open(false);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.unDeviceLayout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.installedLayout).getVisibility());
		screen.findViewById(R.id.unDeviceBtn).performClick();
		assertEquals(ConnectActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
