/*
 * Screen opened on a media tab through the Intent extra "TAG", which sets the title and is logged
 * with LogSubmitUtil. When a picker activity returns RESULT_OK, the "number" extra decides what is
 * sent to the device through SKYMediaManager: a video, a song or an image. Each item's URL is
 * built from this phone's local IP and the application's server port. The push is then logged and
 * confirmed with a toast.
 */
package com.obbetia.skyclientcenter.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.deservice.api.SKYMediaManager;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.dlna.AudioData;
import com.obbetia.skyclientcenter.base.dlna.ImageData;
import com.obbetia.skyclientcenter.base.dlna.MediaData;
import com.obbetia.skyclientcenter.base.dlna.VideoData;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;

public class LocalResource extends NewMobileActivity {

	
	private TextView popResultText;
	private ImageView popResultImage;

	private int selectedTab = 0;
	private int logValue = 0;

	private DSPAplication app;

	private LocalResourceAdapter adapter;

	private Context context = this;
	private SKYMediaManager mediaManager;
	private boolean destroyed;
	private BottomButtonBar bottomBar;
	private int tabType;

	/** Opens this screen on the photos tab. */
	public static void launchPicture(Activity activity) {
		launch(activity, 0);
	}

	/** Opens this screen on the videos tab. */
	public static void launchMovice(Activity activity) {
		launch(activity, 1);
	}

	/**
	 * Stores the tab index under "TAG"; initTitleFromTag reads it back.
	 */
	private static void launch(Activity activity, int tabType) {
		Intent intent = new Intent(activity, LocalResource.class);
		intent.putExtra("TAG", tabType);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app=(DSPAplication) this.getApplication();
		setContent(R.layout.local_activity);
		bottomBar=(BottomButtonBar) findViewById(R.id.bottomBar);
		ImageView left = (ImageView) getTBLeftItem();
		left.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this,
				R.drawable.titlebar_icon_back));
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		View vTittleRight = getTBRightItem();
		vTittleRight.setVisibility(View.GONE);
		((TextView) getTBMiddleText()).setText(R.string.local_resource);

		initTitleFromTag();
		// Logs a hit with logValue; initTitleFromTag, called just before, has already logged the
		// tab type.
		LogSubmitUtil.submitHit(0,
				String.valueOf(logValue), 1);

		mediaManager = SKYDeviceController.sharedDevicesController()
				.getMediaManager();

		bindPopViews();
	
	}

	private void initTitleFromTag() {
		// A missing extra gives -1, which falls to default and keeps the local_resource title set
		// in onCreate. Tabs 0, 1 and 2 replace it with the photo, video and music titles, and the
		// tab type is logged in every case.
		tabType = getIntent().getIntExtra("TAG", -1);
		switch (tabType) {
		case 0:
			((TextView) getTBMiddleText()).setText("照片");
			break;
		case 1:
			((TextView) getTBMiddleText()).setText("视频");
			break;
		case 2:
			((TextView) getTBMiddleText()).setText("音乐");
			break;
		default:
			break;
		}

		LogSubmitUtil
				.submitHit(0, String.valueOf(tabType),
						1);
	}

	@Override
	public void onDestroy() {
		// The adapter and the bottom bar are released before super.onDestroy.
		if (adapter != null)
			adapter.release();
		destroyed = true;
		if (bottomBar != null) {
			bottomBar.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void bindPopViews() {
		popResultView = findViewById(R.id.popResultView);
		popResultText = (TextView) findViewById(R.id.popuResultText);
		popResultImage = (ImageView) findViewById(R.id.popuResultImage);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			Parcelable parcelable = data.getParcelableExtra("data");
			// -3 means no "number" extra: nothing is pushed, but the push is still logged and the
			// toast still shows. -2 pushes a video, -1 a song, and any other value pushes an image
			// and becomes the application's current index.
			int number = data.getIntExtra("number", -3);

			Log.i("hq", "local resource number= " + number);

			if (number == -2) {
				VideoData item = ((VideoData) parcelable);
				// The URL combines the phone's local IP address and the application's server port.
				mediaManager.pushVideo(item.path, item
						.getUrl(CommonUtil.getLocalIpAddress(this).getHostAddress(),
								app.getServerPort()));
			} else if (number == -1) {
				AudioData item = ((AudioData) parcelable);
				Log.i("hq", "id="+item.id);
				Log.i("hq", "url="+item.getUrl(CommonUtil.getLocalIpAddress(this).getHostAddress(),
						app.getServerPort()));
				mediaManager.pushMusic(item.path, item
						.getUrl(CommonUtil.getLocalIpAddress(this).getHostAddress(),
								app.getServerPort()));
			} else if (number != -3) {
				ImageData item = ((ImageData) parcelable);
				mediaManager.pushImage(item.path,
						item.getUrl(
								CommonUtil.getLocalIpAddress(this)
										.getHostAddress(), app.getServerPort()));
				app.setCurrentIndex(number);
			}
			// Every branch logs through a cast to MediaData for the item's path, including the -3
			// case where nothing was pushed.
			LogSubmitUtil.submitResPush(SKYDeviceController
					.sharedDevicesController().getDeviceType(), "本地", "", "",
					((MediaData) parcelable).path, "");

			showToast();
		}
	}


	private View popResultView;
	
	public void showToast() {
		ToastUtil.showPushToast(this);
	}

	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activty_left_in,
				R.anim.activity_right_out);
	}
}
