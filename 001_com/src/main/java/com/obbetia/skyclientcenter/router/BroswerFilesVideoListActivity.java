/*
 * Shows one directory of an HTTP share as a list of files of a single media type. onCreate reads
 * the directory path and the wanted type from the intent, shows the loading widget and starts a
 * SearchTask. The task downloads the directory's listing page and parses each li entry with Jsoup.
 * It keeps the files whose CommonUtil media type equals fragmentType. On the main thread it copies
 * them into fileItems, the list the adapter shares, then posts message 11 so the handler hides the
 * loading widget and refreshes the list. Tapping a file hands its URL to another app through a
 * VIEW intent.
 */
package com.obbetia.skyclientcenter.router;

import com.obbetia.config.HostConfig;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.widget.LoadingWidget;
import com.obbetia.skyclientcenter.router.utils.CommonUtil;
import com.obbetia.skyclientcenter.router.utils.FileItem;
import com.obbetia.skyclientcenter.router.utils.HttpUtil;
import com.obbetia.skyclientcenter.router.view.VideoListAdapter;
import com.obbetia.skyclientcenter.util.PushUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BroswerFilesVideoListActivity extends NewMobileActivity{
	LoadingWidget loadingWidget;
	private final String tag = "HttpFilesTypeBroswerActivity";
	private Context context = this;
	private ListView listView;
	private VideoListAdapter adapter;
	private SearchTask searchTask = null;
	/**
	 * The adapter holds this exact list instance, so results are cleared and refilled in place;
	 * assigning a new list would leave the adapter showing the old one.
	 */
	private ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
	/**
	 * Prefixed to each entry's href, which the listing gives as a path starting at the server
	 * root.
	 */
	private String baseUrl = "http://home.example";
	/**
	 * Only entries whose media type equals this value (1, 2 or 3) are kept; it defaults to 2 when
	 * the intent carries no fragment_type_key.
	 */
	private int fragmentType = 2;
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_router_file_list);
        findViewById(R.id.back_title_layout).setVisibility(View.VISIBLE);
        setTitleBarVisible(false);
        
        loadingWidget = new LoadingWidget(context);
        
        String path = getIntent().getStringExtra("path_index_key");
        fragmentType = getIntent().getIntExtra("fragment_type_key", 2);
        ((TextView)findViewById(R.id.select_title)).setText(path.split("/")[path.split("/").length-1]);
        
        findViewById(R.id.vBack).setOnClickListener(clickListener);
        
        listView = (ListView)findViewById(R.id.files_list);
        adapter = new VideoListAdapter(this, fileItems,listView, 2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        
        // The widget is hidden only when the handler receives message 11 after the task finishes.
        showLoading(null);
        startSearch(path,true);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void startSearch(String path,boolean first) {
		// At most one search runs at a time; a request made while a task is still running is
		// dropped, not queued.
		if (searchTask == null || searchTask.getStatus().equals(SearchTask.Status.FINISHED))
		{
			searchTask = new SearchTask();
			searchTask.execute(path);
		}
	}
	
	private void showLoading(String msg)
	{
		loadingWidget.show();
	}

	private void hideLoading()
	{
		loadingWidget.hide();
	}
	
	class SearchTask extends AsyncTask<String, Void, Void>
	{
		/**
		 * Filled on the background thread and copied into fileItems only in onPostExecute, so the
		 * adapter's list changes only on the main thread.
		 */
		ArrayList<FileItem> results = new ArrayList<FileItem>();
		
		public SearchTask()
		{
			super();
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(String... params)
		{
			return fetchFiles(params);			
		}

		@Override
		protected void onPostExecute(Void result)
		{
			showResults(result);
		}

		protected Void fetchFiles(String... urls)
		{
			try
			{
				// substring(26) drops the "http://home.example/share/" prefix before re-encoding the path
				String str=HttpUtil.fetchText("http://home.example/share/"+URLEncoder.encode(urls[0].substring(26), "UTF-8").replaceAll("\\+", "%20"));
				if (str != null){
					Document mDoc = Jsoup.parse(str);
					if (mDoc != null && mDoc.getAllElements().size() > 0){
						Elements liList=mDoc.select("li");
						for(Element item:liList){
							Elements aList=item.select("a[href]");
							String title=aList.text();
							String url=baseUrl+aList.attr("href");
							url=url.replaceAll(" ", "%20");
							// An href ending in "/" is a directory; only files are ever added to
							// results.
							boolean isFile=!aList.attr("href").endsWith("/");
							String smallText=item.select("small").text();
							// The small text has its spaces removed and is split on "-": the first
							// part holds the modified time, the last part the size.
							String smallTextArray[]=smallText.replace(" ", "").trim().split("-");
							// If "modified:" or "GMT" is missing, indexOf returns -1 and substring
							// throws; the outer catch then ends the scan, keeping the entries
							// collected so far.
							String updateText=smallTextArray[0].substring(smallTextArray[0].indexOf("modified:"),smallTextArray[0].indexOf("GMT")-3);
							String fileSize=smallTextArray[smallTextArray.length-1];
							// Everything after "GMT" is passed to getMediaType together with the
							// URL.
							String httpTime=smallTextArray[0].substring(smallTextArray[0].indexOf("GMT")+3);
							if (isFile)
							{
								// Names starting with a dot are hidden files and are skipped.
								if (title.startsWith("."))
								{
									continue;
								}
								
								int type = 0;
								type = CommonUtil.getMediaType(url, httpTime);
								
								// Any fragmentType other than 1, 2 or 3 keeps no entries at all.
								switch(fragmentType){
								case 1:
									if (type == 1)
									{
										FileItem item2 = new FileItem(title, url, isFile, type, updateText, fileSize);
										results.add(item2);
									}
									break;
								case 2:
									if (type == 2)
									{
										FileItem item2 = new FileItem(title, url, isFile, type, updateText, fileSize);
										results.add(item2);
									}
									break;
								case 3:
									if (type == 3)
									{
										FileItem item2 = new FileItem(title, url, isFile, type, updateText, fileSize);
										results.add(item2);
									}
									break;
								}
								
							}
						}										
	
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return null;
		}

		protected void showResults(Void result)
		{
			super.onPostExecute(result);			
			// Clearing first makes the list show only the latest listing; an empty or failed fetch
			// leaves the list empty.
			fileItems.clear();
			if (!results.isEmpty())
			{
				for(FileItem item : results)
				{
					fileItems.add(item);
				}					
			}

			// The adapter refresh and loading-widget hide go through the handler as message 11.
			handler.sendEmptyMessage(11);
		}
	}

	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		
			switch(msg.what)
			{
			
			case 11:
				hideLoading();
				adapter.notifyDataSetChanged();
				break;
			// Starts a new search using the URL carried in msg.obj.
			case 49:
				startSearch((String) msg.obj,true);
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.vBack:
				finish();
				break;
			}
		}
		
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes fileItems directly, because it is the adapter's own data.
			FileItem item = fileItems.get(position);
			if (item.isFile()){
				String url = item.getUrl();
				int type = item.getMediaType();
				Intent intent=new Intent("android.intent.action.VIEW");
				
				try {
					// Strips the prefix, turns "%20" back into spaces and re-encodes the
					// remainder, so every character of the path is encoded the same way; if
					// encoding fails, the stored URL is used unchanged.
					url = "http://home.example/share/"+URLEncoder.encode(url.substring(26).replace("%20", " "), "UTF-8").replace("+", "%20");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.d("",  "url: "+url);
				Uri uri = Uri.parse(HostConfig.url(url));
				String mimeType="";
				if (item.getName().endsWith(".m3u8") || item.getName().endsWith(".rmvb")  || item.getName().endsWith(".RMVB") || item.getName().endsWith(".flv") || item.getName().endsWith(".mkv") || item.getName().endsWith(".MKV")){
					mimeType = "video/*";
				}
				switch(type){
					case 1://image
						intent.setDataAndType(uri,"image/*");
						break;
					case 2://music
						intent.setDataAndType(uri,"audio/*");
						break;
					case 3://video
						intent.setDataAndType(uri,"video/*");
						break;
					default:
						intent.setDataAndType(uri,mimeType);
						break;
				}
				// If no app accepts the typed intent, it is retried with no type; if that also
				// throws, a short toast reports that the file can't be streamed.
				try{
					startActivity(intent);
				}
				catch(Exception e){
					intent.setDataAndType(uri, null);
					try{
						startActivity(intent);
					}
					catch(Exception e2){
						Toast.makeText(getApplicationContext(), "该文件不支持流媒体播放", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
			}
			else{
				// Directory branch: shows the loading widget again and lists the tapped
				// directory's URL.
				showLoading(null);
				String url = item.getUrl();
				startSearch(url,false);	
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			ret = true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// For request 1001 with RESULT_OK, the item at the adapter's last position is sent to
		// PushUtil.pushLocalVideo by name and URL.
		if (requestCode == 1001 && resultCode == RESULT_OK)
		{
			FileItem file = adapter.getFileItem(adapter.getLastPosition());
			PushUtil.getInstance(context).pushLocalVideo(context, file.getName(), file.getUrl());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
