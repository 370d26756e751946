package com.obbetia.skyclientcenter.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

public class DialogUtil {

	/**
	 * The message entries are the body text, the confirm label and the cancel label, in that
	 * order. Missing entries keep the layout's text, except that with no entries at all both
	 * buttons get the ok and cancel strings. Cancel always dismisses the dialog. Confirm never
	 * dismisses it on its own, so sureListener uses the returned dialog to close it.
	 */
	public static Dialog showSureDialog(final Context context, OnClickListener sureListener,String...message) {
		View view = LayoutInflater.from(context).inflate(R.layout.common_sure_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.dialog_Fullscreen);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button enter = (Button) view.findViewById(R.id.enter);
		enter.setTextColor(Color.parseColor("#9e9e9e"));
		TextView text=(TextView) view.findViewById(R.id.text);
		if(message.length>2){
			text.setText(message[0]);
			enter.setText(message[1]);
			cancel.setText(message[2]);
		}else if(message.length>1){
			text.setText(message[0]);
			enter.setText(message[1]);
		}else if (message.length==1){
			text.setText(message[0]);
		}else{
			enter.setText(R.string.ok);
			cancel.setText(R.string.cancel);
		}
		cancel.setOnClickListener(new OnClickListener() {    
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		if (sureListener != null){
			enter.setOnClickListener(sureListener);
		}
		return dialog;
	}
	
	/**
	 * At least two messages are required: the body text and the button label. Fewer entries throw
	 * ArrayIndexOutOfBoundsException. A caller that passes canceListener replaces the default
	 * dismiss, so it uses the returned dialog to close it.
	 */
	public static Dialog showSingleDialog(final Context context, OnClickListener canceListener, String... message) {
		View view = LayoutInflater.from(context).inflate(R.layout.common_single_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.voiceDialog);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		TextView text=(TextView) view.findViewById(R.id.text);
		text.setText(message[0]);
		cancel.setText(message[1]);
		if (canceListener != null){
			cancel.setOnClickListener(canceListener);
		}else{
			cancel.setOnClickListener(new OnClickListener() {    
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		return dialog;
	}
}
