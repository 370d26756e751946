/*
 * Shows a bottom-anchored, full-width dialog listing the sources a search keyword was found on,
 * and opens the tapped source's first URL in WebActivity. The constructor builds the list, adapter
 * and dialog at once. showSearchResults later fills the adapter and shows the dialog, and a row
 * tap starts the page and then dismisses the dialog.
 */
package com.obbetia.skyclientcenter.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.BaseAdapterE;
import com.obbetia.skyclientcenter.base.app.ViewHolder;
import com.obbetia.skyclientcenter.base.http.bean.Search;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;
import com.obbetia.skyclientcenter.web.WebActivity;

import java.util.List;

public class SelectSourcePopuWindow implements AdapterView.OnItemClickListener {

	private Activity activity;
	private Myadapter adapter;
	private Dialog dialog;

	public SelectSourcePopuWindow(Activity context) {
		activity = context;
		initView();
	}

	private ListView listView;

	private void initView() {
		View popView = View.inflate(activity, R.layout.search_popup_window,
				null);
		listView = (ListView) popView.findViewById(R.id.list);
		adapter = new Myadapter(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		dialog = new Dialog(activity, R.style.dialog_Fullscreen);
		configureDialog(dialog);
		dialog.setContentView(popView);

		// The cast works only after setContentView has attached popView to the dialog's content
		// frame; a view inflated with a null root has no layout params before that, so this step
		// must stay after setContentView.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) popView
				.getLayoutParams();
		params.width = CommonUtil.getScreenWidth(activity);
	}

	/**
	 * Anchors the window to the bottom of the screen, dims what lies behind it to 0.9 and lets a
	 * tap outside the dialog cancel it.
	 */
	private static void configureDialog(Dialog dialog) {
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.dimAmount = 0.9f;
		dialog.getWindow().setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
	}

	private class Myadapter extends BaseAdapterE<Search.GetKeyWordFrom> {

		public Myadapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Rows are reused when the list passes in a convertView; only a null one is inflated
			// from item_search_select.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_search_select, null);
			}
			TextView tv = (TextView) ViewHolder.get(convertView, R.id.text);
			ImageView img = (ImageView) ViewHolder.get(convertView, R.id.img);

			Search.GetKeyWordFrom bean = getItem(pos);
			tv.setText(bean.fromName);
			imgLoader.displayImage(bean.fromImageUrl, img, ImageOptionUtils.defaultImageOptions);

			return convertView;
		}
	}

	public void showSearchResults(List<Search.GetKeyWordFrom> searchResults) {

		// A null or empty list keeps the previous rows and does not show the dialog; otherwise the
		// rows are replaced wholesale rather than merged with the old ones.
		if (searchResults != null && !searchResults.isEmpty()) {
			adapter.getList().clear();
			adapter.getList().addAll(searchResults);
			adapter.notifyDataSetChanged();

			dialog.show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Search.GetKeyWordFrom bean = (Search.GetKeyWordFrom) parent.getItemAtPosition(pos);
		Intent intent = new Intent(activity, WebActivity.class);

		// The "search" string resource is passed as the fallback argument when resolving a source
		// name for firstUrl.
		String rsName = CommonUtil.resolveSourceName(activity, bean.firstUrl,
				activity.getString(R.string.search));
		intent.putExtra("rsName", rsName);
		intent.putExtra("url", bean.firstUrl);

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_right_in,
				R.anim.activity_left_out);

		if (dialog != null)
		{
			dialog.dismiss();
		}
	}
}
