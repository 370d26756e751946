/*
 * Downloads an APK from the URL given in the start intent into the app directory, shows its
 * progress in a status-bar notification and opens the package installer once the whole file has
 * arrived. onCreate builds one notification that is reused throughout. onStartCommand lets only
 * one download start per service instance and hands the work to a background thread. downloadFile
 * streams the response body into the file, and updateProgress rewrites the progress bar inside
 * that same notification before each re-post. If the first transfer throws, the whole download
 * runs once more from scratch; a short transfer or a second exception ends in a separate failure
 * notification.
 */
package com.obbetia.skyclientcenter.base.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.UtilClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadApk extends Service {
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Progress, failure and the final cancel all use this id, so each new post replaces the
	 * previous notification in the status bar.
	 */
	private final int notificationId = 100;
	/**
	 * Set on the first start command and reset only when no directory or intent is available, so
	 * later start commands reach only the default return until the service is destroyed.
	 */
	private boolean downloadStarted = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.notification_icon;
		notification.tickerText = getText(R.string.start_download);
		// The custom layout holds the progress bar that updateProgress changes through this
		// RemoteViews.
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.download_apk_status);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (!downloadStarted) {
			downloadStarted = true;
			final File dir = UtilClass.getAppDir(this);
			if (dir != null && intent != null) {
				final File apkFile = new File(dir, "dianshipai.apk");
				intent.getIntExtra("vsCode", 0);
				final String url = intent.getStringExtra("url");

				Log.i("DownloadAp", "download url = " + url);

				notification.tickerText = getText(R.string.downloading);
				// The content intent wraps an empty broadcast intent, so tapping the progress
				// notification starts no activity.
				PendingIntent pi = PendingIntent.getBroadcast(this, 0,
						new Intent(), 0);
				notification.contentIntent = pi;
				notificationManager.notify(notificationId, notification);
				// Cleared after the first post so that the frequent progress re-posts show no
				// ticker again.
				notification.tickerText = null;

				new Thread(new Runnable() {
					@Override
					public void run() {
						// Both branches download into the same fixed file name; any file left
						// there by an earlier run is deleted first.
						if (apkFile.exists()) {
							apkFile.delete();
							downloadFile(url, apkFile);
						} else {
							downloadFile(url, apkFile);
						}
					}
				}).start();
			} else {
				// Without a directory or an intent, the guard is reset so a later start can try
				// again, and the service stops itself.
				Toast.makeText(this, "没有找到存储卡", Toast.LENGTH_SHORT).show();
				downloadStarted = false;
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void downloadFile(String url, File apkFile) {
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		boolean upgradeFail = false;
		try {
			fos = new FileOutputStream(apkFile);
			URL httpurl_file = new URL(url);
			conn = (HttpURLConnection) httpurl_file.openConnection();
			conn.setReadTimeout(20000);
			conn.setConnectTimeout(20000);
			// Sends the request so the header values below are available; the returned status code
			// itself is not used.
			conn.getResponseCode();
			// getContentLength returns -1 when the server sends no length; then totalLength <
			// fileLen is never true, and whatever arrived counts as complete.
			int fileLen = conn.getContentLength();
			int len = 0, totalLength = 0;
			updateProgress(totalLength, fileLen);
			notificationManager.notify(notificationId, notification);
			byte[] buffer = new byte[1024];
			in = conn.getInputStream();
			long lastDrawProgressTime = System.currentTimeMillis();
			while ((len = in.read(buffer)) > 0) {
				fos.write(buffer, 0, len);
				totalLength += len;
				long now = System.currentTimeMillis();
				// The notification is redrawn at most once every 500 ms, which limits how many
				// notification posts a fast download makes.
				if (now - lastDrawProgressTime > 500) {
					updateProgress(totalLength, fileLen);
					notificationManager.notify(notificationId, notification);
					lastDrawProgressTime = now;
				}
			}
			// Example: with fileLen 2000000 and the stream ending after 1500000 bytes, the failure
			// notification replaces the progress and no install starts.
			if (totalLength < fileLen) {
				notificationManager.notify(notificationId,
						buildFailedNotification());
			} else {
				Intent installApkIntent = new Intent();
				installApkIntent.setAction(Intent.ACTION_VIEW);
				installApkIntent.setDataAndType(Uri.fromFile(apkFile),
						"application/vnd.android.package-archive");
				// The flag is needed because the installer is started from a Service context
				// rather than from an activity.
				installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(installApkIntent);
				notificationManager.cancel(notificationId);
			}
			// Stops the service after either outcome; if this attempt throws, the retry below
			// stops it instead.
			this.stopSelf();
		} catch (Exception e) {
			// Posted even though a retry follows; the retry's first progress post replaces it
			// under the same id.
			notificationManager.notify(notificationId, buildFailedNotification());
			e.printStackTrace();
			upgradeFail = true;
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Second attempt only after the first one threw
		if (upgradeFail) {
			try {
				fos = new FileOutputStream(apkFile);
				URL httpurl_file = new URL(url);
				conn = (HttpURLConnection) httpurl_file.openConnection();
				conn.setDoOutput(false);
				conn.setReadTimeout(20000);
				conn.setConnectTimeout(20000);
				conn.getResponseCode();
				int fileLen = conn.getContentLength();
				int len = 0, totalLength = 0;
				updateProgress(totalLength, fileLen);
				notificationManager.notify(notificationId, notification);
				byte[] bt_file = new byte[1024];
				in = conn.getInputStream();
				long lastDrawProgressTime = System.currentTimeMillis();
				while ((len = in.read(bt_file)) > 0) {
					fos.write(bt_file, 0, len);
					totalLength += len;
					long now = System.currentTimeMillis();
					if (now - lastDrawProgressTime > 500) {
						updateProgress(totalLength, fileLen);
						notificationManager.notify(notificationId,
								notification);
						lastDrawProgressTime = now;
					}
				}
				if (totalLength < fileLen) {
					notificationManager.notify(notificationId,
							buildFailedNotification());
				} else {
					Intent installApkIntent = new Intent();
					installApkIntent.setAction(Intent.ACTION_VIEW);
					installApkIntent.setDataAndType(Uri.fromFile(apkFile),
							"application/vnd.android.package-archive");
					installApkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(installApkIntent);
					notificationManager.cancel(notificationId);
				}
				this.stopSelf();
			} catch (Exception e) {
				notificationManager.notify(notificationId,
						buildFailedNotification());
				e.printStackTrace();
				// After the second failure the service stops; there is no third attempt.
				this.stopSelf();
			} finally {
				try {
					if (fos != null)
						fos.close();
					if (in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * Only changes the RemoteViews inside the shared notification; the change becomes visible on
	 * the next notify call with that notification.
	 */
	private void updateProgress(int progress, int max) {
		notification.contentView.setProgressBar(R.id.progress, max, progress,
				false);
	}

	/**
	 * A new notification is built on every call, and auto-cancel makes it disappear when it is
	 * tapped.
	 */
	private Notification buildFailedNotification() {
		return new Notification.Builder(this)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.notification_icon)
				.setTicker(getText(R.string.download_failed))
				.setContentTitle(getText(R.string.download_failed))
				.setContentText(getText(R.string.download_failed_tip))
				.build();
	}
}
