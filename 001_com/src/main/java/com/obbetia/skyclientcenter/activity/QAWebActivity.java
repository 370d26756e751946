package com.obbetia.skyclientcenter.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

/**
 * Help and question pages: the web page of FeedbackActivity under the title given in the
 * "title" extra. Takes extras "url" and "title".
 */
public class QAWebActivity extends FeedbackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			((TextView) findViewById(R.id.web_title)).setText(title);
		}
	}
}
