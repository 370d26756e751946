/*
 * Floating close button shown in a PopupWindow centered on the top-right corner of an anchor view.
 * Tapping it hands the data from the last showAt call to the listener. The popup does not close
 * itself on a click; the caller has to call dismiss.
 */
package com.obbetia.skyclientcenter.home.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.obbetia.skyclientcenter.R;

public class PopupCloseBtn implements View.OnClickListener {

	PopupWindow popupWindow;
	public View closeButton;
	PopupCloseBtnListener listener;
	Object anchorData;
	int closeWidth, closeHeight;

	public PopupCloseBtn(Context context, PopupCloseBtnListener l) {
		listener = l;

		View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.view_popup_close_btn, null);

		closeButton = contentView.findViewById(R.id.ivClose);
		// The size comes from the inflated layout parameters, so the XML has to give the button
		// fixed dimensions rather than wrap_content or match_parent, which are negative constants.
		closeWidth = closeButton.getLayoutParams().width;
		closeHeight = closeButton.getLayoutParams().height;

		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.PopupCloseBtnAnim);
		popupWindow.setOutsideTouchable(true);// 设置这个parent才能接受到touch事件。
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		// A transparent background lets the popup receive touches outside its content.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		closeButton.setOnClickListener(this);
	}

	public void showAt(View anchorView, Object data) {
		anchorData = data;
		int[] xy = new int[2];
		anchorView.getLocationOnScreen(xy);
		// Centers the button on the anchor's top-right corner: an anchor at (100, 400) that is 200
		// px wide, with a 40x40 button, gives x 280 and y 380.
		int x = xy[0] + anchorView.getWidth() - closeWidth / 2;
		int y = xy[1] - closeHeight / 2;
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (listener != null)
			listener.onCloseClick(anchorData);
	}

	public interface PopupCloseBtnListener {
		void onCloseClick(Object anchorData);
	}
}
