package com.obbetia.skyclientcenter.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Starts the image picker and the crop screen (ClipPictureActivity), and reads the cropped image's
 * address from the crop screen's result.
 */
public class Crop {

	/** Request code of pickImage. */
	public static final int REQUEST_PICK = 9162;
	/** Request code of start(Activity) without one of its own. */
	public static final int REQUEST_CROP = 6709;

	public static final String EXTRA_ASPECT_X = "aspect_x";
	public static final String EXTRA_ASPECT_Y = "aspect_y";

	private final Intent cropIntent;

	private Crop(Uri source, Uri destination) {
		cropIntent = new Intent();
		cropIntent.setData(source);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
	}

	/** A crop of the image at source, written to destination. */
	public static Crop of(Uri source, Uri destination) {
		return new Crop(source, destination);
	}

	public Crop withAspect(int x, int y) {
		cropIntent.putExtra(EXTRA_ASPECT_X, x);
		cropIntent.putExtra(EXTRA_ASPECT_Y, y);
		return this;
	}

	public void start(Activity activity) {
		start(activity, REQUEST_CROP);
	}

	public void start(Activity activity, int requestCode) {
		cropIntent.setClass(activity, ClipPictureActivity.class);
		activity.startActivityForResult(cropIntent, requestCode);
	}

	/** The cropped image's address in a crop result. */
	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	/** Lets the user pick an image; the result comes with REQUEST_PICK. */
	public static void pickImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		try {
			activity.startActivityForResult(intent, REQUEST_PICK);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可选择图片的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
