/*
 * EditText that asks the input method to show the editor action on its enter key instead of a
 * plain enter, by changing the IME options whenever an input connection is created.
 */
package com.obbetia.torberel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Edittext不响应回车键
 * 
 */
public class NoEnterEditText extends EditText {

	public NoEnterEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoEnterEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoEnterEditText(Context context) {
		super(context);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection connection = super.onCreateInputConnection(outAttrs);
		// With no connection there is nothing to configure, so outAttrs is left as the superclass
		// set it.
		if (connection == null) {
			return null;
		} else {
			// Clears only the flag that suppresses the enter action and keeps every other IME
			// option.
			outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		}
		return connection;

	}

}
