package com.obbetia.skyclientcenter.settings.skyTv.bluetooth;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;

public class BtDailgUtil {
	/**
	 * textStr[0] is the tip, [1] the cancel text and [2] the enter text. With no strings, both
	 * buttons take the resource texts. With one or two strings, enter keeps its layout text. A
	 * null cancelListener makes cancel dismiss. A null enterListener leaves enter without a
	 * listener, so callers' listeners must dismiss.
	 */
	public static  Dialog showDialg(Context context,View.OnClickListener cancelListener,View.OnClickListener enterListener,String...textStr){
		View view = View.inflate(context, R.layout.wifi_already_connect_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.dialog_Fullscreen);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);

		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button enter = (Button) view.findViewById(R.id.enter);
		TextView tips_text = (TextView) view.findViewById(R.id.tips_text);
		if(textStr.length>2){
			tips_text.setText(textStr[0]);
			enter.setText(textStr[2]);
			cancel.setText(textStr[1]);
		}else if(textStr.length>1){
			tips_text.setText(textStr[0]);
			cancel.setText(textStr[1]);
		}else if(textStr.length>0){
			tips_text.setText(textStr[0]);
		}else{
			enter.setText(R.string.clear);
			cancel.setText(R.string.cancel);
		}
		if(cancelListener==null){
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else{
			cancel.setOnClickListener(cancelListener);
		}
		
		if(enterListener!=null)
			enter.setOnClickListener(enterListener);
		return dialog;
	}
}
