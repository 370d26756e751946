/*
 * Shows a text field titled and filled from the "tittle" and "text" intent extras, and returns the
 * edited text to the caller. The title-bar right button sends the text back as a "text" extra with
 * RESULT_OK and logs a click through ClickAgent before closing; the cancel button only empties the
 * field. Every exit goes through the overridden onBackPressed, so leaving by the back icon or back
 * key sets no result here.
 */
package com.obbetia.skyclientcenter.settings.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.app.DaActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.umeng.ClickAgent;

public class EditTextActivity extends DaActivity {

	private EditText editText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.edit_text);
		Intent intent = getIntent();
		String tittle = intent.getStringExtra("tittle");
		TextView titlebar_middle_text = (TextView) this
				.findViewById(R.id.titlebar_middle_text);
		titlebar_middle_text.setText(tittle);
		editText = (EditText) this.findViewById(R.id.edit_text);
		String text = intent.getStringExtra("text");
		editText.setText(text);
		// A missing "text" extra gives null, so the cursor is moved to the end only when there is
		// text to measure; e.g. "Living room" puts it at 11.
		if (text != null) {
			editText.setSelection(text.length());
		}
		this.findViewById(R.id.cancel).setOnClickListener(myOnClickListener);
		TextView titlebar_right = (TextView) this
				.findViewById(R.id.titlebar_right);
		titlebar_right.setText(R.string.modify);
		titlebar_right.setOnClickListener(myOnClickListener);

		ImageView titlebar_left = (ImageView) this
				.findViewById(R.id.titlebar_left);
		titlebar_left.setImageDrawable(BitmapGray
				.createPressedDrawableFromResource(this,
						R.drawable.titlebar_icon_back));
		titlebar_left.setOnClickListener(myOnClickListener);
	}

	/**
	 * Assigned at construction, so it already exists when onCreate attaches it to the three views;
	 * one listener tells the buttons apart by view id.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_left:
				onBackPressed();
				break;
			case R.id.titlebar_right:
				Intent intent = new Intent();
				intent.putExtra("text", editText.getText().toString());
				// The result is set before onBackPressed finishes the activity, so the caller
				// receives it.
				setResult(RESULT_OK, intent);
				ClickAgent.clickModifyTvName(EditTextActivity.this);
				onBackPressed();
				break;
			case R.id.cancel:
				// Empties the field but neither closes the screen nor sets a result.
				editText.setText("");
				break;
			}
		}
	};

	/**
	 * Adds the same slide transition after every finish, whether it comes from a button or the
	 * system back key.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activty_left_in,
				R.anim.activity_right_out);
	}

}
