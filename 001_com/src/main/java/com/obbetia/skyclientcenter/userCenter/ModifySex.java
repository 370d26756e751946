/*
 * Marks the row whose label equals the passed text and finishes with RESULT_OK as soon as either
 * row is tapped. The top bar's right item is hidden, as there is no save step.
 */
package com.obbetia.skyclientcenter.userCenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;

/**
 * 修改性别：extra "sex" 为当前显示的性别文字；选中一项即返回，extra "sex" 为 R.array.sex 中的下标（从 0 起）
 */
public class ModifySex extends NewMobileActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.modify_sex);
		((TextView) getTBMiddleText()).setText(R.string.modify_sex);
		getTBRightItem().setVisibility(View.GONE);
		String[] sexes = getResources().getStringArray(R.array.sex);
		CharSequence current = getIntent().getCharSequenceExtra("sex");
		// The row and check arrays line up by index with R.array.sex: index 0 is the male row and
		// 1 the female row.
		int[] rows = { R.id.sex_male, R.id.sex_female };
		int[] checks = { R.id.sex_male_check, R.id.sex_female_check };
		for (int i = 0; i < rows.length; i++) {
			final int choice = i;
			findViewById(checks[i]).setVisibility(
					current != null && sexes[i].contentEquals(current) ? View.VISIBLE : View.INVISIBLE);
			findViewById(rows[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("sex", choice);
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
	}
}
