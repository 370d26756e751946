/*
 * Collects a new email address or phone number, chosen by the "type" argument, and asks the server
 * for a captcha for it. Each edit re-validates the text against the matching pattern and enables
 * the next-step button only on a match. A click then runs GetCaptchaTask, which first checks
 * registration and then requests the captcha. On success the fragment's own arguments, extended
 * with the entered value under "show", go to a RegisterFragment that replaces this one.
 */
package com.obbetia.skyclientcenter.userCenter.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.userCenter.HttpResult;
import com.obbetia.skyclientcenter.userCenter.WebUser;
import com.obbetia.skyclientcenter.userCenter.event.UserCenterTitleChangeEvent;
import com.obbetia.skyclientcenter.util.DebugLog;

import de.greenrobot.event.EventBus;

public class ChangeFragment extends UserBaseFragment {
    EditText editText;
    Button button;
    ImageView delImag;

    private String type;
    private String newBind;
    private String emailRegx = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
    /**
     * Eleven digits: a leading 1, then 3, 4, 5, 7 or 8, then nine more. For example "13812345678"
     * matches and "12812345678" does not.
     */
    private String phoneRegx = "^[1][34578][0-9]{9}$";

    /**
     * True while a GetCaptchaTask is in flight; the next-step click ignores taps while it is set.
     */
    private boolean isTaskRunning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "type" argument selects email or phone handling for the hint, validation, title and
        // error messages; it is read once here.
        Bundle args = getArguments();
        if (null == args){
            DebugLog.error("type is NULL !");
            getActivity().finish();
        } else {
            type = args.getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_fragment, null);
        ButterKnife.inject(this, view);
        // Only the hint changes per type; any other value keeps the layout's own hint.
        if (type.equals("email")) {
            editText.setHint("请输入邮箱地址");
        } else if (type.equals("phone")) {
            editText.setHint("请输入新手机号码");
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                DebugLog.debug(s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                DebugLog.debug(s.toString());
                // Validation runs on every change, so the button tracks the current text; for
                // example, deleting the last digit of a valid phone number disables it again.
                checkInput(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                DebugLog.debug(s.toString());
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取验证码
                if (!isTaskRunning)
                getCaptcha();
            }
        });
        delImag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already empty field is left alone. setText("") fires the watcher, which then
                // disables the next-step button.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    editText.setText("");
                }
            }
        });
        return view;
    }

    private void checkInput(CharSequence s) {
        // No trimming happens here, so text with a trailing space fails the pattern and keeps the
        // button disabled.
        if (type.equals("email") && s.toString().matches(emailRegx)) {
            button.setEnabled(true);
            button.setClickable(true);
        } else if (type.equals("phone") && s.toString().matches(phoneRegx)) {
            button.setEnabled(true);
            button.setClickable(true);
        } else {
            button.setEnabled(false);
            button.setClickable(false);
        }
    }

    private void getCaptcha() {
        // The trimmed text is validated again before any request, and each failed check sets its
        // own error message on the field.
        String str = editText.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            editText.setError("邮箱不能为空");

        } else if (type.equals("email")) {
            if (str.matches(emailRegx)) {
                newBind = str;
                new GetCaptchaTask(str).execute();
            } else {
                editText.setError("请输入正确格式的邮箱");
            }
        } else if (type.equals("phone")) {
            if (str.matches(phoneRegx)) {
                newBind = str;
                new GetCaptchaTask(str).execute();
            } else {
                editText.setError("请输入正确的手机号码");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is re-posted on every resume; an unknown type ends the activity.
        if (type.equals("email")) {
            EventBus.getDefault().post(new UserCenterTitleChangeEvent("设置新邮箱"));
        } else if (type.equals("phone")) {
            EventBus.getDefault().post(new UserCenterTitleChangeEvent("设置新手机号码"));
        } else {
            DebugLog.error("type is not available");
            getActivity().finish();
        }
    }

        /**
         * Runs the two server calls off the UI thread and maps their outcome to 0, 1 or 2 for
         * onPostExecute.
         */
        class GetCaptchaTask extends AsyncTask<Void , Void , Integer>{
        //传递过来用来查询的 Bind
        private String newBind;
            public GetCaptchaTask (String newBind) {
                this.newBind = newBind;
            }
        @Override
        protected void onPreExecute() {
            isTaskRunning = true;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int res = 0;
            showLoading();
            HttpResult httpResult = WebUser.getInstance().checkRegister(newBind);
            // A missing result or any status other than 200 from checkRegister yields 2 and skips
            // the captcha request. Only a 200 leads to getCaptcha, which gives 1 on 200 and 0
            // otherwise.
            if (httpResult == null || httpResult.httpStatus != 200) {
               res = 2;
            }else {
               httpResult = WebUser.getInstance().getCaptcha(newBind);
                if (httpResult == null || httpResult.httpStatus != 200 ) {
                    res = 0;
                }else {res = 1;}

            }
            return res;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Cleared on the UI thread, after onPreExecute set it on the UI thread.
            isTaskRunning = false;
            hideLoading();
            switch (result) {
                case 0:
                    ToastUtil.showToast(getActivity(), R.string.getCaptcha_failed);
                    break;
                case 1:
                    Fragment fragment = new RegisterFragment();
                    // The existing arguments bundle is reused, so RegisterFragment gets the
                    // original "type" plus "show", e.g. type "phone" with show "13812345678".
                    Bundle args = getArguments();
                    args.putString("show" , newBind);
                    fragment.setArguments(args);
                    replaceFragment(fragment);
                    break;
                case 2:
                    // Result 2, from a failed or non-200 registration check, shows the has_user
                    // message.
                    ToastUtil.showToast(getActivity(), R.string.has_user);
                    break;

            }

        }

    }
}
