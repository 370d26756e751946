/*
 * Screen that shows a reported comment's user name and text and posts a report with one of five
 * reasons. start() passes a ReportData under the "data" extra. onCreate builds an HTTP client
 * bound to responseHandler, finds the views, then bindData reads the extra into them. Tapping a
 * reason row selects that row alone and records its reasonId, and the submit button sends the
 * report. The reply comes back through responseHandler to handleResponse, which closes the screen
 * on success.
 */
package com.obbetia.skyclientcenter.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportCommentActivity extends NewMobileActivity {

	public ReportData reportData;
	SkyUserDomain userDomain;
	/**
	 * Created in onCreate with responseHandler, so every reply to submitReport arrives in that
	 * handler's callbacks.
	 */
	public TVPHttp httpClient;

	Context context;
	private Button submitButton;

	private TextView userNameText, infoText;
	private ImageView backIcon;
	// choices
	RelativeLayout reasonLayout1, reasonLayout2, reasonLayout3, reasonLayout4,
			reasonLayout5;
	private ImageView choiceIcon1, choiceIcon2, choiceIcon3, choiceIcon4,
			choiceIcon5;
	/**
	 * Starts at 0, the value of the first row, which initViews marks selected, so a report can be
	 * sent without tapping any row.
	 */
	private int reasonId = 0;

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
	 * The extra is read back with getParcelableExtra, so ReportData travels as a Parcelable.
	 */
	public static void start(Context context, ReportData data) {
		Intent it = new Intent(context, ReportCommentActivity.class);
		it.putExtra("data", data);
		context.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_report_comment);
		context = this;
		imageLoader = ImageLoader.getInstance();
		httpClient = TVPHttp.create(responseHandler);
		userDomain = SkyUserDomain.getInstance(context);
		// initViews must run before bindData, which writes into the text views it looks up.
		initViews();
		bindData();
	}

	private void bindData() {
		// Null when the activity is launched without the "data" extra, in which case the next line
		// throws; start() always supplies it.
		reportData = getIntent().getParcelableExtra("data");
		userNameText.setText(reportData.getUserName());
		infoText.setText(reportData.getCommentInfo());
	}

	private void handleResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			message = json.getString("message");
			resultCode = json.getInt("result");
			resultData = json.getInt("data");
			// Success needs both result and data equal to 1. A body that is not JSON or lacks any
			// of the three keys read above only prints the stack trace, with no toast.
			if (resultCode == 1 && resultData == 1) {
				ToastUtil.showToast(context, "处理成功");
			    finish();
			} else {
				ToastUtil.showToast(context, "举报失败");
			}
		} catch (JSONException e) {
			e.printStackTrace();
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
		((TextView) getTBMiddleText()).setText(R.string.report);
	}

	private void initViews() {
		initTitleBar();
		userNameText = (TextView) findViewById(R.id.txtUserName);
		infoText = (TextView) findViewById(R.id.report_comment_info);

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

		choiceIcon1.setSelected(true);
		submitButton = (Button) findViewById(R.id.report_btn);
		submitButton.setOnClickListener(clickListener);
	}

	/**
	 * Shared by the five reason rows and the submit button and dispatched by view id. The reasonId
	 * values do not follow row order: rows one to five send 0, 2, 4, 1 and 3, so tapping the
	 * fourth row sends 1.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.relativeLayout1:
				// Clearing all icons first keeps exactly one selected.
				resetChoices();
				choiceIcon1.setSelected(true);
				reasonId = 0;
				break;

			case R.id.relativeLayout2:
				resetChoices();
				choiceIcon2.setSelected(true);
				reasonId = 2;
				break;
			case R.id.relativeLayout3:
				resetChoices();
				choiceIcon3.setSelected(true);
				reasonId = 4;
				break;
			case R.id.relativeLayout4:
				resetChoices();
				choiceIcon4.setSelected(true);
				reasonId = 1;
				break;
			case R.id.relativeLayout5:
				resetChoices();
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

	private void resetChoices() {
		choiceIcon1.setSelected(false);
		choiceIcon2.setSelected(false);
		choiceIcon3.setSelected(false);
		choiceIcon4.setSelected(false);
		choiceIcon5.setSelected(false);
	}

	private void submitReport() {
		// The sign is a plain string concatenation passed along with the request: user id 12,
		// token ab, yingdan id 7 and author id 9 give "12ab79".
		String sign = userDomain.user_id + userDomain.access_token
				+ reportData.getYingdanId() + reportData.getAuthorId();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("yingdan_id", reportData.getYingdanId());
		map.put("author_id", reportData.getAuthorId());
		map.put("user_id", userDomain.user_id);
		map.put("name", reportData.getName());
		map.put("postUrl", reportData.getPostUrl());
		map.put("reasonId", reasonId);
		// This screen has no free-text reason, so otherReason is always empty.
		map.put("otherReason", "");
		map.put("informType", reportData.getInformType());
		map.put("commentId", reportData.getCommentId());

		httpClient.sendJsonWithHeader(TVPUrls.REPORT_MOVIES, map, sign, "");

	}

}
