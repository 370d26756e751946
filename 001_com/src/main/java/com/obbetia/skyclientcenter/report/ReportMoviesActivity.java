/*
 * Screen for reporting a movie list entry: it shows the entry's name, its user name and a cover
 * image, and posts a report with one of five reasons. No row is preselected, and noChoiceSelected
 * blocks submission until a row is tapped. Choosing the third row reveals a free-text area whose
 * counter tracks how many of 100 characters are left, and the watcher trims input past that limit.
 * The reply comes back through responseHandler to handleResponse, which closes the screen on
 * success.
 */
package com.obbetia.skyclientcenter.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportMoviesActivity extends NewMobileActivity {

	public ReportData reportData;
	SkyUserDomain userDomain;
	public TVPHttp httpClient;

	Context context;
	private Button submitButton;

	private TextView movieNameText, userNameText;
	private ImageView coverImage;

	private ImageView backIcon;
	// choices
	RelativeLayout reasonLayout1, reasonLayout2, reasonLayout3, reasonLayout4,
			reasonLayout5;
	private ImageView choiceIcon1, choiceIcon2, choiceIcon3, choiceIcon4,
			choiceIcon5;
	private EditText reasonInput;
	/**
	 * Hidden at start and by every resetChoices call; it is visible only while the third row is
	 * the chosen one.
	 */
	private View othersLayout;
	private TextView wordCountText;
	/**
	 * Starts at 0 but cannot be sent until a row is tapped, since noChoiceSelected starts true.
	 */
	private int reasonId = 0;
	/**
	 * Cleared by any row tap and never set back to true, so after the first choice submitReport
	 * always sends.
	 */
	private boolean noChoiceSelected = true;

	private ImageLoader imageLoader;

	// 网络相关
	private String message;
	private int resultCode, resultData;
	TVPHttpResponseHandler responseHandler = new TVPHttpResponseHandler() {

		@Override
		public void onTVPHttpResponse(TVPUrls tag, String response, Object data) {
			handleResponse(response);
		}

		@Override
		public void onTVPHttpError(TVPUrls tag, String response, String error) {
			ToastUtil.showToast(context, "举报失败");
		}
	};

	/**
	 * bindData reads this extra with getParcelableExtra, so ReportData is passed as a Parcelable.
	 */
	public static void start(Context context, ReportData data) {
		Intent it = new Intent(context, ReportMoviesActivity.class);
		it.putExtra("data", data);
		context.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_report_movies);
		context = this;
		imageLoader = ImageLoader.getInstance();
		httpClient = TVPHttp.create(responseHandler);
		userDomain = SkyUserDomain.getInstance(context);
		initViews();
		// bindData writes into views that initViews looks up, so it must run second.
		bindData();
	}

	private void bindData() {
		// Null if the activity is started without the "data" extra; start() always adds it, and
		// the lines below dereference it.
		reportData = getIntent().getParcelableExtra("data");
		movieNameText.setText(reportData.getName());
		userNameText.setText(reportData.getUserName());
		// The cover is fetched from the post URL by the shared ImageLoader instance and set on the
		// view once loaded.
		imageLoader.displayImage(reportData.getPostUrl(), coverImage);
	}

	private void handleResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			message = json.getString("message");
			resultCode = json.getInt("result");
			resultData = json.getInt("data");
			// Success needs both result and data equal to 1. A missing key or a body that is not
			// JSON throws JSONException, which is logged and shown as a failure toast.
			if (resultCode == 1 && resultData == 1) {
				ToastUtil.showToast(context, "处理成功");
			    finish();
			} else {
				ToastUtil.showToast(context, "举报失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showToast(context, "举报失败");
		}
	}

	private void initTitleBar() {
		backIcon = (ImageView) getTBLeftItem();
		backIcon
				.setImageDrawable(BitmapGray.createPressedDrawableFromResource(this, R.drawable.titlebar_icon_back));
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) getTBMiddleText()).setText(R.string.reportmovie);
	}

	private void initViews() {
		initTitleBar();
		movieNameText = (TextView) findViewById(R.id.report_movie_name);
		userNameText = (TextView) findViewById(R.id.report_user_name);
		coverImage = (ImageView) findViewById(R.id.report_cover);

		reasonLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		reasonLayout1.setOnClickListener(clickListener);
		reasonLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		reasonLayout2.setOnClickListener(clickListener);
		reasonLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		reasonLayout3.setOnClickListener(clickListener);
		reasonLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
		reasonLayout4.setOnClickListener(clickListener);
		reasonLayout5 = (RelativeLayout) findViewById(R.id.relativeLayout5);
		reasonLayout5.setOnClickListener(clickListener);

		choiceIcon1 = (ImageView) findViewById(R.id.report_choice_no1);
		choiceIcon2 = (ImageView) findViewById(R.id.report_choice_no2);
		choiceIcon3 = (ImageView) findViewById(R.id.report_choice_no3);
		choiceIcon4 = (ImageView) findViewById(R.id.report_choice_no4);
		choiceIcon5 = (ImageView) findViewById(R.id.report_choice_no5);

		reasonInput = (EditText) findViewById(R.id.report_etInput);

		othersLayout = findViewById(R.id.others);
		othersLayout.setVisibility(View.GONE);

		wordCountText = (TextView) findViewById(R.id.word_count);
		// The counter changes only when the text changes, so until the first edit it shows
		// whatever the layout sets.
		reasonInput.addTextChangedListener(wordCountWatcher);
		// Allows the reason text to wrap over several lines.
		reasonInput.setSingleLine(false);
		submitButton = (Button) findViewById(R.id.report_btn);
		submitButton.setOnClickListener(clickListener);
	}

	/**
	 * Shared by the five rows and the submit button. Rows one to five map to reasonId 0, 2, 4, 1
	 * and 3, not to their order. The third row, reasonId 4, also opens the free-text area that the
	 * request reads.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.relativeLayout1:
				// resetChoices also hides the free-text area, so moving from the third row to
				// another hides it; the text typed so far stays in the field but is no longer
				// sent.
				resetChoices();
				noChoiceSelected = false;
				choiceIcon1.setSelected(true);
				reasonId = 0;
				break;

			case R.id.relativeLayout2:
				resetChoices();
				noChoiceSelected = false;
				choiceIcon2.setSelected(true);
				reasonId = 2;
				break;
			case R.id.relativeLayout3:
				resetChoices();
				noChoiceSelected = false;
				choiceIcon3.setSelected(true);
				othersLayout.setVisibility(View.VISIBLE);
				reasonId = 4;
				break;
			case R.id.relativeLayout4:
				resetChoices();
				noChoiceSelected = false;
				choiceIcon4.setSelected(true);
				reasonId = 1;
				break;
			case R.id.relativeLayout5:
				resetChoices();
				noChoiceSelected = false;
				choiceIcon5.setSelected(true);
				reasonId = 3;
				break;
			case R.id.report_btn:
				submitReport();

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Clears every icon and hides the free-text area; the caller then selects one row.
	 */
	private boolean resetChoices() {
		choiceIcon1.setSelected(false);
		choiceIcon2.setSelected(false);
		choiceIcon3.setSelected(false);
		choiceIcon4.setSelected(false);
		choiceIcon5.setSelected(false);
		othersLayout.setVisibility(View.GONE);
		return noChoiceSelected;
	}

	private void submitReport() {
		// Only a tap on some row clears this flag, so tapping submit before choosing just shows a
		// prompt.
		if (noChoiceSelected) {
			ToastUtil.showToast(context, "请选择举报原因");
		} else {
			// The sign joins user id, access token, yingdan id and author id with no separator and
			// is passed with the request beside the map.
			String sign = userDomain.user_id + userDomain.access_token
					+ reportData.getYingdanId() + reportData.getAuthorId();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("yingdan_id", reportData.getYingdanId());
			map.put("author_id", reportData.getAuthorId());
			map.put("user_id", userDomain.user_id);
			map.put("name", reportData.getName());
			map.put("postUrl", reportData.getPostUrl());
			map.put("reasonId", reasonId);
			// The typed text is sent only with reasonId 4; other reasons send an empty string.
			map.put("otherReason", reasonId == 4 ? reasonInput.getText().toString() : "");
			map.put("informType", reportData.getInformType());
			map.put("commentId", reportData.getCommentId());

			httpClient.sendJsonWithHeader(TVPUrls.REPORT_MOVIES, map, sign, "");
		}
		
	}

	/**
	 * Keeps wordCountText showing how many of the 100 allowed characters remain, and trims the
	 * text once it goes over.
	 */
	private TextWatcher wordCountWatcher = new TextWatcher() {
		private CharSequence temp;// s 输入的变化前
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			LogUtil.debug("wordCount", "onTextChanged =CharSequence:" + s
					+ " start:" + start + " before:" + before + " count "
					+ count);

			// At 93 characters 7 remain and the counter turns red, since 10 or fewer left is the
			// warning range. At 50 it shows 50 in grey, and past 100 it stays at 0 in red.
			int remaining = 100 - s.length();
			LogUtil.debug("wordCount", "onTextChanged s --a:" + remaining);
			if (remaining >= 0) {
				if (remaining <= 10) {
					wordCountText.setTextColor(0xffff0000);
				} else {
					wordCountText.setTextColor(Color.parseColor("#999999"));
				}
				String text = remaining + "";
				wordCountText.setText(text);
				LogUtil.debug("wordCount", "onTextChanged s --text:" + text);
			} else {
				wordCountText.setTextColor(0xffff0000);
				wordCountText.setText("0");

			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			LogUtil.debug("wordCount", "beforeTextChanged =" + s + " start:"
					+ start + " after:" + after + " count " + count);
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			LogUtil.debug("wordCount", "afterTextChanged Editable s :" + s);
			/* 记录光标位置 */
			selectionStart = reasonInput.getSelectionStart();
			selectionEnd = reasonInput.getSelectionEnd();
			// When this check passes, s.delete removes the range from one before the selection
			// start to the selection end. With a collapsed cursor at 101 that is the single
			// character at 100, and the cursor is put back at 100. Setting the text again fires
			// onTextChanged, which refreshes the counter.
			if (temp.length() > 100) {
				Toast.makeText(context, "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart - 1;
				reasonInput.setText(s);
				reasonInput.setSelection(tempSelection);
			}

		}

	};
}
