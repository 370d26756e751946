/*
 * Screen that takes an email address and either binds it to an account or requests a password
 * reset by email, chosen by the intent's type extra (0 binds, any other value resets). A text
 * watcher enables the send button only while the trimmed input matches emailRegx. Pressing it
 * starts VerifyTask with the account and password from the intent, or ResetPWDTask with the email.
 * Both tasks show a non-cancelable loading dialog, call WebUser off the main thread and treat only
 * an HTTP 200 result as success. Success closes the screen and failure shows a toast.
 */
package com.obbetia.skyclientcenter.userCenter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;

import java.net.HttpURLConnection;
import java.util.concurrent.Executors;

public class BindEmail extends NewMobileActivity {

	private String emailRegx = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

	/**
	 * Codes passed to showToast to choose the failure message.
	 */
	private final int BIND_FAILED = 0;
	private final int RESET_FAILED = 1;

	private EditText mEmailText;
	/**
	 * Last trimmed input, refreshed on every edit; sent as the email when the button is pressed.
	 */
	private String mInuptEmail;
	private View mVerifyButton;
	private TextView mVerifyText;

	private Dialog mTips;
	private ImageView loading;
	private AnimationDrawable loadingDrawable;
	private ImageView statusImage;
	private TextView statusText;

	/**
	 * 0 for binding an email, any other value for password reset.
	 */
	private int type;
	/**
	 * Credentials from the intent, sent only by VerifyTask.
	 */
	private String account;
	private String password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.bind_email);
		// type must be read before initTittle, which picks the title from it.
		type = getIntent().getIntExtra("type", 0);
		initTittle();

		initView();

		initTipDialog();

		account = getIntent().getStringExtra("account");
		password = getIntent().getStringExtra("password");
	}

	private void initTittle() {
		ImageView left = (ImageView) getTBLeftItem();
		left.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
				BindEmail.this, R.drawable.web_close));
		left.setOnClickListener(myOnclick);

		View right = getTBRightItem();
		right.setVisibility(View.GONE);

		TextView middle = (TextView) getTBMiddleText();
		if (type == 0) {
			middle.setText(R.string.bind_email);
		} else {
			middle.setText(R.string.find_password);
		}
	}

	/**
	 * 初始化全部view
	 */
	private void initView() {

		// The button gets no click listener here; the email watcher attaches one once the input is
		// valid.
		mVerifyButton = findViewById(R.id.send_verify_email_button);

		mEmailText = (EditText) findViewById(R.id.input_email);

		mVerifyText = (TextView) findViewById(R.id.send_verify_email_text);

		mEmailText.addTextChangedListener(mEmailWatcher);
	}

	/**
	 * 监听邮箱地址框内容变化
	 */
	private TextWatcher mEmailWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			mInuptEmail = s.toString().trim();

			if (TextUtils.isEmpty(mInuptEmail)) {

				cannotVerify();

			} else {
				// The whole trimmed text must fit the pattern, so extra characters after a valid
				// address disable sending.
				if (mInuptEmail.matches(emailRegx)) {

					canVerify();

				} else {

					cannotVerify();
				}

			}
		}
	};

	/**
	 * 界面按键回调函数
	 */
	private View.OnClickListener myOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_left:
				onBackPressed();
				break;
			case R.id.send_verify_email_button:
				// While this listener is attached, mInuptEmail held a matching address at the last
				// edit.
				if (type == 0) {
					// A new cached pool keeps the request from queuing behind other tasks on the
					// default serial executor.
					if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
						new VerifyTask(account, password, mInuptEmail)
								.executeOnExecutor(Executors
										.newCachedThreadPool());
					} else {
						new VerifyTask(account, password, mInuptEmail)
								.execute();
					}
				} else {
					if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
						new ResetPWDTask(mInuptEmail)
								.executeOnExecutor(Executors
										.newCachedThreadPool());
					} else {
						new ResetPWDTask(mInuptEmail)
								.execute();
					}
				}
				break;
			}
		}
	};

	/**
	 * 邮箱地址框可以使用验证码的框样式
	 */
	private void canVerify() {
		// Attaching the listener is what makes the button pressable; cannotVerify removes it
		// again.
		mVerifyButton.setOnClickListener(myOnclick);
		mVerifyButton.setBackgroundColor(0xff3eaf5a);

		mVerifyText.setTextColor(0xffffffff);
	}

	/**
	 * 邮箱地址框不可用样式
	 */
	private void cannotVerify() {
		mVerifyButton.setOnClickListener(null);
		mVerifyButton.setBackgroundColor(0xffd5d5d5);

		mVerifyText.setTextColor(0xffbcbcbc);
	}

	/**
	 * 加载消息提示组件加载进来
	 */
	private void initTipDialog() {

		mTips = new Dialog(this, R.style.loading_dialog);
		View tipsView = View.inflate(this, R.layout.tips_dialog, null);

		mTips.setContentView(tipsView);
		// Not cancelable, so the user cannot close it while a request runs; onPostExecute
		// dismisses it.
		mTips.setCancelable(false);

		loading = (ImageView) tipsView.findViewById(R.id.loading);
		// The spinner stays hidden and stopped until a task's onPreExecute starts it.
		loading.setVisibility(View.GONE);
		statusImage = (ImageView) tipsView.findViewById(R.id.status_image);
		statusText = (TextView) tipsView.findViewById(R.id.status_text);

		loadingDrawable = (android.graphics.drawable.AnimationDrawable) loading
				.getDrawable();
		loadingDrawable.stop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Runs after super so this exit animation replaces the default transition.
		overridePendingTransition(R.anim.anim_none_300ms, R.anim.from_bottom_out);
	}
	
	
	/**
	 * 请求结果回调函数
	 * @param state
	 */
	private void showToast(int state){
		switch (state) {
		case BIND_FAILED:
			ToastUtil.showToast(BindEmail.this, R.string.bind_failed);
			break;
			
		case RESET_FAILED:
			ToastUtil.showToast(BindEmail.this, R.string.email_failed);
			break;
		}
	}

	/**
	 * 绑定邮箱任务
	 */
	private class VerifyTask extends AsyncTask<Void, Void, Boolean> {

		private final String mAccount;
		private final String mPassword;
		private final String mEmail;

		public VerifyTask(String account, String password, String email) {
			mAccount = account;
			mPassword = password;
			mEmail = email;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			mTips.show();
			loadingDrawable.start();
			loading.setVisibility(View.VISIBLE);
			statusImage.setVisibility(View.GONE);
			statusText.setText(R.string.sending);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			HttpResult result = WebUser.getInstance().bindEmail(mAccount,
					mPassword, mEmail);

			// Success only for a non-null result with status 200; any other status or a null
			// result counts as failure.
			return (result != null && result.httpStatus == HttpURLConnection.HTTP_OK);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			loadingDrawable.stop();
			mTips.dismiss();

			if (result) {
				// RESULT_OK tells the launching activity the email was bound; the reset task
				// closes without setting a result.
				setResult(Activity.RESULT_OK);
				
				onBackPressed();

			} else {
				showToast(BIND_FAILED);
			}
		}
	}

	/**
	 * 找回密码任务
	 */
	private class ResetPWDTask extends AsyncTask<Void, Void, Boolean> {

		private final String mEmail;

		public ResetPWDTask(String email) {
			mEmail = email;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			mTips.show();
			loadingDrawable.start();
			loading.setVisibility(View.VISIBLE);
			statusImage.setVisibility(View.GONE);
			statusText.setText(R.string.sending);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			HttpResult result = WebUser.getInstance().resetPWDByEmail(mEmail);
			return (result != null && result.httpStatus == HttpURLConnection.HTTP_OK);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			loadingDrawable.stop();
			mTips.dismiss();

			if (result) {
				BindEmail.this.onBackPressed();

			} else {
				showToast(RESET_FAILED);
			}
		}
	}
}
