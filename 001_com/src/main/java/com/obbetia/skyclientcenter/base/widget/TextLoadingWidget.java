/*
 * Wraps a modal loading dialog that shows the widget_text_loading layout with an optional message.
 * Touching outside or pressing keys cannot close it, so it closes through dismiss() or code in the
 * listeners. show() and dismiss() print any exception from the dialog rather than throwing it.
 */
package com.obbetia.skyclientcenter.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

import java.util.HashMap;
import java.util.Map;

public class TextLoadingWidget {
	private Context context;
	private MyDialog dialog;
	private TextView infoText;

	private Map<Integer, Boolean> loadingStates = new HashMap<Integer, Boolean>();

	public TextLoadingWidget(Context context) {
		init(context);
	}

	/**
	 * Calling this again replaces the dialog and text view, and listeners set earlier stay on the
	 * old dialog.
	 */
	public void init(Context context) {
		this.context = context;

		dialog = new MyDialog(this.context, R.style.loading_dialog);
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.widget_text_loading, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);

		infoText = (TextView) view.findViewById(R.id.tvInfo);
	}

	public void setDismissListener(DialogInterface.OnDismissListener listener) {
		dialog.setOnDismissListener(listener);
	}

	public void setKeyListener(DialogInterface.OnKeyListener listener) {
		dialog.setOnKeyListener(listener);
	}

	public void setInfo(String text) {
		if(infoText!=null){
			// Null or empty text hides the message line instead of showing an empty one.
			if (!TextUtils.isEmpty(text)) {
				infoText.setText(text);
				infoText.setVisibility(View.VISIBLE);
			} else {
				infoText.setVisibility(View.GONE);
			}
		}
	}

	public void show() {
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismiss() {
		// Hiding the message here means a later show without setInfo shows no stale text.
		infoText.setVisibility(View.GONE);
		if (dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class MyDialog extends Dialog {

		public MyDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Consuming every key and ignoring back keeps the dialog open. A listener from
			// setKeyListener still sees keys first, because Dialog dispatches to it before
			// onKeyDown.
			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			return true;
		}

		@Override
		public void onBackPressed() {
			
		}
	}
}
