/*
 * Lists local picture, movie and music entries, and tapping one pushes the matching fragment into
 * R.id.fragmentContent through the activity's fragment manager. Each tap also reports the choice
 * to ClickAgent and LogSubmitUtil. A LocalResourceHelper built on the inflated view supplies the
 * image count handed to the album fragment. Its observers are unregistered when the fragment is
 * destroyed.
 */
package com.obbetia.skyclientcenter.local.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.home.util.LocalResourceHelper;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.torberel.view.TitleBarFragment;

public class LocalResourceFragment extends TitleBarFragment {

	private ViewGroup pictureItem;
	private ViewGroup movieItem;
	private ViewGroup musicItem;
	/**
	 * Holds the hosting activity from getActivity; the click listener casts it to Activity to
	 * reach the fragment manager.
	 */
	private Context context;

	LocalResourceHelper resourceHelper;

	@Override
	protected void onCreateView(View rootview) {
		setContentView(R.layout.local_resource_activity);

		// Context is captured before initHelper because the helper is constructed with it.
		context = getActivity();
		initViews();
		initHelper();
	}

	private void initViews() {
		setTitle(R.string.local_resource);

		pictureItem = (ViewGroup) mView.findViewById(R.id.local_picture);
		pictureItem.setOnClickListener(itemClickListener);

		movieItem = (ViewGroup) mView.findViewById(R.id.local_movies);
		movieItem.setOnClickListener(itemClickListener);

		musicItem = (ViewGroup) mView.findViewById(R.id.local_music);
		musicItem.setOnClickListener(itemClickListener);
	}

	private void initHelper() {
		resourceHelper = new LocalResourceHelper(context, mView);
	}

	/**
	 * One listener serves all three rows and dispatches on the clicked view's id.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.local_picture:
				final LocalAlbumFragment f = new LocalAlbumFragment();
				
				Bundle bundle = new Bundle();//创建Bundle对象
			    // The image count is read from the helper at click time and travels to
			    // LocalAlbumFragment as the "count" argument.
			    bundle.putInt("count", resourceHelper.getImageCount());//装入数据
				f.setArguments(bundle);//注入bundle数据
				f.enter(((Activity) context).getFragmentManager(), R.id.fragmentContent);

				ClickAgent.clickPageItemMyinfo("我的相册");
				LogSubmitUtil.submitResPageHit("本地", "图片");
				break;
			case R.id.local_movies:
				final LocalMovieFragment movieTab = new LocalMovieFragment();
				movieTab.enter(((Activity) context).getFragmentManager(), R.id.fragmentContent);

				ClickAgent.clickPageItemMyinfo("我的视频");
				LogSubmitUtil.submitResPageHit("本地", "视频");
				break;
			case R.id.local_music:
				final LocalAudioFragment audioTab = new LocalAudioFragment();
				audioTab.enter(((Activity) context).getFragmentManager(), R.id.fragmentContent);

				ClickAgent.clickPageItemMyinfo("我的音乐");
				LogSubmitUtil.submitResPageHit("本地", "音乐");
				break;
			}
		}
	};

	@Override
	public boolean onBackPress() {
		return false;
	}

	@Override
	public void onDestroy() {
		// resourceHelper is assigned only in onCreateView, so the check covers a destroy that
		// happens before the helper exists.
		if (resourceHelper != null) {
			resourceHelper.unregisterObservers();
		}
		super.onDestroy();
	}

}
