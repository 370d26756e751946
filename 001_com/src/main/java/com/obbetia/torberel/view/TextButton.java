/*
 * A TextView that centers its text and switches its text color with its selected state.
 */
package com.obbetia.torberel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class TextButton extends TextView {
	
	Context context;

	public TextButton(Context context) {
		super(context);
		initButton(context);
	}

	public TextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initButton(context);
	}

	public TextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initButton(context);
		
	}
	
	private void initButton(Context context){
		setGravity(Gravity.CENTER);
		this.context = context;
		
	}

	@Override
	public void setSelected(boolean selected){
		// The state is set first, so the color set next always matches it, whichever caller
		// changes the selection.
		super.setSelected(selected);
		if(selected){
			setTextColor(0xFF3EAF5A);
		}else{
			setTextColor(0xFFC8C8C8);
		}
		}

}
