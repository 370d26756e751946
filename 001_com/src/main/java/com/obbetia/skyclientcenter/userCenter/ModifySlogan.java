/*
 * Fills the field from the caller's extra and, on save, finishes with RESULT_OK and the trimmed
 * text. Unlike ModifyNickname it makes no emptiness check, so a blank slogan comes back as an
 * empty string.
 */
package com.obbetia.skyclientcenter.userCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;

/**
 * 修改个性签名：extra "slogan" 为当前签名，保存时以同名 extra 返回新签名
 */
public class ModifySlogan extends NewMobileActivity {

	private EditText mEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.modify_slogan);
		((TextView) getTBMiddleText()).setText(R.string.modify_slogan);
		setTBRightViewType(RightViewType.TEXTVIEW);
		((TextView) getTBRightItem()).setText(R.string.save_text);
		mEdit = (EditText) findViewById(R.id.modify_edit);
		// A missing extra leaves the field empty.
		mEdit.setText(getIntent().getStringExtra("slogan"));
		setTBRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("slogan", mEdit.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
