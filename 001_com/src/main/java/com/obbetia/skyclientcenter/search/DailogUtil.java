/*
 * Builds and shows a full-screen dialog saying the site cannot be pushed to. Cancel only closes
 * the dialog, while confirm finishes the hosting screen when the context is an Activity.
 */
package com.obbetia.skyclientcenter.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

public class DailogUtil {

	public static void showNoCanPushDialog(final Context context) {
		View customView = View.inflate(context,
				R.layout.wifi_already_connect_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.dialog_Fullscreen);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		// The content is set after show(), and the buttons are then found in the inflated view
		// itself.
		dialog.setContentView(customView);
		Button cancel = (Button) customView.findViewById(R.id.cancel);
		Button enter = (Button) customView.findViewById(R.id.enter);
		TextView tipsText = (TextView) customView.findViewById(R.id.tips_text);
		tipsText.setText("哎，该站点暂不支持推送...\n当前我们仅支持首页中展示的视频网站。");
		enter.setText(R.string.ok);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm does not dismiss the dialog itself; with a non-Activity context it does
				// nothing.
				if ((context) instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
	}

}
