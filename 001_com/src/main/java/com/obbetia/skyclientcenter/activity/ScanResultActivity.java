package com.obbetia.skyclientcenter.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

/**
 * Shows the text of a scanned code, given in the "text" extra.
 */
public class ScanResultActivity extends NewMobileActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.scan_result_activity);
		((TextView) getTBMiddleText()).setText(R.string.scan_result_title);
		((TextView) findViewByChildId(R.id.scan_result_text)).setText(getIntent().getStringExtra("text"));
	}
}
