/*
 * Covers the activity with a non-cancelable full-screen dialog that plays the bundled video
 * start/start.mp4 on a SurfaceView. When playback completes, fails, or the surface is destroyed,
 * an image and a finish view appear, with the finish view sliding in from the bottom on
 * completion. A click on the finish view dismisses the dialog. show must run first, since
 * finishStartView uses the dialog it creates.
 */
package com.obbetia.skyclientcenter.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obbetia.skyclientcenter.R;

import java.io.IOException;

//欢迎页面
public class WelcomePage implements View.OnClickListener {
	private Activity context;
	private RelativeLayout mWelcomeView;
	// 自定义加载窗口
	private Dialog loadingDialog;

	/**
	 * 关闭加载动画
	 */
	private void finishStartView() {
		// Dismisses the dialog that show created and drops the references, so after this the page
		// can only be shown again through another call to show.
		loadingDialog.dismiss();
		loadingDialog = null;
		mWelcomeView = null;
	}

	public WelcomePage(Activity context) {
		this.context = context;
	}

	public void show() {
		// Nothing is shown for an activity that is already finishing, since a dialog cannot be
		// attached to a closing window.
		if (!context.isFinishing()) {
			loadingDialog = new Dialog(context, R.style.loading_dialog);
			mWelcomeView = new RelativeLayout(context);
			loadingDialog.setCancelable(false);
			loadingDialog.setContentView(mWelcomeView);
			loadingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// The dialog is shown before the video view is built, so playback starts only after
			// the window exists.
			loadingDialog.show();
			View pagerView = getStartView();
			mWelcomeView.addView(pagerView);
		}
	}

	private View getStartView() {
		final View view = View.inflate(context, R.layout.start_video, null);
		final View startFinishView = view.findViewById(R.id.finish_start);
		startFinishView.setOnClickListener(this);
		final SurfaceView surfaceView = (SurfaceView) view
				.findViewById(R.id.video);
		final ImageView imageFinish = (ImageView) view.findViewById(R.id.image);
		SurfaceHolder holder = surfaceView.getHolder();
		// A new player is created on every call and is released only when the video surface is
		// destroyed.
		final MediaPlayer mediaPlayer = new MediaPlayer();

		SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
			public void surfaceDestroyed(SurfaceHolder holder) {
				try {
					// Releasing here stops playback when the surface goes away; any exception from
					// an already-released player is ignored.
					mediaPlayer.release();
				} catch (Exception e) {
				}
				imageFinish.setVisibility(View.VISIBLE);
				startFinishView.setVisibility(View.VISIBLE);
			}

			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// The player can draw only once the surface exists, so the display is attached
					// here rather than right after creation.
					mediaPlayer.setDisplay(holder);
				} catch (Exception e) {
				}
			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		};

		holder.addCallback(mSurfaceCallback);

		MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Also runs directly from the error paths below, so a failed video still reveals
				// the way out.
				imageFinish.setVisibility(View.VISIBLE);
				startFinishView.setVisibility(View.VISIBLE);

				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.from_bottom_in);
				animation
						.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								((ViewGroup) view).removeView(surfaceView);
							}
						});
				animation.setStartTime(100);
				startFinishView.startAnimation(animation);
			}
		};
		mediaPlayer.setOnCompletionListener(listener);

		AssetManager assets = context.getAssets();
		AssetFileDescriptor afd = null;
		try {
			afd = assets.openFd("start/start.mp4");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the asset cannot be opened, nothing plays and the finish view stays as the layout
		// defines it.
		if (null != afd) {
			try {
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				// Playback errors are logged and show the finish view, and the view is returned
				// either way.
				mediaPlayer.prepare();
				// prepare blocks until the player is ready, so start runs only after preparation
				// has succeeded.
				mediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				listener.onCompletion(mediaPlayer);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				listener.onCompletion(mediaPlayer);
			} catch (IOException e) {
				e.printStackTrace();
				listener.onCompletion(mediaPlayer);
			} finally {
				try {
					// The descriptor is closed whether or not playback started.
					afd.close();
				} catch (IOException e) {
				}
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		finishStartView();
	}
}
