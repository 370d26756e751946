package com.obbetia.skyclientcenter.adv;

import android.content.Context;
import android.content.Intent;

import com.obbetia.skyclientcenter.activity.QAWebActivity;

/**
 * A plain web page (notices, ads, feature introductions) under a title. Takes extras "url" and
 * "title", as QAWebActivity does.
 */
public class NormalWebActivity extends QAWebActivity {

	public static void start(Context context, String url, String title) {
		Intent intent = new Intent(context, NormalWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
}
