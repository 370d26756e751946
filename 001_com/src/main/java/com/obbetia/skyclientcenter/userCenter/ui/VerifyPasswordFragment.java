/*
 * Asks the user to re-enter their login password before the account change goes on. Tapping OK
 * starts CheckTask, which encrypts the password and attempts a mobile login with the stored phone
 * number off the main thread. The result then either marks the field with an error or swaps in
 * ChangeFragment with the same arguments. The title and the loading spinner are requested from the
 * host activity through EventBus events rather than set here.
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

import butterknife.ButterKnife;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.userCenter.CipherUtil;
import com.obbetia.skyclientcenter.userCenter.HttpUtilSimple;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
import com.obbetia.skyclientcenter.userCenter.WebUser;
import com.obbetia.skyclientcenter.userCenter.event.UserCenterTitleChangeEvent;
import com.obbetia.skyclientcenter.util.DebugLog;

import de.greenrobot.event.EventBus;

public class VerifyPasswordFragment extends UserBaseFragment{

    private String type;

    /**
     * Package-private so the generated ViewInjector can assign them; both are null until
     * onCreateView injects them.
     */
    EditText passwordEt;
    Button okBtn;

    private boolean isLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null; an empty type closes the hosting activity.
        type = getArguments().getString("type");
        if(TextUtils.isEmpty(type)){
            DebugLog.log("type is necessary!");
            getActivity().finish();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // Posted on each resume so the title is restored when back navigation returns to this
        // fragment.
        EventBus.getDefault().post(new UserCenterTitleChangeEvent("密码验证"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verify_password_fragment,null);
        // Injection must come before the listener setup below, which dereferences okBtn and
        // passwordEt.
        ButterKnife.inject(this, view);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLogin ignores taps while a check is in flight. It is set when a check is
                // started and cleared when the result arrives.
                if(!isLogin){
                    String password = passwordEt.getText().toString();
                    // Anything under six characters, such as "12345", is rejected locally with an
                    // error and no network call.
                    if(TextUtils.isEmpty(password) || password.length()<6){
                        passwordEt.setError("请输入登录密码");
                        return;
                    }
                    SkyUserDomain user = SkyUserDomain.getInstance(getActivity());
                    // The account is the phone number held on the shared user domain.
                    CheckTask checkTask = new CheckTask(user.phoneNo, password);
                    isLogin=true;
                    checkTask.execute();
                }
            }
        });
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only while the field holds at least one character; the
                // six-character minimum is checked on tap.
                if(s.length()>0){
                    okBtn.setEnabled(true);
                    okBtn.setClickable(true);
                }else{
                    okBtn.setEnabled(false);
                    okBtn.setClickable(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    class CheckTask extends AsyncTask<Void,Void,Boolean>{
        private String account;
        private String password;

        public CheckTask(String account,String passsword){
            this.account=account;
            // The password is AES-encrypted here, and this ciphertext is what loginMobile
            // receives.
            this.password= CipherUtil.encryptAES(passsword, HttpUtilSimple.PLAIN);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            isLogin=true;
            // showLoading only posts an event, and the activity handles it on the main thread, so
            // calling it from this background thread is allowed.
            showLoading();
            SkyUserDomain user = WebUser.getInstance().loginMobile(account,password);
            // The ciphertext is stored on the shared user domain only when the login succeeds.
            if(user!=null){
                SkyUserDomain.getInstance(getActivity()).password = password;
            }
            return user==null?false:true;
        }

        @Override
        protected void onPostExecute(Boolean loginSucess) {
            isLogin=false;
            hideLoading();
            if(!loginSucess){
                passwordEt.setError("密码不正确");
            }else{
                Fragment rebindingFragment = new ChangeFragment();
                // The same arguments bundle, including type, is passed on to ChangeFragment, and
                // replaceFragment puts the switch on the back stack so back returns here.
                Bundle bundle = getArguments();
                rebindingFragment.setArguments(bundle);
                replaceFragment(rebindingFragment);
            }
        }
    }
}
