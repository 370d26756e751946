package com.obbetia.skyclientcenter.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

/**
 * QR scan page opened by MainActivity for a result. No scanning library is built in, so it tells
 * the user that scanning is not available here and returns no text (RESULT_CANCELED) on back.
 */
public class CaptureActivity extends NewMobileActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.capture_activity);
		((TextView) getTBMiddleText()).setText(R.string.capture_title);
	}
}
