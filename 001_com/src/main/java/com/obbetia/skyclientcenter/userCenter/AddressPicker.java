/*
 * Shows a bottom popup with two linked wheels for picking a province and then a city, loading both
 * lists from WebUser on background tasks. The constructor starts the province fetch, builds the
 * wheels with a placeholder row and prepares the popup. show() makes the base view visible and
 * opens the popup, and dismissing the popup hides the base view again. Each finished province
 * scroll calls updateCities, which binds a cached city list or starts a fetch, and fetched lists
 * are cached by province title. Save reports the chosen province and city to the listener.
 */
package com.obbetia.skyclientcenter.userCenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.userCenter.WebUser.WebLocation;
import com.obbetia.wheelview.OnWheelChangedListener;
import com.obbetia.wheelview.OnWheelScrollListener;
import com.obbetia.wheelview.WheelView;
import com.obbetia.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

public class AddressPicker {

	private Context mContext;

	/**
	 * Receives the chosen pair when save is pressed; if it is null, save only dismisses the popup.
	 */
	private OnAddressSetListener mOnBirthdaySetListener;

	private TextView save;

	private WheelView province, city;

	private View mBaseView;
	private View mPopView;

	private AdressArrayAdapter adapter;

	/**
	 * Rows of the province wheel; it starts as a single placeholder row and is replaced by the
	 * fetched list.
	 */
	private List<WebLocation> mProvinces = new ArrayList<WebLocation>();
	/**
	 * List currently bound to the city wheel; the save handler compares it by identity with the
	 * cached entry to tell a real city list from a placeholder.
	 */
	private List<WebLocation> mCities = new ArrayList<WebLocation>();
	/**
	 * Cache of fetched city lists keyed by province title; only non-empty results are stored, so a
	 * failed fetch is tried again on the next scroll.
	 */
	private HashMap<String, List<WebLocation>> mCitys = new HashMap<String, List<WebLocation>>();

	private PopupWindow mAddressPop;

	public interface OnAddressSetListener {
		public void onAddressSet(AddressPicker picker, WebLocation province,
				WebLocation city);
	}

	public AddressPicker(
			Context context,
			OnAddressSetListener listener,
			WebUser.WebLocation province, WebUser.WebLocation city, View baseView) {

		this.mContext = context;
		mOnBirthdaySetListener = listener;
		mBaseView = baseView;

		initData();

		initView();

		initPhotoMenu();
	}

	public void show() {
		mBaseView.setVisibility(View.VISIBLE);
		showPhotoMenu();
	}

