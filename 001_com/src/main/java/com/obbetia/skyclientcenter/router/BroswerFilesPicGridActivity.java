/*
 * Shows a grid of the image files found in one folder of the home.example share and pushes a
 * tapped image through PushUtil. The Intent supplies the folder path, whose last segment becomes
 * the title, and the media type to keep, defaulting to 1. A SearchTask fetches and parses the
 * folder's HTML listing off the main thread and collects matching files in its own list. On the
 * main thread it copies them into fileItems, the adapter's list, and sends message 11 to hide the
 * loading widget and refresh the grid.
 */
package com.obbetia.skyclientcenter.router;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.app.DSPAplication;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.dlna.ImageData;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.view.CircleProgress;
import com.obbetia.skyclientcenter.base.widget.BottomButtonBar;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.router.utils.CommonUtil;
import com.obbetia.skyclientcenter.router.utils.FileItem;
import com.obbetia.skyclientcenter.router.utils.HttpUtil;
import com.obbetia.skyclientcenter.router.view.ImageGridAdapter;
import com.obbetia.skyclientcenter.util.PushUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 浏览器：显示某一类型媒体文件列表
 */
public class BroswerFilesPicGridActivity extends NewMobileActivity{
	private final String tag="HttpFilesTypeBroswerActivity";
	private Context context=this;
	private DSPAplication app;
	
	private BottomButtonBar bottomBar;  //底部按钮条
	LoadingWidget loadingWidget;
	private GridView gridView;// 小图片文件grid
	private ImageGridAdapter imageAdapter;// 图片文件适配器
	private SearchTask searchTask=null;// 搜索局域网小图片文件任务
	private ArrayList<FileItem> fileItems=new ArrayList<FileItem>();
	private String baseUrl="http://home.example";
	/**
	 * The default here is replaced in initViews by the Intent's value, whose own default is 1.
	 */
	private int fragmentType = 2;//标记当前列表类型，1为图片，2为音乐，3为视频

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			 case 11:// 绑定文件列表
				 hideLoading();
				 imageAdapter.notifyDataSetChanged();
				break;
			case 49:// 打开搜索到的文件夹
				 String path=(String) msg.obj;
				 startSearch(path,true);
				break;
			case 50:// 未搜索到文件
				hideLoading();
				ToastUtil.showToast(context,"未搜索到局域网多媒体文件");
				break;
			}
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.files_info_grid);
		app=((DSPAplication) this.getApplication());
		bottomBar = (BottomButtonBar)findViewById(R.id.vBottomBar);
		// initViews must run before the search so imageAdapter exists when message 11 arrives.
		initViews();
		String webURL = getIntent().getStringExtra("path_index_key");
		startSearch(webURL,true);
	}

	private void initViews() {
		setTitleBarVisible(false);
		loadingWidget = new LoadingWidget(context);
		// The Intent must carry path_index_key, since split is called on it; a value such as
		// "x/Photos/Trip" titles the screen "Trip".
		String path_index = getIntent().getStringExtra("path_index_key");
		fragmentType = getIntent().getIntExtra("fragment_type_key",1);
		String showPath[] = path_index.split("/");
		((TextView)findViewById(R.id.select_title)).setText(showPath[showPath.length-1]);
		findViewById(R.id.vBack).setOnClickListener(clickListener);
		gridView = (GridView) findViewById(R.id.info_list);
		// The adapter is built over fileItems itself, so showResults only has to refill that list
		// and notify.
		imageAdapter = new ImageGridAdapter(BroswerFilesPicGridActivity.this, R.layout.item_local_image_grid, fileItems,gridView);
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(itemClickListener);
		showLoading(null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != bottomBar) {
			bottomBar.release();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void startSearch(String url, boolean showPro) {
		// A new task starts only when none exists or the last one has FINISHED; a request while a
		// search is pending or running is ignored.
		if (searchTask == null || searchTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			searchTask = new SearchTask();
			searchTask.execute(new String[] { url });
		}
	}
	
	private void showLoading(String Description){
		loadingWidget.show();
	}
	
	private void hideLoading(){
		loadingWidget.dismiss();
	}

	private View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.vBack:{
					finish();
				}
				break;
			}
		}
	};

	//点击文件列表事件
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
								long id) {
			FileItem fileItem = fileItems.get(position);
			if (fileItem.isFile()) {// 推送图片文件
				// Shows the row's progress ring, filling over 1 s, as the push starts.
				CircleProgress progress = (CircleProgress) ViewHolder.get(view, R.id.vCircle);
				progress.setVisibility(View.VISIBLE);
				progress.startCartoon(1);
				String downloadPath = fileItem.getUrl();
				String fileName = fileItem.getName();
				Intent launchIntent = new Intent(Intent.ACTION_VIEW);
				// Records the row so onActivityResult can push the same item again when request
				// 1001 returns OK.
				imageAdapter.setSelectedPosition(position);
				PushUtil.getInstance(context).pushLocalImage(fileItem.getName(), downloadPath, context);
			} else { // 打开文件夹
				showLoading(null);
				String webURL = fileItem.getUrl();
				startSearch(webURL,false);
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode== 1001 && resultCode == RESULT_OK) {
			FileItem item=imageAdapter.getFileItem(imageAdapter.getSelectedPosition());
			PushUtil.getInstance(context).pushLocalImage(item.getName(), item.getUrl(), context);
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
				if (html != null) {
					Document doc = Jsoup.parse(html);
					// A null page, or a document with no elements, leaves results empty, so the
					// grid is cleared.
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
							int localFileType = CommonUtil.getMediaType(href, complete);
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
			List<ImageData> imageDataList = new ArrayList<ImageData>();
			if (!results.isEmpty()) {
				for (Iterator<FileItem> iterator = results.iterator(); iterator.hasNext(); ) {
					item = iterator.next();
					ImageData data = new ImageData();
					data.id = 0;
					data.url = item.getUrl();
					data.name = item.getName();
					data.thumbnailUrl = "";
					fileItems.add(item);
					imageDataList.add(data);
				}
			}
			app.setImageDataList(new ArrayList<ImageData>());
			// Sent without a null check on handler; message 11 hides the loading widget and
			// refreshes the grid.
			handler.sendEmptyMessage(11);
		}
	}
}
