/*
 * Loads the external-storage videos from the MediaStore on a background thread, newest first, and
 * then fills the content view's ListView with them. Each row shows title, size and duration, plus
 * a micro thumbnail that a separate task fetches lazily and caches in the shared soft-reference
 * map under "movie_" plus the media id. A synchronized list of pending ids keeps the same
 * thumbnail from being requested twice at once. Tapping a row opens the player with a URL built
 * from the local IP and the app's server port, and the push controls send that URL to a connected
 * device or open the connect screen when none is connected.
 */
package com.obbetia.skyclientcenter.local.task;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.deservice.api.SKYDeviceController;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.LocalMediaActivity;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.dlna.VideoData;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.VibratorUtil;
import com.obbetia.skyclientcenter.base.view.CircleProgress;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.local.LocalResource;
import com.obbetia.skyclientcenter.local.fragment.LocalMovieFragment;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.ClickEnum;
import com.obbetia.skyclientcenter.video.player.SkyPlayer;
import com.obbetia.skyclientcenter.video.player.model.SkyDSPMediaType;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class MovieBrowseAsyncTask extends AsyncTask<Void, Void, List<VideoData>> {
	private String TAG = MovieBrowseAsyncTask.class.getSimpleName();
	
	static class MediaHolder {
        public ImageView thumb;
        public TextView fileName;
        public TextView timeView;
        public TextView sizeView;
        public LinearLayout pushLayout ;
        public ImageView pushImage ;
        public CircleProgress circle ;
    }
    
	/**
	 * Prefix for keys in thumbCache, so that movie ids are kept apart from any other keys in the
	 * shared map.
	 */
	final private String keyPrefix = "movie_";
	private Context context;
	private Fragment fragment;
	private DSPAplication app;
	/**
	 * Decoded once in the constructor and shown in every row whose thumbnail is not cached yet.
	 */
	private Bitmap defaultThumb = null;
	
	private LocalAdapter adapter;
	private ListView listView;
	
	private boolean stopped;
	/**
	 * Ids whose thumbnail task has been started but not finished. It is synchronized because
	 * getView adds ids on the UI thread while the background tasks remove them.
	 */
	private List<Long> pendingIds = Collections.synchronizedList(new ArrayList<Long>());
	
	private LinearLayout loadingView; 
	private ImageView loadImage;
	private AnimationDrawable loadingAnim;
	private LinearLayout contentView ;
	/**
	 * Row whose push animation was last started; -1 until the first push. getView uses it to keep
	 * that row's progress circle visible when rows are rebound.
	 */
	private int pushingPosition = -1;
	/**
	 * Shared with the caller and guarded by synchronizing on the map itself. Soft references let
	 * the garbage collector drop bitmaps under memory pressure, and a dropped entry is simply
	 * fetched again.
	 */
	private HashMap<String, SoftReference<Bitmap>> thumbCache ;
	
	@Override
	protected List<VideoData> doInBackground(Void... params) {
		return loadVideos(params);
	}
	
	@Override
	protected void onPostExecute(List<VideoData> result) {
		showList(result);
	}
	
	/**
	 * Needs the fragment attached, because it reads the activity from it. contentView must contain
	 * the loading, load_image and list views. The loading animation is set on loadImage here so
	 * that onPreExecute only has to start it.
	 */
	public MovieBrowseAsyncTask(Fragment fragment, LinearLayout contentView , HashMap<String, SoftReference<Bitmap>> thumbCache) {
		context = fragment.getActivity() ;
		this.fragment = fragment ;
		this.app = DSPAplication.getInstance();
		this.contentView = contentView;
		this.thumbCache = thumbCache ;
		defaultThumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.local_video_default_icon);
		loadingView = (LinearLayout) this.contentView.findViewById(R.id.loading); 
		loadImage = (ImageView) this.contentView.findViewById(R.id.load_image);
		loadingAnim =  (AnimationDrawable) context.getResources().getDrawable(R.anim.loading);
		loadImage.setImageDrawable(loadingAnim);
		listView = (ListView) this.contentView.findViewById(R.id.list);
	}
	
	@Override
	protected void onPreExecute() {
		loadingAnim.start();
		super.onPreExecute();
	}
	


	
	protected List<VideoData> loadVideos(Void... params) {
		return queryVideos(context ,null);
	}

	/**
	 * On a null or empty result the loading view stays visible, but the animation image is
	 * replaced by a static picture that serves as the empty state. The adapter still accepts a
	 * null list, because getCount returns 0 for it.
	 */
	protected void showList(List<VideoData> list) {
		if (list != null && list.size()>0) {
			loadingView.setVisibility(View.GONE);
		}else {
			loadImage.setImageResource(R.drawable.image_movie);
		}
		adapter = new LocalAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				VideoData item = (VideoData) adapter.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("media_location", SkyDSPMediaType.LOCAL);
				intent.putExtra("file_path", item.path);
				intent.putExtra("display_name", item.title);
				// The stream URL points at this device's own server, so it is built from the
				// current local address and the app's server port at the moment of the tap.
				String hostAddress = CommonUtil.getLocalIpAddress(context).getHostAddress();
				String url = item.getUrl(hostAddress, app.getServerPort());
				intent.putExtra("real_url", url);					
				
				intent.setClass(context, SkyPlayer.class);
				context.startActivity(intent);
			}
		});
	}


	/**
	 * Fetches one thumbnail per run. Its completion on the UI thread refreshes the whole list, so
	 * the row that asked for it rebinds and finds the bitmap in the cache.
	 */
	private class getThumbnails extends AsyncTask<VideoData, Void, Boolean> {
		@Override
		protected Boolean doInBackground(VideoData... c) {
			return loadThumbnail(c);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			onThumbLoaded(result);
		}
		
		protected Boolean loadThumbnail(VideoData... params) {
			// Only the first argument is used, and getView always passes exactly one item.
			VideoData data = params[0];
			Bitmap bm = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = false;
			// RGB_565 without dithering uses half the memory of ARGB_8888, which matters for many
			// small list icons.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			try{
				bm = Thumbnails.getThumbnail(context.getContentResolver(), data.id, Thumbnails.MICRO_KIND, opts);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// A null bitmap is not cached, so the row keeps the default thumbnail. Because the id
			// is still removed from pendingIds below, a later rebind of that row will try again.
			if (bm != null) {
				Log.d(TAG, "bm != null\n" + "id = "+data.id );
				Log.d(TAG, "url == " + data.path);
				synchronized (thumbCache) {
					thumbCache.put(keyPrefix + data.id, new SoftReference<Bitmap>(bm));
				}
			}
			else{
				Log.d(TAG, "bm == null\n" + "id = "+data.id );
				Log.d(TAG, "url == " + data.path);
			}
			pendingIds.remove(data.id);
			// Always true, even when no bitmap was found, so every finished task triggers a
			// refresh.
			return true;
		}
		
		protected void onThumbLoaded(Boolean ok) {
			if (ok && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Binds VideoData items to recycled rows. The listeners are set again on every bind, because a
	 * reused row must act on the item and position it now shows, not on the ones it was built for.
	 */
	private class LocalAdapter extends BaseAdapter {
		List<VideoData> items;
		Context context;
		
		public LocalAdapter(Context context, List<VideoData> items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0: items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * A recycled row gets its MediaHolder back from the view tag and avoids repeated
		 * findViewById calls.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			final MediaHolder holder;
			
			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.activity_video_item, null);
				holder = new MediaHolder();
				holder.fileName = (TextView) view.findViewById(R.id.filename);
				holder.sizeView = (TextView) view.findViewById(R.id.size);
				holder.timeView = (TextView) view.findViewById(R.id.time);
				holder.thumb = (ImageView) view.findViewById(R.id.thumb);
				holder.pushLayout = (LinearLayout) view.findViewById(R.id.push) ;
				holder.circle = (CircleProgress) view.findViewById(R.id.circle) ;
				holder.pushImage = (ImageView) view.findViewById(R.id.push_image) ;
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (MediaHolder) view.getTag();
			}
			final VideoData item = items.get(position);
			holder.fileName.setText(TextUtils.isEmpty(item.title) ? "" : item.title);
			holder.sizeView.setText(CommonUtil.formatFileSize(item.size));
			holder.timeView.setText(CommonUtil.formatDuration(item.duration, false, false));
			final MediaHolder currentHolder = holder ;
			holder.pushImage.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v.setAlpha(0.6f);
						break;
					// Restores the alpha and pushes, then falls through to the cancel branch,
					// which resets the alpha again. Returning true consumes all touch events on
					// the image.
					case MotionEvent.ACTION_UP:
						v.setAlpha(1f);
						pushVideo(item, currentHolder, position) ;
						// falls through
					case MotionEvent.ACTION_CANCEL:
						v.setAlpha(1f) ;
						break ;
					default:
						break;
					}
					return true;
				}
			});
			// Connected: pushes at once and shows the progress circle, reporting through the
			// fragment when the animation ends. Not connected: opens the connect screen with
			// request code 1001 and the title and URL, so the fragment can receive the result.
			holder.pushLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(SKYDeviceController.sharedDevicesController().isDeviceConnected()){
						VibratorUtil.getInstance(context).vibrateIfEnabled();
						SKYDeviceController.sharedDevicesController().getMediaManager()
						.pushVideo(item.title,
								item.getUrl(CommonUtil.getLocalIpAddress(context).getHostAddress(), app.getServerPort()));
						ClickAgent.clickLocalResourcePush(context, ClickEnum.MediaEnum.Video.toString());
						currentHolder.pushImage.setVisibility(View.GONE);
						currentHolder.circle.setVisibility(View.VISIBLE);
						currentHolder.circle.startCartoon(1) ;
						pushingPosition = position ;
						currentHolder.circle.setCartoonListener(new CircleProgress.CartoonListerner() {
							
							@Override
							public void onCartoonEnd() {
								currentHolder.pushImage.setVisibility(View.VISIBLE);
								currentHolder.circle.setVisibility(View.GONE);
								if(fragment instanceof LocalMovieFragment){
									((LocalMovieFragment)fragment).showToast();
								}
							}
						});
					} else {
						Intent intent = new Intent(context,ConnectActivity.class) ;
						intent.putExtra("title", item.title) ;
						intent.putExtra("url",item.getUrl(CommonUtil.getLocalIpAddress(context).getHostAddress(), app.getServerPort()));
						fragment.startActivityForResult(intent, 1001);
					}
				
				}
			});
			// A recycled view may still show the circle from another row's push, so every other
			// row is reset to the push icon. pushingPosition is not cleared when the animation
			// ends, so that row is skipped by this reset on later binds.
			if(position!=pushingPosition){
				currentHolder.pushImage.setVisibility(View.VISIBLE);
				currentHolder.circle.setVisibility(View.GONE);
			}
			
			SoftReference<Bitmap> sbm;
			synchronized (thumbCache) {
				sbm = thumbCache.get(keyPrefix + item.id);
			}
			// The soft reference may exist while its bitmap has already been collected. In that
			// case get() returns null and the row falls back to the default thumbnail and a
			// reload.
			if (sbm != null) {
				Bitmap bm = sbm.get();
				if (bm != null && !sbm.equals(defaultThumb)) {
					Log.d(TAG, "getView -> bm is OK" );
					holder.thumb.setImageBitmap(bm);
					return view;
				}
			}
			Log.d(TAG, "getView -> bm is default");
			holder.thumb.setImageBitmap(defaultThumb);
			
			// For example, if the row for id 42 is bound three times before its task finishes,
			// only the first bind starts a task. The other binds find 42 in pendingIds.
			if (!pendingIds.contains(item.id)) {
				pendingIds.add(item.id);
				try{
					new getThumbnails().execute(item);
				}catch(RejectedExecutionException e){
					pendingIds.remove(item.id);
				}
			}
			return view;
		}
	}
	
	private boolean scrolling = false;

	/**
	 * Records only whether the list is idle. Every state other than SCROLL_STATE_IDLE counts as
	 * scrolling.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener(){
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				scrolling = false;
			}else{
				scrolling = true;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		
	} ;
	
	
	/**
	 * Queries every external video without a selection, ordered by date added with the newest
	 * first. Returns null when the resolver gives no cursor, which showList treats as empty. On an
	 * SQLiteException it returns the items read so far, and the finally block closes the cursor on
	 * every path.
	 */
	public List<VideoData> queryVideos(Context context ,String albumName) {
		Cursor cursor = null;
		final String[] columns = { Video.Media._ID, Video.Media.DATA, Video.Media.TITLE, 
				Video.Media.DURATION,Video.Media.SIZE,Video.Media.MIME_TYPE, Video.Media.RESOLUTION };
		List<VideoData> list = new ArrayList<VideoData>();
		try {
			cursor = context.getContentResolver().query(Video.Media.EXTERNAL_CONTENT_URI, columns, null, null, Video.Media.DATE_ADDED + " desc");
			if (cursor == null) {
				return null;
			}
			while (cursor.moveToNext()) {
				final VideoData item = new VideoData();
				// Column indexes are looked up by name on each row, so the code does not depend on
				// the order of the projection array.
				item.id = cursor.getLong(cursor.getColumnIndex(Video.Media._ID));
				item.path = cursor.getString(cursor.getColumnIndex(Video.Media.DATA));
				item.title = cursor.getString(cursor.getColumnIndex(Video.Media.TITLE));
				item.duration = cursor.getLong(cursor.getColumnIndex(Video.Media.DURATION));
				item.size = cursor.getLong(cursor.getColumnIndex(Video.Media.SIZE));
				item.resolution = cursor.getString(cursor.getColumnIndex(Video.Media.RESOLUTION));
				list.add(item);
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	
	public void stop() {
		stopped = true;
	}
	
	/**
	 * Same push flow as the row click listener, but it is reached from the push icon's touch and
	 * reports the end of the animation through the host activity. It calls showToast only when
	 * that activity is a LocalResource or a LocalMediaActivity.
	 */
	private void pushVideo(final VideoData item ,
			final MediaHolder holder ,final int  position){
		if(SKYDeviceController.sharedDevicesController().isDeviceConnected()){
			VibratorUtil.getInstance(context).vibrateIfEnabled();
			SKYDeviceController.sharedDevicesController().getMediaManager()
			.pushVideo(item.title,
					item.getUrl(CommonUtil.getLocalIpAddress(context).getHostAddress(), app.getServerPort()));
			ClickAgent.clickLocalResourcePush(context, ClickEnum.MediaEnum.Video.toString());
			holder.pushImage.setVisibility(View.GONE);
			holder.circle.setVisibility(View.VISIBLE);
			holder.circle.startCartoon(1) ;
			pushingPosition = position ;
			holder.circle.setCartoonListener(new CircleProgress.CartoonListerner() {
				
				@Override
				public void onCartoonEnd() {
					holder.pushImage.setVisibility(View.VISIBLE);
					holder.circle.setVisibility(View.GONE);
					if(context instanceof LocalResource){
						((LocalResource)context).showToast();
					}else if(context instanceof LocalMediaActivity){
						((LocalMediaActivity)context).showToast();
					}
				}
			});
		}else{
			// The extra marks this connection as being made in order to push. The result comes
			// back to the fragment under request code 1001.
			Intent intent = new Intent(context,ConnectActivity.class);
			intent.putExtra("PURPOSE_FOR_CONNECTING","PURPOSE_TO_PUSH") ;
			intent.putExtra("title", item.title) ;
			intent.putExtra("url",item.getUrl(CommonUtil.getLocalIpAddress(context).getHostAddress(), app.getServerPort()));
			fragment.startActivityForResult(intent, 1001);
		}
	}
}
