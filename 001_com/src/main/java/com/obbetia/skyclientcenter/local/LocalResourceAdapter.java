/*
 * Builds the local media tab views on demand for a fragment: tab 0 is pictures, 1 videos and 2
 * music. The first request for a tab inflates its layout, starts the matching browse task off the
 * UI thread, and registers a ContentObserver on that media type's external MediaStore URI. Later
 * requests return the same view. Each observer builds and runs a new task for its view when the
 * media store changes. release unregisters the observers, stops or resets the latest tasks, and
 * clears the thumbnail cache shared with the video tasks.
 */
package com.obbetia.skyclientcenter.local;

import android.app.Fragment;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.local.task.MovieBrowseAsyncTask;
import com.obbetia.skyclientcenter.local.task.MusicBrowseAsyncTask;
import com.obbetia.skyclientcenter.local.task.PictureBrowseAsyncTask;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class LocalResourceAdapter {

	/**
	 * The context comes from fragment.getActivity() at construction, so the fragment must already
	 * be attached to an activity.
	 */
	public LocalResourceAdapter(Fragment fragment) {
		this.fragment = fragment;
		this.context=fragment.getActivity();
		
	}

	private Context context;
	private Fragment fragment;
	private MovieBrowseAsyncTask movieTask;
	private PictureBrowseAsyncTask pictureTask;
	private MusicBrowseAsyncTask musicTask;

	private View movieView;
	private View musicView;
	private View pictureView;

	private ContentObserver videoObserver;
	private ContentObserver audioObserver;
	private ContentObserver imageObserver;

	/**
	 * Returns null for any tab other than 0, 1 or 2.
	 */
	public View getTabView(int tab) {
		View v = null;

		switch (tab) {
		case 0:
			if (pictureView == null) {
				pictureView = LayoutInflater.from(context).inflate(
						R.layout.local_picture_view, null);
				pictureTask = new PictureBrowseAsyncTask(context, pictureView);
				// From Honeycomb on, each task gets its own new cached thread pool; older releases
				// use plain execute.
				if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
					pictureTask.executeOnExecutor(Executors.newCachedThreadPool());
				} else {
					pictureTask.execute();
				}
				// With notifyForDescendants false, only notifications on the base URI itself
				// trigger onChange, not those sent for single item URIs. The Handler binds
				// onChange to the thread that calls getTabView.
				imageObserver = new ObserverImages(new Handler());
				context.getContentResolver().registerContentObserver(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
						imageObserver);
			}

			v = pictureView;
			break;

		case 1:
			if (movieView == null) {
				movieView = LayoutInflater.from(context).inflate(
						R.layout.local_list_activity, null);
				movieTask = new MovieBrowseAsyncTask(
						fragment, (LinearLayout) movieView,thumbnailCache);
				if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
					movieTask.executeOnExecutor(Executors.newCachedThreadPool());
				} else {
					movieTask.execute();
				}
				videoObserver = new ObserverVideo(new Handler());
				context.getContentResolver().registerContentObserver(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false,
						videoObserver);
			}
			v = movieView;
			break;

		case 2:
			if (musicView == null) {
				musicView = LayoutInflater.from(context).inflate(
						R.layout.local_list_activity, null);
				musicTask = new MusicBrowseAsyncTask(
						context, (LinearLayout) musicView);
				if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
					musicTask.executeOnExecutor(Executors.newCachedThreadPool());
				} else {
					musicTask.execute();
				}
				audioObserver = new ObserverAudio(new Handler());
				context.getContentResolver().registerContentObserver(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false,
						audioObserver);
			}
			v = musicView;
			break;

		default:
			break;
		}
		return v;
	}

	private class ObserverVideo extends ContentObserver {

		public ObserverVideo(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// A new task is needed on each change because an AsyncTask runs only once; it refills
			// the existing movieView. Failures to start are swallowed, so the previous list stays
			// on screen.
			movieTask = new MovieBrowseAsyncTask(
					 fragment, (LinearLayout) movieView,thumbnailCache);
			try {
				if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
					movieTask.executeOnExecutor(Executors.newCachedThreadPool());
				} else {
					movieTask.execute();
				}
			} catch (Exception e) {
			}
		}
	}

	private class ObserverAudio extends ContentObserver {

		public ObserverAudio(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Same rebuild as for videos, refilling musicView; start failures are also swallowed.
			musicTask = new MusicBrowseAsyncTask(
					context, (LinearLayout) musicView);
			try {

				if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
					musicTask.executeOnExecutor(Executors.newCachedThreadPool());
				} else {
					musicTask.execute();
				}
			} catch (Exception e) {
			}
		}
	}

	private class ObserverImages extends ContentObserver {

		public ObserverImages(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {

			// Same rebuild for pictures, reusing pictureView.
			pictureTask = new PictureBrowseAsyncTask(context, pictureView);
			try {

				if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
					pictureTask.executeOnExecutor(Executors.newCachedThreadPool());
				} else {
					pictureTask.execute();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Every step is null-checked, so tabs that were never opened are skipped. Only the latest task
	 * of each kind is reached: the video task is stopped, the picture task refreshed, and the
	 * music task's player released.
	 */
	public void release() {
		if (videoObserver != null)
			context.getContentResolver().unregisterContentObserver(
					videoObserver);
		if (audioObserver != null)

			context.getContentResolver().unregisterContentObserver(
					audioObserver);
		if (imageObserver != null)
			context.getContentResolver().unregisterContentObserver(
					imageObserver);
		if (movieTask != null) {
			movieTask.stop();
		}
		if (pictureTask != null) {
			pictureTask.refresh();
		}
		if (musicTask != null) {
			musicTask.releasePlayer();
		}
		thumbnailCache.clear();
	}
	/**
	 * Shared by every video task. Values are soft references, so the garbage collector may reclaim
	 * the bitmaps under memory pressure; the initial capacity is 30.
	 */
	private HashMap<String, SoftReference<Bitmap>> thumbnailCache = new HashMap<String, SoftReference<Bitmap>>(
			30);
}