	private void initData() {
		// On Honeycomb and later, a new cached pool lets the task run without queuing behind other
		// tasks on the default serial executor; the result is handled in
		// GetLocationTask.onPostExecute in province mode.
		if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			new GetLocationTask(1, GetLocationTask.MODE_PROVINCE, null)
					.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			new GetLocationTask(1, GetLocationTask.MODE_PROVINCE, null).execute();
		}
	}

	private void initView() {
		mPopView = View.inflate(mContext, R.layout.address_picker, null);
		mPopView.findViewById(R.id.cancel).setOnClickListener(mOnClickListener);
		save = (TextView) mPopView.findViewById(R.id.save);

		// Save starts faded and has no click listener; it is enabled only once the province list
		// has loaded.
		save.setTextColor(Color.parseColor("#67ffffff"));

		province = (WheelView) mPopView.findViewById(R.id.provice);
		city = (WheelView) mPopView.findViewById(R.id.city);

		// Placeholder row with regionId -1, so updateCities ignores it until real provinces
		// arrive.
		WebLocation web = new WebLocation();
		web.title = "查询中";
		web.regionId = -1;
		mProvinces.add(web);
		adapter = new AdressArrayAdapter(mContext, mProvinces, 0);

		province.setViewAdapter(adapter);
		province.setVisibleItems(7);

		// Both wheels share the placeholder adapter until real data is bound.
		city.setViewAdapter(adapter);
		city.setVisibleItems(7);

		province.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			// Cities are refreshed only when a scroll ends, not on every intermediate change,
			// using the province wheel's current item.
			@Override
			public void onScrollingFinished(WheelView wheel) {
				AddressPicker.this.updateCities(AddressPicker.this.city,
						AddressPicker.this.mCitys,
						AddressPicker.this.province.getCurrentItem());
			}
		});
	}

	/**
	 * Binds the city wheel to the list for the province at index, and skips placeholder rows
	 * (regionId <= 0). A missing or empty cache entry leads either to one fixed row for the three
	 * listed titles, or to a background fetch while a placeholder row is shown. A cached list is
	 * bound directly. Each branch that binds a list resets the city selection to row 0.
	 */
	private void updateCities(WheelView city,
			HashMap<String, List<WebLocation>> map, int index) {

		WebLocation provice = mProvinces.get(index);

		if (provice.regionId > 0) {
			if (map.get(provice.title) == null
					|| map.get(provice.title).size() <= 0) {

				if (provice.title.equals("台湾省")
						|| provice.title.equals("香港特别行政区")
						|| provice.title.equals("澳门特别行政区")) {
					// These titles get a single regionId -1 row that is never cached, so save
					// reports a null city for them.
					WebLocation web = new WebLocation();
					web.title = "无";
					web.regionId = -1;
					List<WebLocation> list = new ArrayList<WebLocation>();
					list.add(web);
					mCities = list;
					adapter = new AdressArrayAdapter(mContext, list, 0);
					city.setViewAdapter(adapter);
					city.setCurrentItem(0);
				} else {
					if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
						new GetLocationTask(provice.regionId,
								GetLocationTask.MODE_CITY, provice)
								.executeOnExecutor(Executors
										.newCachedThreadPool());
					} else {
						new GetLocationTask(provice.regionId,
								GetLocationTask.MODE_CITY, provice)
								.execute();
					}

					// Placeholder shown until the fetch finishes; the result replaces it only if
					// this province is still selected.
					WebLocation web = new WebLocation();
					web.title = "查询中";
					web.regionId = -1;
					List<WebLocation> list = new ArrayList<WebLocation>();
					list.add(web);
					mCities = list;
					adapter = new AdressArrayAdapter(mContext, list, 0);
					city.setViewAdapter(adapter);
					city.setCurrentItem(0);
				}

			} else {
				mCities = map.get(provice.title);
				adapter = new AdressArrayAdapter(mContext, mCities, 0);
				city.setViewAdapter(adapter);
				city.setCurrentItem(0);
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				mAddressPop.dismiss();
				break;

			case R.id.save:
				mAddressPop.dismiss();

				if (mOnBirthdaySetListener != null) {

					WebLocation provice = mProvinces.get(province
							.getCurrentItem());

					// Identity check: mCities is the cached list only after it was bound from a
					// fetch or the cache, so while a placeholder or the fixed row is shown the
					// city is reported as null.
					if (mCitys.get(provice.title) != null
							&& mCitys.get(provice.title) == mCities) {
						mOnBirthdaySetListener.onAddressSet(
								AddressPicker.this, provice,
								mCitys.get(provice.title).get(
										city.getCurrentItem()));
					} else {
						mOnBirthdaySetListener.onAddressSet(
								AddressPicker.this, provice, null);
					}

				}
				break;
			default:
				break;
			}
		}
	};

	private void initPhotoMenu() {
		mAddressPop = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mAddressPop.setAnimationStyle(R.style.PopupBottomAnimation);
		// Outside touch together with a background drawable lets a tap outside the popup dismiss
		// it.
		mAddressPop.setOutsideTouchable(true);
		mAddressPop.setBackgroundDrawable(new ColorDrawable(
				mContext.getResources().getColor(R.color.transparent)));
		mAddressPop.setOnDismissListener(popDismissListener);
	}

	private void showPhotoMenu() {
		// Focusable so the popup receives key events such as back.
		mAddressPop.setFocusable(true);
		mAddressPop.showAtLocation(mBaseView, Gravity.BOTTOM, 0, 0);
	}

	private PopupWindow.OnDismissListener popDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			mBaseView.setVisibility(View.GONE);
		}
	};

	/**
	 * Wheel adapter that draws rows grey and the row at currentValue darker; currentValue is the
	 * selection at the time the adapter was built.
	 */
	private class AdressArrayAdapter extends ArrayWheelAdapter<WebLocation> {

		int currentValue;
		int currentItem;

		public AdressArrayAdapter(Context context, List<WebLocation> items,
				int currentValue) {
			super(context, items);

			this.currentValue = currentValue;
			setTextSize(20);

			setTextColor(Color.parseColor("#cccccc"));
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);

			if (currentItem == currentValue) {
				view.setTextColor(Color.parseColor("#444444"));
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index being built so configureTextView can compare it with currentValue.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Fetches the child locations of mRegionId. mColumn decides whether the result fills the
	 * province wheel or the city wheel, and mProvinceTemp is the province that a city fetch
	 * belongs to.
	 */
	private class GetLocationTask extends
			AsyncTask<Void, Void, List<WebLocation>> {

		public static final int MODE_PROVINCE = 0;
		public static final int MODE_CITY = 1;

		private int mRegionId;
		private int mColumn;
		private WebLocation mProvinceTemp;

		public GetLocationTask(int regionId, int column, WebLocation provinceTemp) {
			mRegionId = regionId;
			mColumn = column;
			mProvinceTemp = provinceTemp;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<WebLocation> doInBackground(Void... params) {
			return WebUser.getInstance().getLocation(mRegionId);
		}

		@Override
		protected void onPostExecute(List<WebLocation> result) {

			// Null or empty results are dropped: in province mode save stays disabled, and in city
			// mode nothing is cached and the placeholder stays.
			if (result != null && result.size() > 0) {
				switch (mColumn) {
				case MODE_PROVINCE:

					save.setTextColor(Color.parseColor("#007aff"));
					save.setOnClickListener(mOnClickListener);

					mProvinces.clear();

					mProvinces = result;

					// On any change of either wheel both adapters are rebuilt with the current
					// selection, so the selected row is drawn darker.
					OnWheelChangedListener listener = new OnWheelChangedListener() {

						@Override
						public void onChanged(WheelView wheel, int oldValue,
								int newValue) {
							adapter = new AdressArrayAdapter(mContext,
									mProvinces, province.getCurrentItem());
							province.setViewAdapter(adapter);

							adapter = new AdressArrayAdapter(mContext, mCities,
									city.getCurrentItem());
							city.setViewAdapter(adapter);
						}

					};
					province.addChangingListener(listener);

					city.addChangingListener(listener);

					adapter = new AdressArrayAdapter(mContext, mProvinces, 0);
					province.setViewAdapter(adapter);

					// Loads the cities of the province at row 0.
					if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
						new GetLocationTask(mProvinces.get(0).regionId,
								GetLocationTask.MODE_CITY, mProvinces.get(0))
								.executeOnExecutor(Executors
										.newCachedThreadPool());
					} else {
						new GetLocationTask(mProvinces.get(0).regionId,
								GetLocationTask.MODE_CITY, mProvinces.get(0))
								.execute();
					}

					break;
				case MODE_CITY:

					// Cached even if the user has since scrolled away, so returning to that
					// province needs no new fetch.
					mCitys.put(mProvinceTemp.title, result);

					// Reference check: a late result for a province that is no longer selected
					// must not overwrite the city wheel.
					if (mProvinces.get(province.getCurrentItem()) != mProvinceTemp) {
						break;
					}

					mCities = result;

					adapter = new AdressArrayAdapter(mContext, mCities, 0);
					city.setViewAdapter(adapter);
					city.setCurrentItem(0);

					break;
				}

			}

		}
	}

}
