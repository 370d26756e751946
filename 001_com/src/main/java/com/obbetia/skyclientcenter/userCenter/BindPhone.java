/*
 * Activity whose onCreate only runs the base setup and sets no content view.
 */
package com.obbetia.skyclientcenter.userCenter;

import android.app.Activity;
import android.os.Bundle;

public class BindPhone extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
