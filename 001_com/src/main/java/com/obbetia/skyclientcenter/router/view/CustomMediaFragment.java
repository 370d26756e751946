/*
 * Shows a list of media files or folders for one media type and opens whatever the user taps. The
 * type comes from the fragment arguments. The file list comes from the host activity, which must
 * implement FragmentListener; it is read first in onAttach and again in reloadFiles. The same list
 * object is handed to FileListAdapter, so refilling it and notifying the adapter updates the
 * screen. A tapped file opens in an external viewer through an ACTION_VIEW intent, and a tapped
 * folder opens in one of three browsing activities chosen by the type.
 */
package com.obbetia.skyclientcenter.router.view;

import com.obbetia.config.HostConfig;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.router.BroswerFilesMusicListActivity;
import com.obbetia.skyclientcenter.router.BroswerFilesPicGridActivity;
import com.obbetia.skyclientcenter.router.BroswerFilesVideoListActivity;
import com.obbetia.skyclientcenter.router.utils.FileItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class CustomMediaFragment extends Fragment {
	private ListView listView;
	private FileListAdapter adapter;
	private ImageView emptyTip;
	private Activity activity;
	
	/**
	 * Media type code: 1 for photos, 2 for music, 3 for video. It also selects the empty-state
	 * image and the folder browser.
	 */
	private int fragmentType = 2;
	/**
	 * Shared by reference with the adapter. It is only cleared and refilled, never replaced, so
	 * the adapter always sees the same list.
	 */
	private ArrayList<FileItem> files = new ArrayList<FileItem>();
	/* 展示专辑、相册、视频文件列表监听 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FileItem item = files.get(position);
			if (item.isFile()) { // 点击具体音乐、图片、视频
				String path = item.getUrl();
				int mediaType = item.getMediaType();
				
				Intent intent = new Intent(Intent.ACTION_VIEW);

				try {
					// Drops the first 26 characters of the item URL, percent-encodes the rest and
					// prefixes a share base. Spaces become %20 because URLEncoder emits '+', which
					// is not a space inside a URL path. If encoding fails, path keeps the raw item
					// URL.
					path = "http://media.example/share/" + URLEncoder.encode(path.substring(26), "UTF-8").replace("+", "%20");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				Log.d("", "url: " + path);
				Uri uri = Uri.parse(HostConfig.url(path));
				Log.d("", "uri: " + uri);
				String mimeType = "";
				if (item.getName().endsWith(".m3u8") || item.getName().endsWith(".rmvb") || item.getName().endsWith(".RMVB")
						|| item.getName().endsWith(".flv") || item.getName().endsWith(".mkv") || item.getName().endsWith(".MKV")) {
					mimeType = "video/*";
				}

				switch (mediaType) {
				case 1:
					intent.setDataAndType(uri, "image/*");
					break;
				case 2:
					intent.setDataAndType(uri, "audio/*");
					break;
				case 3:
					intent.setDataAndType(uri, "video/*");
					break;
				default:
					intent.setDataAndType(uri, mimeType);
					break;
				}
				try {
					startActivity(intent);
				} catch (Exception e) {
					Log.w("CustomMediaFragment", "startActivity Exception");
					// Retries with no explicit type, so any app that can handle the URI alone can
					// take it. Only if that also fails is the user told the file can't be
					// streamed.
					intent.setDataAndType(uri, null);
					try {
						startActivity(intent);
					} catch (Exception e1) {
						Toast.makeText(getActivity(), "该文件不支持流媒体播放", Toast.LENGTH_SHORT).show();
					}
				}
				
			} else { // 点击具体专辑、相册、视频目录
				// A folder tap passes the folder URL and the current type on, so the next screen
				// can fetch that folder's contents.
				Intent intent = new Intent();
				intent.putExtra("path_index_key", item.getUrl());
				intent.putExtra("fragment_type_key", fragmentType);
				
				if (fragmentType == 1) { // 相册，跳转grid图片展示
					intent.setClass(getActivity(), BroswerFilesPicGridActivity.class);
				} else if (fragmentType == 2) { // 专辑
					intent.setClass(getActivity(), BroswerFilesMusicListActivity.class);
				} else if (fragmentType == 3) { // 视频
					intent.setClass(getActivity(), BroswerFilesVideoListActivity.class);
				}
				
				startActivity(intent);
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// getInt returns 0 when the key is absent, so arguments without this key replace the
			// default 2 with 0.
			fragmentType = arguments.getInt("fragment_type_key");
		}
		
		this.activity = getActivity();
		if (this.activity != null) {
			files.clear();
			// Precondition: the host activity implements FragmentListener; otherwise this cast
			// throws ClassCastException during attach.
			files.addAll(((FragmentListener) this.activity).getFiles(fragmentType));
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d("CustomMediaFragment", "onDetach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("CustomMediaFragment", "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("CustomMediaFragment", "onCreateView");
		View view = inflater.inflate(R.layout.fragment_file_content, null, false);
		listView = (ListView) view.findViewById(R.id.files_list);
		// The adapter wraps the same files list filled in onAttach, so rows exist as soon as the
		// view is built.
		adapter = new FileListAdapter(getActivity(), files, listView, 1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		
		emptyTip = (ImageView) view.findViewById(R.id.no_source_tip);
		// The empty-state image is chosen once, here, from the count at view creation.
		if (adapter.getCount() > 0) {
			emptyTip.setVisibility(View.GONE);
		} else {
			if (fragmentType == 1) {
				emptyTip.setImageResource(R.drawable.image_photo);
			} else if (fragmentType == 2) {
				emptyTip.setImageResource(R.drawable.image_music);
			} else if (fragmentType == 3) {
				emptyTip.setImageResource(R.drawable.image_movie);
			}
			emptyTip.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	/**
	 * Refreshes the list from the host activity. It may be called from any thread, because the
	 * list change and the adapter notification are posted together onto the UI thread. It relies
	 * on onCreateView having created the adapter.
	 */
	public void reloadFiles() {
		if (activity == null)
			activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
				    // Clearing and refilling in the same UI-thread runnable as
				    // notifyDataSetChanged means the ListView never sees the list change size
				    // without being told.
				    files.clear();
				    files.addAll(((FragmentListener) activity).getFiles(fragmentType));
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
}
