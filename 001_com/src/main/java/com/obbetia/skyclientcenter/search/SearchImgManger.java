/*
 * Singleton that shows source icons in image views by key, loading a key-to-URL map from the
 * server and keeping it in a static field. Creating the instance starts that load. Views asked for
 * before the map arrives, or whose key has no URL, are queued and handed to the image loader when
 * a load succeeds. A failed or empty load leaves the queue in place for a later request to retry.
 */
package com.obbetia.skyclientcenter.search;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.base.http.SearchHttp;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class SearchImgManger {
	private static SearchImgManger instance = new SearchImgManger();
	private static LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
	/**
	 * True while an ImgTask is running, so requests made during a load do not start a second one.
	 */
	private boolean isLoad = false;
	private LinkedList<Args> Views = new LinkedList<Args>();
	private ImageLoader mImageLoader;

	private SearchImgManger() {
		mImageLoader = ImageLoader.getInstance();
		new ImgTask().execute();
	}

	public void displayImage(String key, ImageView img) {
		String url = map.get(key);

		if (!TextUtils.isEmpty(url) && !map.isEmpty()) {
			mImageLoader.displayImage(url, img,
					ImageOptionUtils.defaultImageOptions);
		} else {
			if (!isLoad) {
				new ImgTask().execute();
			}
			// queue the view until the icon map has been loaded
			Args args = new Args();
			args.img = img;
			args.key = key;
			Views.add(args);
		}
	}

	public static SearchImgManger getInstance() {
		return instance;
	}

	private class ImgTask extends AsyncTask<Void, Void, LinkedHashMap<String, String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoad = true;
		}

		@Override
		protected LinkedHashMap<String, String> doInBackground(Void... params) {
			return SearchHttp.getSourceIcon();
		}

		@Override
		protected void onPostExecute(LinkedHashMap<String, String> result) {
			super.onPostExecute(result);
			isLoad = false;
			// An empty result keeps the previous map and the pending views.
			if (result == null || result.isEmpty())
				return;
			
			map = result;
			
			for (Args args : Views) {
				String url = map.get(args.key);
				mImageLoader.displayImage(url, args.img,
						ImageOptionUtils.defaultImageOptions);
			}

			Views.clear();
		}
	};

	private class Args {
		public ImageView img;
		public String key;
	}

}
