/*
 * Fills a list of app search results and keeps each row's action button in line with that app's
 * install or download state. setData appends a page of results, refreshes, and asks AppManager for
 * the status of just that page's packages. Each status result is matched back to its row by
 * package name and stored on it, followed by another refresh. Every refresh also switches the
 * activity's pull-to-refresh view between loading more from the end and disabled, depending on how
 * many results are held.
 */
package com.obbetia.skyclientcenter.application.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obbetia.deservice.api.SKYAppManager;
import com.obbetia.deservice.api.data.AppMessage;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.application.AppSearchActivity;
import com.obbetia.skyclientcenter.application.bean.AppStrings;
import com.obbetia.skyclientcenter.application.data.AppManager;
import com.obbetia.skyclientcenter.application.view.AppBtn;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.http.bean.app.SeachResultBean;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;

import java.util.List;

public class AppSearchResultAdapter extends AppBaseApdater<SeachResultBean.SeachResultData> {

	public AppSearchResultAdapter(Context context, AbsListView listview) {
		super(context, listview);

	}

	public void updataStatus() {
		// Re-queries the status of every result currently held, not just the last page.
		updataStatus(AppStrings.getSeachResultList(getList()));
	}

	public void updataStatus(List<String> packageList) {
		AppManager.getInstance().getAppListStatus(packageList,
				new SKYAppManager.GetAppStatusCallback() {

					@Override
					public void onAppStatusGot(AppMessage.Result.GetAppStatusResult result) {
						// If the package is no longer in the list, getItem returns null; the
						// exception that follows is caught, so that result is dropped.
						try {
							SeachResultBean.SeachResultData data = getItem(result.appinfo.pkgName);
							data.setStatus(result);
							data.apkPath = result.appinfo.apkPath;
							data.progrss = result.progrss;
							notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	public void setData(List<SeachResultBean.SeachResultData> list) {
		// Appends rather than replaces, so successive pages accumulate.
		getList().addAll(list);
		notifyDataSetChanged();
		updataStatus(AppStrings.getSeachResultList(list));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_app_search_list, null);
		}

		TextView name = (TextView) ViewHolder.get(convertView, R.id.name);
		AppBtn btn = (AppBtn) ViewHolder.get(convertView, R.id.btn);
		ImageView icon = (ImageView) ViewHolder.get(convertView, R.id.icon);
		TextView downCount = (TextView) ViewHolder.get(convertView, R.id.downCount);

		SeachResultBean.SeachResultData data = getItem(position);

		name.setText(data.getName());
		downCount.setText(data.getDownloads());
		imgLoader.displayImage(data.getLmg(), icon, ImageOptionUtils.defaultImageOptions);

		// The button gets the package, main activity, id and name, plus the row's data carrying
		// the status, apkPath and progress set by updataStatus.
		btn.displayStatus(new AppBtn.AppBtnBean(data.getPackagename(), data
				.getMainActivity(), data.getId(), data.getName()), data);
		return convertView;
	}

	@Override
	public SeachResultBean.SeachResultData getItem(String packageName) {
		// Linear scan by package name; an empty or null name, or no match, gives null.
		if (TextUtils.isEmpty(packageName)) {
			return null;
		}
		for (int i = 0; i < getCount(); i++) {
			SeachResultBean.SeachResultData data = getItem(i);
			if (packageName.equals(data.getPackagename())) {
				return data;
			}
		}
		return null;
	}

	@Override
	protected View getEmptyView() {
		ImageView view = new ImageView(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setScaleType(ImageView.ScaleType.CENTER);
		view.setLayoutParams(lp);
		view.setImageResource(R.drawable.prompt_search);
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();

		// context must be an AppSearchActivity or the cast fails. With 20 or more results, pulling
		// from the end is enabled to load more; with 15 it is disabled.
		if (getCount() >= 20) {
			((AppSearchActivity) context).mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}else{
			((AppSearchActivity) context).mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		
	}

}
