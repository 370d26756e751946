/*
 * Confirms a new email or phone binding with a captcha. "type" and "show" come from the arguments,
 * where show is the new address or number. A non-empty captcha enables the next-step button, which
 * runs ModifyTask: it fetches an access token with the stored phone number and password, then
 * calls rebindMobileOrEmail. The get-captcha button resends through GetCaptchaTask and starts a
 * handler countdown that keeps it disabled until count reaches zero. On success the activity
 * returns RESULT_OK with type and show as extras and finishes.
 */
package com.obbetia.skyclientcenter.userCenter.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.userCenter.HttpResult;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.WebUser;
import com.obbetia.skyclientcenter.userCenter.event.UserCenterTitleChangeEvent;
import com.obbetia.skyclientcenter.util.DebugLog;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends UserBaseFragment {
    TextView tipTv;
    EditText editText;
    Button nextStepBtn;
    Button getCaptchaBtn;
    /**
     * show is the new email or phone number that the captcha is sent to and that the rebind
     * request submits.
     */
    private String type, show;

    /**
     * True while either task is in flight; both click handlers ignore taps while it is set.
     */
    private boolean isTaskRunning;
    /**
     * Seconds remaining in the resend countdown. Each tick decrements before displaying, so a
     * fresh count of 60 first shows 59.
     */
    private int count = 60;
    private final static int COUNT_DOWN = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null == bundle) {
            DebugLog.error("no bundle !!!");
            getActivity().finish();
        }

        type = bundle.getString("type");
        show = bundle.getString("show");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_fragment, null);
        ButterKnife.inject(this, view);
        if (type.equals("email")) {
            tipTv.setText("您新绑定的邮箱为：" + show);
        } else if (type.equals("phone")) {
            tipTv.setText("您新绑定的手机号码为：" + show);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty captcha enables the button; its format is not checked here.
                if (s.length() == 0) { //验证码输入不合法
                    nextStepBtn.setEnabled(false);
                    nextStepBtn.setClickable(false);
                } else {
                    nextStepBtn.setEnabled(true);
                    nextStepBtn.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        getCaptchaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取验证码
                if (!isTaskRunning) {
                    // The button is disabled and count reset to 60 before the first tick, so the
                    // label starts at 59 and no resend is possible until the countdown ends.
                    new GetCaptchaTask(show).execute();
                    getCaptchaBtn.setEnabled(false);
                    getCaptchaBtn.setClickable(false);
                    count = 60;
                    handler.sendEmptyMessage(COUNT_DOWN);
                }
            }
        });
        nextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isTaskRunning) {
                    modify();
                }
            }
        });
        return view;
    }

    private void modify() {
        String str = editText.getText().toString().trim();
        // Empty or whitespace-only input sends nothing and gives no feedback.
        if (!TextUtils.isEmpty(str)) {
            new ModifyTask(str, show).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (type.equals("email")) {
            EventBus.getDefault().post(new UserCenterTitleChangeEvent("验证邮箱"));
        } else if (type.equals("phone")) {
            EventBus.getDefault().post(new UserCenterTitleChangeEvent("验证手机号码"));
        }
        // onResume starts a tick and onPause removes pending ones. Leaving the screen therefore
        // freezes count, and returning resumes from that value instead of restarting at 60.
        handler.sendEmptyMessage(COUNT_DOWN);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this, delayed ticks would keep updating the button while the fragment is not
        // visible.
        handler.removeMessages(COUNT_DOWN);
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment, so ticks
     * and button updates run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNT_DOWN:
                    // count 1 becomes 0 and takes the else branch, so the label counts from 59
                    // down to 1 before the button is restored.
                    count--;
                    if (count > 0) {
                        String str = "（" + count + "）";
                        String common = "重新获取验证码";
                        String content = common + str;
                        SpannableString spanStr = new SpannableString(content);
                        // Only the bracketed number, from the end of the fixed text to the end of
                        // the string, is coloured white.
                        int start = common.length();
                        int end = content.length();
                        spanStr.setSpan(new ForegroundColorSpan(Color.WHITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        getCaptchaBtn.setText(spanStr);
                        // Each tick schedules the next one a second later, forming a chain that
                        // stops when count reaches zero or onPause removes it.
                        handler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
                    } else {
                        if (handler.hasMessages(COUNT_DOWN)) {
                            handler.removeMessages(COUNT_DOWN);
                        }
                        // The plain label replaces the coloured countdown text, and the button
                        // becomes usable again.
                        getCaptchaBtn.setText("重新获取验证码");
                        getCaptchaBtn.setEnabled(true);
                        getCaptchaBtn.setClickable(true);
                    }

                    break;

            }
        }
    };

    /**
     * Performs the rebind in two server calls: it obtains an access token, then sends the new
     * value with the captcha and token. The result is true only when both return 200.
     */
    class ModifyTask extends AsyncTask<Void, Void, Boolean> {
        private String captcha, mobile_email;

        public ModifyTask(String captcha, String mobile_email) {
            this.captcha = captcha;
            this.mobile_email = mobile_email;
        }

        @Override
        protected void onPreExecute() {
            isTaskRunning = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            showLoading();
            SkyUserDomain userDomain = SkyUserDomain.getInstance(getActivity());
            DebugLog.debug("name:" + userDomain.phoneNo);
            // The token is requested with the stored phone number as the account name, whether
            // type is email or phone.
            HttpResult httpResult = WebUser.getInstance().getToken(userDomain.phoneNo, userDomain.password);
            // token stays empty when the request fails, the status is not 200 or access_token
            // cannot be parsed. An empty token then skips the rebind call and the task returns
            // false.
            String token = "";
            if (httpResult != null && httpResult.httpStatus == 200) {
                String tokenStr = httpResult.result;
                try {
                    JSONObject tokenObject = new JSONObject(tokenStr);
                    token = tokenObject.getString("access_token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            boolean res = false;
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(captcha)) {
                // mobile_email is show, the new value; the stored password is sent along with the
                // captcha and token.
                HttpResult result = WebUser.getInstance().rebindMobileOrEmail(mobile_email, userDomain.password, captcha, token);
                if (result != null) {
                    DebugLog.debug("result:" + result.result + "  status:" + result.httpStatus);
                }
                // Only status 200 counts as success; when a result exists, the debug line above
                // logs its body and status either way.
                if (result != null && result.httpStatus == 200) {
                    res = true;
                }
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            isTaskRunning = false;
            hideLoading();
            if (aBoolean) {
                ToastUtil.showToast(getActivity(), "修改成功");
                Intent intent = new Intent();
                // The caller receives type and show, e.g. type "email" and the new address, so it
                // can update its own display.
                intent.putExtra("type" , type);
                intent.putExtra("show" , show);
                getActivity().setResult(Activity.RESULT_OK ,intent);
                getActivity().finish();
            } else {
                ToastUtil.showToast(getActivity(), "验证失败");
            }
        }
    }

    /**
     * Follows the same steps as ChangeFragment's task: checkRegister must return 200 before
     * getCaptcha is called. 1 means sent, 2 means the registration check failed or was not 200,
     * and 0 means the captcha request failed.
     */
    class GetCaptchaTask extends AsyncTask<Void, Void, Integer> {
        //传递过来用来查询的 Bind
        private String newBind;

        public GetCaptchaTask(String newBind) {
            this.newBind = newBind;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            isTaskRunning = true;
            int res = 0;
            showLoading();
            HttpResult httpResult = WebUser.getInstance().checkRegister(newBind);
            if (httpResult == null || httpResult.httpStatus != 200) {
                res = 2;
            } else {
                httpResult = WebUser.getInstance().getCaptcha(newBind);
                if (httpResult == null || httpResult.httpStatus != 200) {
                    res = 0;
                } else {
                    res = 1;
                }

            }
            return res;
        }

        @Override
        protected void onPostExecute(Integer result) {
            isTaskRunning = false;
            hideLoading();
            switch (result) {
                case 0:
                    ToastUtil.showToast(getActivity(), R.string.getCaptcha_failed);
                    break;
                case 1:
                    // On success only a toast is shown; the click handler has already started the
                    // countdown.
                    ToastUtil.showToast(getActivity(), "验证已发送，请查收");
                    break;
                case 2:
                    ToastUtil.showToast(getActivity(), R.string.has_user);
                    break;

            }

        }

    }
}
