/*
 * Lists the audio files (or the type given by the Intent) found in one folder of the home.example
 * share and plays a tapped file inside its own row. onCreate reads the folder path and media type
 * from the Intent and starts a SearchTask. The task fetches the folder's HTML listing off the main
 * thread, parses it with Jsoup, and keeps non-hidden files whose media type matches fragmentType.
 * Back on the main thread it copies them into fileItems and sends message 11 to refresh the
 * adapter. Playback uses one shared MediaPlayer; message 13 ticks every 100 ms to update the row's
 * clock, and playingPosition with three cached row views tracks which row shows the playback
 * state.
 */
package com.obbetia.skyclientcenter.router;

import com.obbetia.config.HostConfig;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.router.utils.FileItem;
import com.obbetia.skyclientcenter.router.utils.HttpUtil;
import com.obbetia.skyclientcenter.router.view.MusicListAdapter;
import com.obbetia.skyclientcenter.util.PushUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 浏览器：显示某一类型媒体文件列表
 */
public class BroswerFilesMusicListActivity extends NewMobileActivity {
	private final String tag = "HttpFilesTypeBroswerActivity";
	private Context context = this;

	private BottomButtonBar bottomBar; // 底部按钮条
	LoadingWidget loadingWidget;
	private ListView filesListView;// 文件列表
	private MusicListAdapter musicAdapter;// 音乐文件适配器
	private SearchTask searchTask = null;// 搜索局域网媒体文件任务
	private ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
	/**
	 * Prefix joined to each raw href in searchFiles to form an item's URL.
	 */
	private String baseUrl = "http://home.example";
	/**
	 * Read from the Intent in onCreate, defaulting to 2; searchFiles keeps only entries whose
	 * media type equals it.
	 */
	private int fragmentType = 2;//标记当前列表类型，1为图片，2为音乐，3为视频

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11://绑定文件列表
				hideLoading();
				musicAdapter.notifyDataSetChanged();
				break;
			case 49:// 打开搜索到的文件夹
				String path = (String) msg.obj;
				startSearch(path, true);
				break;
			case 13:// 音频播放
				// Each 13 schedules one check 100 ms later; while playing it writes the time and
				// sends 13 again, so ticks continue until playback stops, which clears queued 13s
				// and resets currentPosition to 0.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mediaPlayer != null && currentTimeView != null) {
							if (mediaPlayer.isPlaying()) {
								currentPosition = mediaPlayer.getCurrentPosition();
								if(currentTimeView != null){
									currentTimeView.setText(CommonUtil.formatDuration(
											currentPosition, false, false));
								}
								// The message is handled at once and the runnable waits 100 ms,
								// giving about one clock update per 100 ms.
								handler.sendEmptyMessage(13);
							} else {
								handler.removeMessages(13);
								currentPosition = 0;
							}
						}
					}
				}, 100);

				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_router_file_list);
        findViewById(R.id.back_title_layout).setVisibility(View.VISIBLE);
		bottomBar = (BottomButtonBar) findViewById(R.id.vBottomBar);
		loadingWidget = new LoadingWidget(context);
		setTitleBarVisible(false);
		// The Intent must carry path_index_key, since split is called on it directly; the last
		// segment becomes the title, so ".../Music/Pop/" shows "Pop" because split drops the
		// trailing empty piece.
		String path_index = getIntent().getStringExtra("path_index_key");
		fragmentType = getIntent().getIntExtra("fragment_type_key",2);
		String showPath[] = path_index.split("/");
		((TextView)findViewById(R.id.select_title)).setText(showPath[showPath.length-1]);
		findViewById(R.id.vBack).setOnClickListener(clickListener);
		filesListView = (ListView) findViewById(R.id.files_list);
		// Keeps the cached views of the playing row pointing at the child that currently shows it,
		// as the ListView reuses row views while scrolling.
		filesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(playingPosition < 0){
					return;
				}
				// With firstVisibleItem 5 and visibleItemCount 4, rows 5 to 8 are visible:
				// playingPosition 9 drops the cached views, 5 binds child 0 and 8 binds child 3.
				if(playingPosition < firstVisibleItem || playingPosition > firstVisibleItem+visibleItemCount-1){
					titleView = null;
					currentTimeView = null;
					playLayout = null;
					return;
				}
				if(playingPosition == firstVisibleItem){
					bindPlayingItem(view.getChildAt(0));
				}else if(playingPosition == firstVisibleItem+visibleItemCount-1){
					bindPlayingItem(view.getChildAt(visibleItemCount-1));
				}
			}
		});
		musicAdapter = new MusicListAdapter(this, fileItems, filesListView,2);
		filesListView.setAdapter(musicAdapter);
		filesListView.setOnItemClickListener(itemClickListener);
		showLoading(null);
		startSearch(path_index, true);
		// One player serves every row; it is released in onDestroy.
		mediaPlayer = new MediaPlayer();
	}

	@Override
	public void onDestroy() {
		// Handler and player are cleared so later work finds them null: showResults checks
		// handler, and an already posted tick runnable checks mediaPlayer and does nothing.
		handler.removeMessages(13);
		handler = null;
		mediaPlayer.release();
		mediaPlayer = null;
		if (null != bottomBar) {
			bottomBar.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void startSearch(String url, boolean showPro) {
		// A new task starts only when none exists or the last one has FINISHED; a request while a
		// search is pending or running is ignored.
		if (searchTask == null
				|| searchTask.getStatus().equals(AsyncTask.Status.FINISHED))
			(searchTask = new SearchTask()).execute(new String[] { url });
	}

	private void showLoading(String Description) {
		loadingWidget.show();
	}

	private void hideLoading() {
		loadingWidget.dismiss();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.vBack: {
				finish();
			}
				break;
			default:
				break;
			}
		}
	};

	// 点击文件列表事件
	private int playingPosition = -1;//正在播放监听的项位置
	/**
	 * These three views belong to the playing row; bindPlayingItem sets them and the scroll
	 * listener nulls them when the row leaves the screen, so they may be null.
	 */
	private TextView titleView;
	private View playLayout;
	private TextView currentTimeView;
	private MediaPlayer mediaPlayer;
	/**
	 * Playback position in milliseconds from getCurrentPosition, shown by the tick.
	 */
	private long currentPosition;
	/**
	 * True once onPrepared ran for the current source; cleared before each new source so a tap on
	 * the same row cannot start an unprepared player.
	 */
	private boolean prepared;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			FileItem fileItem = fileItems.get(position);
			if (fileItem.isFile()) {// 播放音乐文件
				String downloadPath = fileItem.getUrl();
				try {
					// The URL must be at least 26 characters long, or substring throws an
					// exception this catch does not handle. Only the part from index 26 on is
					// encoded, with its %20 turned back into spaces first, so its '/' become %2F
					// and its spaces become %20.
					downloadPath = "http://home.example/share/" + URLEncoder.encode(downloadPath.substring(26).replace("%20", " "),"UTF-8").replace("+", "%20");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Tapping the playing row toggles: pause if playing, otherwise resume only if
				// prepared, so a second tap before preparation finishes does nothing.
				if(playingPosition == position){
					if(mediaPlayer.isPlaying()){
						mediaPlayer.pause();
						resetPlayingItem();
						if(handler.hasMessages(13)){
							handler.removeMessages(13);
						}
					}else if(prepared){
						mediaPlayer.start();
						bindPlayingItem(view);
						handler.sendEmptyMessage(13);
					}
				}else{
					// A different row clears the old row's highlight and returns the player to
					// idle so a new data source can be set; playback and row binding wait for
					// onPrepared.
					resetPlayingItem();
					prepared = false;
					mediaPlayer.reset();
					try {
						mediaPlayer.setDataSource(HostConfig.url(downloadPath));
						mediaPlayer.prepareAsync();
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer player) {
								prepared = true;
								mediaPlayer.start();
								// Binds the row view captured at tap time; if that row has
								// scrolled, the scroll listener rebinds it when it reaches an edge
								// of the screen.
								bindPlayingItem(view);
								handler.sendEmptyMessage(13);
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
						playingPosition = -1;
						return;
					}
					
				}
				// Reached on every file tap except a failed setDataSource, so the next tap on this
				// row takes the toggle path.
				playingPosition = position;
			} else { // 打开文件夹
				showLoading(null);
				String webURL = fileItem.getUrl();
				startSearch(webURL, false);
			}
		}
	};
	
	/**
	 * Caches the row's title, clock and play-area views for the tick and reset code, writes the
	 * track's total duration, and only while playing shows the play area and colours the title
	 * green.
	 */
	private void bindPlayingItem(View itemView){
		titleView = (TextView) ViewHolder.get(itemView,
				R.id.title);
		currentTimeView = (TextView) ViewHolder.get(itemView,
				R.id.current_time);
		playLayout = ViewHolder.get(itemView,
				R.id.playLayout);
		TextView durationView = (TextView) ViewHolder.get(itemView,
				R.id.duration);
		durationView.setText(CommonUtil.formatDuration(mediaPlayer.getDuration(), false, false));
		if(mediaPlayer.isPlaying()){
			if(playLayout.getVisibility() != View.VISIBLE){
				playLayout.setVisibility(View.VISIBLE);
			}
			titleView.setTextColor(getResources().getColor(R.color.green));
		}
	}
	
	/**
	 * Undoes the highlight on the cached views but keeps the references.
	 */
	private void resetPlayingItem(){
		if(titleView != null){
			titleView.setTextColor(getResources().getColor(R.color.color_A));
		}
		if(playLayout != null){
			if(playLayout.getVisibility() == View.VISIBLE){
				playLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				return false;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When request 1001 returns OK, the adapter's last clicked item is pushed as local music
		// by name and URL.
		if (requestCode == 1001
				&& resultCode == RESULT_OK) {
			FileItem item = musicAdapter.getFileItem(musicAdapter.getClickedPosition());
			PushUtil.getInstance(context).pushLocalMusic(
					item.getName(),item.getUrl(),context);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 搜索局域网某一类型媒体文件异步任务
	 **/
	class SearchTask extends AsyncTask {
		ArrayList<FileItem> results = new ArrayList<FileItem>();

		@Override
		protected Object doInBackground(Object[] params) {
			return searchFiles((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResults((Void) result);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Void searchFiles(String... strUrl) {
			try {
				String downloadPath = strUrl[0];
				// Everything from index 26 on is form-encoded and '+' is then changed to %20, so a
				// space becomes %20, '/' becomes %2F and '%' becomes %25.
				downloadPath = "http://home.example/share/" + URLEncoder.encode(downloadPath.substring(26),"UTF-8");
				downloadPath = downloadPath.replaceAll("\\+", "%20");
				String html = HttpUtil.fetchText(downloadPath);
				// A null page, or a document with no elements, leaves results empty, so the list
				// is cleared.
				if (html != null) {
					Document doc = Jsoup.parse(html);
					if(doc == null || doc.getAllElements().size() <=0){
						return null;
					}
					// Each li is one listing entry: its a[href] gives the name and link, its small
					// text gives modification info and size.
					Elements elements = doc.select("li");
					Element element = null;
					for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
						element = (Element) iterator.next();
						Elements links = element.select("a[href]");
						Elements temp = links;
						String name = temp.text();
						String href = temp.attr("href");
						href = (baseUrl + href).replaceAll(" ", "%20");
						boolean isFile = true;
						// The raw href, before baseUrl is added, marks a folder by its trailing
						// '/'.
						if(temp.attr("href").endsWith("/")){
							isFile = false;
						}else{
							isFile = true;
						}
						// Spaces are removed and the text is split on '-': time runs from
						// "modified:" to three characters before "GMT", complete is what follows
						// "GMT", size is the last piece. A missing marker makes substring throw,
						// which ends the scan but keeps entries already added.
						String info = element.select("small").text();
						info = info.replace(" ", "");
						info = info.trim();
						String[] split = info.split("-");
						String time = split[0].substring(
								split[0].indexOf("modified:"),
								split[0].indexOf("GMT") - 3);
						String size = split[split.length - 1];
						String complete = split[0].substring(split[0]
								.indexOf("GMT") + 3);
						// Folders and names starting with '.' are skipped; a file is kept only
						// when getMediaType(href, complete) equals fragmentType, and a
						// fragmentType other than 1, 2 or 3 keeps nothing.
						if(!isFile){
							continue;
						}else if (!name.startsWith(".")) {
							int localFileType = com.obbetia.skyclientcenter.router.utils.CommonUtil.getMediaType(href, complete);
							switch(fragmentType){
							case 1:
								if(localFileType == 1){
									results.add(new FileItem(name,href,isFile,localFileType,time,size));
								}
								break;
							case 2:
								if(localFileType == 2){
									results.add(new FileItem(name,href,isFile,localFileType,time,size));
								}
								break;
							case 3:
								if(localFileType == 3){
									results.add(new FileItem(name,href,isFile,localFileType,time,size));
								}
								break;
							}
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// The found entries travel in results, not in the return value.
			return null;
		}

		@SuppressWarnings("deprecation")
		protected void showResults(Void result) {
			super.onPostExecute(result);
			FileItem item = null;
			fileItems.clear();
			if (!results.isEmpty()) {
				for (Iterator<FileItem> iterator = results
						.iterator(); iterator.hasNext();) {
					item = iterator.next();
					fileItems.add(item);
				}
			}
			if (handler != null){
				handler.sendEmptyMessage(11);
			}
		}
	}
}
