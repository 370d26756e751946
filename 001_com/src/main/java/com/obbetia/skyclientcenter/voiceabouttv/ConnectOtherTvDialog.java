/*
 * Dialog that keeps the given context and client and, on creation, removes its title bar and sets
 * the window's blur-behind flag.
 */
package com.obbetia.skyclientcenter.voiceabouttv;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.obbetia.deservice.SRTDEUDPServiceClient;

public class ConnectOtherTvDialog extends Dialog implements android.view.View.OnClickListener{

    private SRTDEUDPServiceClient client;
    private EditText mRtspText;
    private Context context;
    
	public ConnectOtherTvDialog(Context context, int theme,SRTDEUDPServiceClient client) {
        super(context, theme);
        this.context = context;
        this.client = client;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added to the window.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setFlags takes a value and a mask: FLAG_DITHER is in the mask but not the value, so
        // dithering is cleared while blur-behind is set.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND | WindowManager.LayoutParams.FLAG_DITHER);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		}
	}

}
