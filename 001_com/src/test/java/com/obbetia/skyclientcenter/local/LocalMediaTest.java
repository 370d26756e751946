package com.obbetia.skyclientcenter.local;

import static com.obbetia.skyclientcenter.connect.TvSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.skyclientcenter.EPG.LiveTest;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.Screens;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.service.MainService;
import com.obbetia.skyclientcenter.connect.TvSteps;
import com.obbetia.skyclientcenter.home.AppSettingsTest;
import com.obbetia.skyclientcenter.home.HomeActivity;
import com.obbetia.skyclientcenter.local.fragment.LocalAlbumFragment;
import com.obbetia.skyclientcenter.local.fragment.LocalAudioFragment;
import com.obbetia.skyclientcenter.local.fragment.LocalMovieFragment;
import com.obbetia.skyclientcenter.local.fragment.LocalResourceFragment;
import com.obbetia.skyclientcenter.monitor.MonitorUtil;
import com.obbetia.skyclientcenter.monitor.SkyTvMonitor;
import com.obbetia.skyclientcenter.monitor.TvLink;
import com.obbetia.skyclientcenter.video.player.SkyPlayer;
import com.obbetia.stubs.tv.TvStandIn;
import com.obbetia.stubs.web.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;

/**
 * 本地资源, from the Mine tab: the phone's pictures by album, its music and its videos, each pushed
 * to the TV, which fetches the file from the phone's own server and plays it; a video played on
 * the phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalMediaTest {
	private TvLink link;
	private ServiceController<MainService> service;
	private HomeActivity home;
	private View resources;

	@Before
	public void setUp() throws Exception {
		link = new TvLink("AndroidTVNew");
		LiveTest.decodeFileOnTheMainThread();
		PhoneMediaStore.install();
		// the phone's Wi-Fi address, where the TV reaches its server
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName(TvStandIn.HOST));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@After
	public void tearDown() throws Exception {
		if (service != null) {
			TvSteps.destroy(service);
		}
		link.stop();
	}

	/** A file of the router stand-in's share, put on the phone as a file of its own. */
	private static File phoneFile(String sharePath) throws Exception {
		File file = File.createTempFile("media", sharePath.substring(sharePath.lastIndexOf('.')));
		file.deleteOnExit();
		try (InputStream in = WebStandIn.class.getResourceAsStream("share/" + sharePath)) {
			Files.write(file.toPath(), in.readAllBytes());
		}
		return file;
	}

	private static ContentValues values(Object... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
		}
		return values;
	}

	private static void store(Uri table, Object... columnsAndValues) {
		RuntimeEnvironment.getApplication().getContentResolver().insert(table, values(columnsAndValues));
	}

	private Fragment shown() {
		home.getFragmentManager().executePendingTransactions();
		return home.getFragmentManager().findFragmentById(R.id.fragmentContent);
	}

	/** Starts the app's home screen and its service, connects the TV, opens 本地资源 from the Mine tab. */
	private void openLocalResources() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		TvSteps.setTopActivity(HomeActivity.class);
		service = Robolectric.buildService(MainService.class).create();
		link.connect();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vpPager);
		pager.setCurrentItem(2);
		((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.user_local_resource).performClick();
		waitFor(() -> shown() instanceof LocalResourceFragment, 5000);
		resources = shown().getView();
	}

	/** Taps an entry of 本地资源 once the last page has come in, and waits for the page it opens. */
	private View open(int entry, Class<? extends Fragment> page) throws Exception {
		assertTrue(waitFor(() -> {
			if (shown() instanceof LocalResourceFragment) {
				resources.findViewById(entry).performClick();
			}
			return page.isInstance(shown());
		}, 5000));
		return shown().getView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Saves the home screen's PNG as a frame drawn now shows it: the album's fades and the pictures'
	 * flights hold their last frame (fill-after), which a draw at the window's drawing time of 0 (no
	 * frame has set it here) would show as their first.
	 */
	private void png(String name) throws Exception {
		Object attachInfo = ReflectionHelpers.getField(home.getWindow().getDecorView(), "mAttachInfo");
		ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		Screens.png(home, name);
	}

	/** Waits until the TV has fetched and plays a file of this length, as the given media type. */
	private void assertTvPlays(File file, int mediaType) throws Exception {
		assertTrue("TV fetched " + file, waitFor(() -> link.tv.getMediaLength() == file.length(), 8000));
		assertEquals(mediaType, link.tv.getMediaType());
		assertTrue(link.tv.getMediaUrl().startsWith("http://" + TvStandIn.HOST + ":"));
	}

	@Test
	public void albumPicturePushedToTheTv() throws Exception {
		File beach = phoneFile("photos/海边.jpg");
		File sunset = phoneFile("photos/日落.png");
		store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", beach.getPath(), "title", "海边", "bucket_display_name",
				"Camera", "datetaken", 1433000000000L, "width", 16, "height", 12);
		store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", sunset.getPath(), "title", "日落", "bucket_display_name",
				"旅行", "datetaken", 1433100000000L, "width", 16, "height", 12);
		for (int i = 1; i < 6; i++) {
			store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", phoneFile(i % 2 == 0 ? "photos/海边.jpg" : "photos/2015/春节.jpg")
					.getPath(), "title", "旅行" + i, "bucket_display_name", "旅行", "datetaken", 1433100000000L - i, "width", 16, "height", 12);
		}
		openLocalResources();
		assertTrue(waitFor(() -> "7".equals(text(resources, R.id.tv_picture_count)), 5000));

		// the pictures open on the first album; the title's right item goes back to the albums
		View album = open(R.id.local_picture, LocalAlbumFragment.class);
		TextView title = (TextView) album.findViewById(R.id.titlebar_middle_text);
		assertEquals("Camera", title.getText().toString());
		album.findViewById(R.id.titlebar_right_textview).performClick();
		ListView albums = (ListView) album.findViewById(R.id.lvImageGroup);
		assertEquals(2, albums.getCount());

		// an album opens as a grid of its pictures over the list; a picture touched goes to the TV
		GridView grid = (GridView) album.findViewById(R.id.gvImage);
		assertTrue(waitFor(() -> grid.getVisibility() == View.INVISIBLE && albums.getChildCount() == 2, 3000));
		assertEquals("旅行", text(albums.getChildAt(1), R.id.tvTitle));
		assertEquals("6", text(albums.getChildAt(1), R.id.tvCount));
		Screens.touch(albums.getChildAt(1));
		assertTrue(waitFor(() -> "旅行".equals(title.getText().toString()), 3000));
		assertEquals(6, grid.getAdapter().getCount());
		TvSteps.step(500);
		png("local-album-open");
		// the pictures spread from the album as rows of three: the grid's first row grows at once, later rows after it
		View first = grid.getChildAt(0);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			assertEquals("cell " + i, cell.getTop() == first.getTop(), cell.getAnimation().getStartOffset() == 0);
		}
		assertEquals(first.getLeft(), grid.getChildAt(3).getLeft());
		Screens.touch(grid.getChildAt(0).findViewById(R.id.ivImage));
		assertTvPlays(sunset, 2);
		assertEquals("日落", link.tv.getMediaName());

		// back to the albums: the pictures gather into the cover and the list shows and takes touches again
		Screens.touch(album.findViewById(R.id.titlebar_right_textview));
		assertTrue(waitFor(() -> grid.getVisibility() == View.INVISIBLE, 3000));
		assertEquals(View.VISIBLE, album.findViewById(R.id.layoutImageCover).getVisibility());
		TvSteps.step(600);
		png("local-album-list");
		// each row's cover is its album's newest picture, drawn in that picture's colours
		Bitmap screen = AppSettingsTest.drawn(home);
		for (File picture : new File[] {beach, sunset}) {
			View cover = albums.getChildAt(picture == beach ? 0 : 1).findViewById(R.id.ivCover);
			int drawn = screen.getPixel((int) Screens.middle(cover)[0] - cover.getWidth() / 2 + 1, (int) Screens.middle(cover)[1]);
			Bitmap own = BitmapFactory.decodeFile(picture.getPath());
			int colour = own.getPixel(0, own.getHeight() / 2);
			assertTrue(String.format("%s: #%08x, not #%08x", picture, drawn, colour), Math.abs(Color.red(drawn) - Color.red(colour))
					+ Math.abs(Color.green(drawn) - Color.green(colour)) + Math.abs(Color.blue(drawn) - Color.blue(colour)) < 90);
		}
		Screens.touch(albums.getChildAt(0));
		assertTrue(waitFor(() -> "Camera".equals(title.getText().toString()), 3000));
		TvSteps.step(500);
		Screens.touch(grid.getChildAt(0).findViewById(R.id.ivImage));
		assertTvPlays(beach, 2);
		assertEquals("海边", link.tv.getMediaName());
	}

	/** The album last opened comes first, and the pictures open on it next time. */
	@Test
	public void lastOpenedAlbumComesFirst() throws Exception {
		store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", phoneFile("photos/海边.jpg").getPath(), "title", "海边",
				"bucket_display_name", "Camera", "datetaken", 1433000000000L);
		store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", phoneFile("photos/日落.png").getPath(), "title", "日落",
				"bucket_display_name", "旅行", "datetaken", 1433100000000L);
		openLocalResources();
		View album = open(R.id.local_picture, LocalAlbumFragment.class);
		album.findViewById(R.id.titlebar_right_textview).performClick();
		ListView albums = (ListView) album.findViewById(R.id.lvImageGroup);
		albums.performItemClick(albums.getAdapter().getView(1, null, albums), 1, 0);
		assertTrue(waitFor(() -> {
			home.onBackPressed();
			return shown() instanceof LocalResourceFragment;
		}, 5000));

		album = open(R.id.local_picture, LocalAlbumFragment.class);
		assertEquals("旅行", text(album, R.id.titlebar_middle_text));
		albums = (ListView) album.findViewById(R.id.lvImageGroup);
		assertEquals("旅行", text(albums.getAdapter().getView(0, null, albums), R.id.tvTitle));
	}

	/** A picture that the media store files under no album still lets the pictures open. */
	@Test
	public void pictureWithoutAlbumName() throws Exception {
		store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", phoneFile("photos/海边.jpg").getPath(), "title", "海边",
				"bucket_display_name", "Camera", "datetaken", 1433000000000L);
		store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", phoneFile("photos/日落.png").getPath(), "title", "日落",
				"datetaken", 1433100000000L);
		openLocalResources();
		View album = open(R.id.local_picture, LocalAlbumFragment.class);
		assertEquals("Camera", text(album, R.id.titlebar_middle_text));
		// its album is listed and opens on its picture
		album.findViewById(R.id.titlebar_right_textview).performClick();
		ListView albums = (ListView) album.findViewById(R.id.lvImageGroup);
		GridView grid = (GridView) album.findViewById(R.id.gvImage);
		assertTrue(waitFor(() -> grid.getVisibility() == View.INVISIBLE && albums.getChildCount() == 2, 3000));
		Screens.touch(albums.getChildAt(1));
		assertTrue(waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 1, 3000));
	}

	/** The phone's server answers a media file by its path or a picture by its id, and nothing else. */
	@Test
	public void phoneServerAnswersItsMediaOnly() throws Exception {
		File song = phoneFile("music/山歌.wav");
		File beach = phoneFile("photos/海边.jpg");
		Uri picture = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values("_data", beach.getPath(), "title", "海边"));
		service = Robolectric.buildService(MainService.class).create();
		String server = "http://" + TvStandIn.HOST + ":" + DSPAplication.getInstance().getServerPort();
		assertArrayEquals(Files.readAllBytes(song.toPath()), get(server + "/p?path=" + song.getPath() + "&type=audio"));
		assertArrayEquals(Files.readAllBytes(beach.toPath()), get(server + "/r?id=" + ContentUris.parseId(picture) + "&type=image"));
		assertNull(get(server + "/r?id=999&type=image"));
		assertNull(get(server + "/p?path=" + song.getPath() + ".gone&type=audio"));
		assertNull(get(server + "/x?path=" + song.getPath()));
	}

	/** The body of a GET, or null when the answer is no 200. */
	private static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : null) {
			return in == null ? null : in.readAllBytes();
		}
	}

	@Test
	public void songPushedToTheTv() throws Exception {
		File song = phoneFile("music/山歌.wav");
		store(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data", song.getPath(), "title", "山歌", "artist", "歌手甲",
				"album", "民歌", "duration", 2000, "_size", song.length(), "date_added", 1433000000);
		openLocalResources();
		assertTrue(waitFor(() -> "1".equals(text(resources, R.id.tv_music_count)), 5000));

		View music = open(R.id.local_music, LocalAudioFragment.class);
		ListView list = (ListView) music.findViewById(R.id.list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 5000));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("山歌", text(row, R.id.title));
		assertEquals("歌手甲", text(row, R.id.artist));
		row.findViewById(R.id.push_image).performClick();
		assertTvPlays(song, 1);
		assertEquals("山歌", link.tv.getMediaName());
		// the length the song's own header gives
		assertEquals(2000, link.tv.getTotalTime());
	}

	/** A song tapped again while the phone's player still prepares it plays once it is ready. */
	@Test
	public void songTappedAgainWhilePreparing() throws Exception {
		File song = phoneFile("music/山歌.wav");
		store(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data", song.getPath(), "title", "山歌", "duration", 2000,
				"_size", song.length());
		// the phone's player takes a while to prepare and, as a real one, fails a start before that
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 500));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		openLocalResources();
		View music = open(R.id.local_music, LocalAudioFragment.class);
		LocalAudioFragment page = (LocalAudioFragment) shown();
		ListView list = (ListView) music.findViewById(R.id.list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 5000));
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		list.performItemClick(row, 0, 0);
		assertTrue(waitFor(() -> page.isAudioPlaying(), 3000));
	}

	private File storeVideo() throws Exception {
		File video = phoneFile("movies/大海之歌.mp4");
		store(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data", video.getPath(), "title", "大海之歌", "duration", 83000,
				"_size", video.length(), "mime_type", "video/mp4", "resolution", "640x480", "date_added", 1433000000);
		return video;
	}

	private ListView openVideos() throws Exception {
		openLocalResources();
		assertTrue(waitFor(() -> "1".equals(text(resources, R.id.tv_movies_count)), 5000));
		View movies = open(R.id.local_movies, LocalMovieFragment.class);
		ListView list = (ListView) movies.findViewById(R.id.list);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
		return list;
	}

	@Test
	public void videoPushedToTheTv() throws Exception {
		File video = storeVideo();
		ListView list = openVideos();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("大海之歌", text(row, R.id.filename));
		row.findViewById(R.id.push).performClick();
		assertTvPlays(video, 0);
		assertEquals("大海之歌", link.tv.getMediaName());
		// the length the file's own movie header gives
		assertEquals(83000, link.tv.getTotalTime());
	}

	/** The platform's SurfaceView measures to the size set on its holder (setFixedSize); Robolectric's holder drops it. */
	@Implements(SurfaceView.class)
	public static class SizedSurface extends ShadowSurfaceView {
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public void setFixedSize(int width, int height) {
				ReflectionHelpers.setField(realView, "mRequestedWidth", width);
				ReflectionHelpers.setField(realView, "mRequestedHeight", height);
				realView.requestLayout();
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}

	private static void assertDrawnInTheMiddle(View view, int width, int height) {
		View parent = (View) view.getParent();
		assertEquals(width + "x" + height, view.getWidth() + "x" + view.getHeight());
		assertEquals((parent.getWidth() - width) / 2 + "," + (parent.getHeight() - height) / 2, view.getLeft() + "," + view.getTop());
	}

	/** The player's screen, its surface filled grey where the video's pictures go, under its controls. */
	private static void png(SurfaceView surface, PopupWindow controls, String name) throws Exception {
		View screen = surface.getRootView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		int[] at = new int[2];
		surface.getLocationOnScreen(at);
		canvas.clipRect(at[0], at[1], at[0] + surface.getWidth(), at[1] + surface.getHeight());
		canvas.drawColor(Color.GRAY);
		canvas = new Canvas(bitmap);
		controls.getContentView().getRootView().getLocationOnScreen(at);
		canvas.translate(at[0], at[1]);
		controls.getContentView().getRootView().draw(canvas);
		Screens.png(bitmap, name);
	}

	@Test
	@Config(shadows = SizedSurface.class)
	public void videoPlayedOnThePhone() throws Exception {
		File video = storeVideo();
		// the phone's player knows the file's length and picture size from it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(83000, 0));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 640);
			ReflectionHelpers.setField(shadow, "videoHeight", 480);
		});
		ListView list = openVideos();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		SkyPlayer player = TvLink.startedActivity(SkyPlayer.class);
		// the platform creates the player's surface
		SurfaceView surface = null;
		ViewGroup root = (ViewGroup) player.findViewById(R.id.root);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof SurfaceView) {
				surface = (SurfaceView) root.getChildAt(i);
			}
		}
		SurfaceHolder holder = surface.getHolder();
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
		}
		assertTrue(waitFor(() -> player.getCurrentPosition() > 0, 5000));
		assertEquals(83000, player.getDuration());
		// the controls come up when the loading window goes, if it was shown; else a tap brings them
		TvSteps.step(500);
		PopupWindow controls = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (controls == null || !controls.isShowing()) {
			Screens.touch(root);
			controls = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		}
		// each touch turns the screen mode: from equal proportion (a local video's) to full, 16:9, equal
		View screenSize = controls.getContentView().findViewById(R.id.btnChangeScreenSize);
		Screens.touch(screenSize);
		Screens.touch(screenSize);
		Screens.png(controls.getContentView().getRootView(), "SkyPlayerControls-16-9");
		png(surface, controls, "SkyPlayer-16-9");
		// 16:9 on the 320 px wide screen: 320x180, in the middle
		assertDrawnInTheMiddle(surface, 320, 180);
		Screens.touch(screenSize);
		Screens.png(controls.getContentView().getRootView(), "SkyPlayerControls-equal");
		png(surface, controls, "SkyPlayer-equal");
		// the 640x480 picture in proportion: 320x240, in the middle
		assertDrawnInTheMiddle(surface, 320, 240);
	}

	/** The remote shows the album's pictures from the one pushed; with 自动推送 on, each fling pushes the next under its title. */
	@Test
	public void remoteAutoPushesTheNextPicture() throws Exception {
		File beach = phoneFile("photos/海边.jpg");
		store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", beach.getPath(), "title", "海边", "bucket_display_name",
				"Camera", "datetaken", 1433100000000L, "width", 16, "height", 12);
		store(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data", phoneFile("photos/日落.png").getPath(), "title", "日落",
				"bucket_display_name", "Camera", "datetaken", 1433000000000L, "width", 16, "height", 12);
		openLocalResources();
		GridView grid = (GridView) open(R.id.local_picture, LocalAlbumFragment.class).findViewById(R.id.gvImage);
		assertTrue(waitFor(() -> grid.getChildCount() == 2, 3000));
		Screens.touch(grid.getChildAt(0).findViewById(R.id.ivImage));
		assertTvPlays(beach, 2);

		MonitorUtil.openMonitor(home);
		SkyTvMonitor monitor = TvLink.startedActivity(SkyTvMonitor.class);
		View strip = monitor.findViewById(R.id.picture_list);
		assertTrue(waitFor(() -> strip.isShown(), 5000));
		Screens.touch(monitor.findViewById(R.id.auto_push));
		LiveTest.flingLeft(strip);
		assertTrue(waitFor(() -> "日落".equals(link.tv.getMediaName()), 5000));
		// the remote's title follows the TV
		assertTrue(waitFor(() -> "日落".equals(text(monitor.getWindow().getDecorView(), R.id.tittle_text)), 5000));
		Screens.png(monitor, "remote-picture-auto-push");
		// closed, the remote ends its picture loader's thread
		long loaders = loaderThreads();
		monitor.finish();
		new android.app.Instrumentation().callActivityOnDestroy(monitor);
		assertTrue(waitFor(() -> loaderThreads() == loaders - 1, 3000));
	}

	private static long loaderThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> "HorizontalPhotoLoader".equals(t.getName())).count();
	}
}
