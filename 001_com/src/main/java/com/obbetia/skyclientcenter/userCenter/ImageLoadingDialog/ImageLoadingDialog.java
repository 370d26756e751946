/*
 * Shows a user's head photo in a themed dialog that closes when the picture is tapped. setHeadUrl
 * must be called before the dialog is first shown, because onCreate reads the url and sex once.
 * With a url, the shared ImageLoader fetches the photo with memory and disk caching; otherwise a
 * bundled picture is chosen by sex.
 */
package com.obbetia.skyclientcenter.userCenter.ImageLoadingDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;

public class ImageLoadingDialog extends Dialog {

	ImageView ivHead;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	String headUrl;
	int headSex;
	public ImageLoadingDialog(Context context) {
		super(context,R.style.ImageloadingDialogStyle);
	}

	private ImageLoadingDialog(Context context, int theme) {
		super(context, theme);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.head_photo_shower);
		// loadImg must run before the url branch below, because it assigns the imageLoader and
		// options that displayImage uses.
		loadImg();
		ivHead = (ImageView) findViewById(R.id.head_photo_show);
		// Without a head url, show the default picture for the user's sex
		if(headUrl == null||headUrl.equals("")){
			// Sex 1 picks the man picture and 2 the woman picture. Any other value, including the
			// default 0 when setHeadUrl was never called, falls back to the man picture.
			if(headSex==1){
				ivHead.setImageResource(R.drawable.personal_square_man);
			}else if(headSex==2){
				ivHead.setImageResource(R.drawable.personal_square_woman);
			}else{
				ivHead.setImageResource(R.drawable.personal_square_man);
			}
			
		}else{
			imageLoader.displayImage(headUrl,
					ivHead,options);
		}
		ivHead.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void setHeadUrl(String string , int sex){
		this.headUrl = string;
		this.headSex = sex;
	}
	private void loadImg()  {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
