/*
 * Reads an NFC tag's ID and, for known IDs, opens the connection screen with preset network
 * credentials. onCreate sets up the title bar, then closes the screen when the device has no NFC
 * adapter or it is switched off. A tag arrives either as the launching intent, handled in onResume
 * when its action is ACTION_TECH_DISCOVERED, or through onNewIntent. Both paths go through
 * handleTag, which turns the ID into hex, shows it, and then either forwards to ConnectActivity or
 * reports that the device is not bound, finishing the activity after any non-empty ID.
 */
package com.obbetia.skyclientcenter.nfc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.connect.ConnectActivity;
import com.obbetia.skyclientcenter.video.utils.CommonUtils;

@SuppressLint("NewApi")
public class NFCActivity extends NewMobileActivity {

	private NfcAdapter nfcAdapter;
	private TextView statusText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_nfc);
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		statusText = (TextView) findViewByChildId(R.id.text);

		ImageView backItem = (ImageView) getTBLeftItem();
		backItem.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
				this, R.drawable.titlebar_icon_back));
		backItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView statusTitlebarText = (TextView) getTBMiddleText();
		statusTitlebarText.setText("NFC");

		if (nfcAdapter == null) {
			Toast.makeText(this, "设备不支持NFC！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		if (!nfcAdapter.isEnabled()) {
			Toast.makeText(this, "请在系统设置中先启用NFC功能！", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Covers a launch by the tag itself; tags seen while the screen is already open come
		// through onNewIntent.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())) {
			handleTag(getIntent());
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void handleTag(Intent intent){
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		if (tag != null) {
			// bytesToHex returns null for a missing or empty ID, so "UID:null" is shown and the
			// isEmpty check below returns early.
			String uid = bytesToHex(tag.getId());
			statusText.setText("UID:" + uid);
			
			if (TextUtils.isEmpty(uid)){
				return;
			}
			// Two fixed IDs each map to a fixed network name and password, passed to
			// ConnectActivity as the "ssid" and "pass" extras. The match is exact, so it depends
			// on the lowercase, "0x"-prefixed form bytesToHex produces.
			if ("0x046ac33a853280".equals(uid)){
				Intent conIntent = new Intent(this, ConnectActivity.class);
				conIntent.putExtra("ssid", "Coocaa-17399");
				conIntent.putExtra("pass", "");
				CommonUtils.startActivityWithAnim(this, conIntent);
				finish();
				
			} else if ("0x0437c23a853280".equals(uid)){
				Intent conIntent = new Intent(this, ConnectActivity.class);
				conIntent.putExtra("ssid", "Coocaa-96339");
				conIntent.putExtra("pass", "<wifi-password>");
				CommonUtils.startActivityWithAnim(this, conIntent);
				finish();
				
			} else {
				Toast.makeText(this, "您还没有绑定该设备", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes getIntent return this intent in later lifecycle calls such as onResume.
		setIntent(intent);
		System.out.println("action=" + intent.getAction());
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (tag != null) {
			handleTag(intent);
		}
	}

	/**
	 * Each byte becomes two lowercase hex digits after a "0x" prefix; bytes {0x04, 0xA6} give
	 * "0x04a6". The 0x0F mask after the shift removes the sign extension of negative bytes, so the
	 * high nibble stays correct.
	 */
	private String bytesToHex(byte[] src) {
		String  ret = null;
		StringBuilder stringBuilder = new StringBuilder("0x");
		if (src == null || src.length <= 0) {
			return ret;
		}
		char[] buffer = new char[2];
		for (int i = 0; i < src.length; i++) {
			buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
			buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
			System.out.println(buffer);
			stringBuilder.append(buffer);
		}
		ret = stringBuilder.toString();
		return ret;
	}
}
