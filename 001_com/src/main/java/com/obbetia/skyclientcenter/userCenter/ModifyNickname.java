/*
 * Fills the edit field from the caller's extra and turns the top bar's right item into a save
 * label. Saving passes the check below, then finishes with RESULT_OK; leaving any other way sets
 * no result here.
 */
package com.obbetia.skyclientcenter.userCenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;

/**
 * 修改昵称：extra "nickname" 为当前昵称，保存时以同名 extra 返回新昵称
 */
public class ModifyNickname extends NewMobileActivity {

	private EditText mEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.modify_nickname);
		((TextView) getTBMiddleText()).setText(R.string.modify_nickname);
		setTBRightViewType(RightViewType.TEXTVIEW);
		((TextView) getTBRightItem()).setText(R.string.save_text);
		mEdit = (EditText) findViewById(R.id.modify_edit);
		// A missing extra leaves the field empty.
		mEdit.setText(getIntent().getStringExtra("nickname"));
		setTBRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = mEdit.getText().toString().trim();
				// Text that is empty after trimming, such as only spaces, gets a toast and the
				// screen stays open.
				if (TextUtils.isEmpty(nickname)) {
					Toast.makeText(ModifyNickname.this, R.string.nickname_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				data.putExtra("nickname", nickname);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
