/*
 * Shows a list of choices from the "items" extra, split on semicolons, and marks the one equal to
 * the "current" extra. A tap returns that choice as a "text" extra with RESULT_OK and closes. If
 * either extra is missing, or fewer than two choices result, the screen closes at once without a
 * result. PickerAdapter reads the items and currentString fields, which are filled in onCreate
 * before the adapter is attached.
 */
package com.obbetia.skyclientcenter.settings.tv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;

public class StringPicker extends NewMobileActivity {

	private String currentString = "";
	private String items[];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.string_picker_activity);
		ListView listView = (ListView) this.findViewById(R.id.list);
		Intent intent = getIntent();
		String tittle = intent.getStringExtra("tittle");
		ImageView titlebar_left_btn = (ImageView) getTBLeftItem();
		titlebar_left_btn
				.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
						this, R.drawable.titlebar_icon_back));
		titlebar_left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ImageView titlebar_right_btn = (ImageView) getTBRightItem();
		titlebar_right_btn.setVisibility(View.GONE);
		TextView titlebar_middle_text = (TextView) getTBMiddleText();
		titlebar_middle_text.setText(tittle);
		currentString = intent.getStringExtra("current");
		String itemsString = intent.getStringExtra("items");
		// For example, "Standard;Movie;Game" gives three entries, while a string without a
		// semicolon gives one entry and the screen closes below.
		items = itemsString == null ? null : itemsString.split(";");
		// This guard also ensures currentString is non-null before getView calls equals on it.
		if (currentString != null && items != null && items.length >= 2) {
			listView.setAdapter(new PickerAdapter());
			listView.setOnItemClickListener(itemClick);
		} else {
			// Finishes without calling setResult, so the caller gets no RESULT_OK.
			onBackPressed();
			Log.i("StringPicker", "选项少于2,没必要选");
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activty_left_in,
				R.anim.activity_right_out);
	}

	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// getItemAtPosition goes through PickerAdapter.getItem, so the returned text is the
			// exact split entry at that row.
			intent.putExtra("text", (String) parent.getItemAtPosition(position));
			setResult(RESULT_OK, intent);
			onBackPressed();
		}
	};

	private class PickerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row's child views are cached in its tag on first inflation, so recycled rows
			// skip the findViewById calls.
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(StringPicker.this,
						R.layout.string_picker_item, null);
				holder = new Holder();
				holder.selected = (ImageView) convertView
						.findViewById(R.id.selected);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.text.setText(items[position]);
			// Only an exact string match shows the check mark. Each row sets its visibility both
			// ways because recycled views keep their old state, and if no entry matches, no row is
			// marked.
			if (currentString.equals(items[position])) {
				holder.selected.setVisibility(View.VISIBLE);
			} else {
				holder.selected.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	private class Holder {
		public ImageView selected;
		public TextView text;
	}

}
