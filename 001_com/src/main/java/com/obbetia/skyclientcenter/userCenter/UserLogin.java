/*
 * Runs the sign-in screen: it prefills the last saved account, checks the input on every edit and
 * sends the credentials to the web service in a background task. Text and focus listeners call
 * checkLogin. It enables the login button and picks the avatar from accountList, which
 * GetAccountListTask loads from the local user table. On success, loginTask saves the typed name
 * and password to preferences and rewrites the user table so the new account is the only row
 * marked present. It then broadcasts the success and closes the screen with RESULT_OK. A keyboard
 * listener scrolls the form, and a scroll listener shrinks the avatar area as the form moves.
 */
package com.obbetia.skyclientcenter.userCenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.base.utils.BitmapByte;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.view.CircularImage;
import com.obbetia.skyclientcenter.base.view.ScrollViewDetector;
import com.obbetia.skyclientcenter.base.view.SizeListenerRelativeLayout;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.webSDK.webservice.RestClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class UserLogin extends Activity {

    private Context mContext = this;

    private CircularImage ivPhoto = null;

    private EditText accountName = null;

    private EditText accountPwd = null;

    private View ivEditClearName;

    private View ivEditClearPwd;

    private View loginPan = null;

    private TextView loginText = null;

    /**
     * Accepts any 6 to 18 characters, whether letters, digits, symbols or spaces; checkLogin
     * applies it to the trimmed password, so "12345" fails and "123456" passes.
     */
    private String passwordRegx = "^[\\w\\W]{6,18}$";

    private String emailRegx = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

    /**
     * Matches exactly 11 digits beginning with 1, for example "10000000000".
     */
    private String numberRegx = "^((1))\\d{10}$";

    /**
     * CONNECTED and FAILED are the codes showToast switches on to pick the success or failure
     * message.
     */
    private final int CONNECTED = 0;

    private final int FAILED = 1;

    /**
     * Non-cancelable progress dialog shown while loginTask runs; initTipDialog builds it, so it
     * must run before any login starts.
     */
    private Dialog mTips;

    private ImageView loading, statusImage;

    private AnimationDrawable loadingDrawable;

    private TextView statusText;

    private PopupWindow photoMenu;

    private View vPhoto;
    // 用于查询数据库的字段
    private final String[] projection = new String[] { "accountId", "name", "account", "icon" };
    // 数据库中获取的用户列表
    private List<UserData> accountList = new ArrayList<UserData>();

    private View vFindPassword,vRegister;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);

        // Order matters: initView binds the fields that checkLogin and the listeners read,
        // initTipDialog builds the dialog loginTask shows, and initPhotoMenu builds the popup the
        // find-password link opens. The account list loads asynchronously, so the checkLogin call
        // here may see an empty list; GetAccountListTask repeats the avatar lookup when it
        // finishes.
        initData();
        initView();
        initTipDialog();
        getAccountList();
        initPhotoMenu();
        checkLogin();
    }

    private void initData() {
        // When the starting intent carries ISSHOWTOAST=true, a prompt asking the user to log in
        // first is shown; a missing extra counts as false.
        boolean isShowToast = getIntent().getBooleanExtra("ISSHOWTOAST",
                false);
        if (isShowToast) {
            ToastUtil.showToast(this, "请先登录");
        }
    }

    /**
     * @TODO初始化账户列表数据
     * */
    private void getAccountList(){
        // Results arrive on the UI thread in GetAccountListTask.onPostExecute, which replaces
        // accountList.
        new GetAccountListTask().execute();
    }

    private void initView() {
        ivPhoto = (CircularImage) this.findViewById(R.id.photo);
        vPhoto = findViewById(R.id.photo_pan);
        accountName = (EditText) this.findViewById(R.id.account_name);
        accountPwd = (EditText) this.findViewById(R.id.account_pwd);
        ivEditClearName = findViewById(R.id.iv_name_cancel);
        ivEditClearName.setOnClickListener(myOnclick);
        ivEditClearPwd = findViewById(R.id.iv_pwd_cancel);
        ivEditClearPwd.setOnClickListener(myOnclick);
        vFindPassword = findViewById(R.id.vFindPwd);
        vFindPassword.setOnClickListener(myOnclick);
        vRegister = findViewById(R.id.vRegister);
        vRegister.setOnClickListener(myOnclick);
        loginPan = findViewById(R.id.login_pan);
        loginText = (TextView) this.findViewById(R.id.login_text);
        accountName.addTextChangedListener(myWatcher);
        accountPwd.addTextChangedListener(myWatcher);
        accountName.setOnFocusChangeListener(mEditorFocusLis);
        accountPwd.setOnFocusChangeListener(mEditorFocusLis);
        findViewById(R.id.ivClose).setOnClickListener(myOnclick);

        // 直接设置上次登录
        UserInfo user = UserUtil.getLastUsre(UserLogin.this);
        // The text watchers are already attached, so each setText here reruns checkLogin. The
        // password comes from the stored record and is empty after clearUserPassword.
        if (user != null) {
            accountName.setText(user.getName());
            accountPwd.setText(user.getPass());
        }

        layoutRoot = (SizeListenerRelativeLayout) findViewById(R.id.layoutRoot);
        layoutRoot.setOnSizeChangedListener(onSizeChangedListener);

        svContent = (ScrollViewDetector) findViewById(R.id.vScrollContent);
        svContent.setCanScroll(false);
        svContent.setOnScrollChangedListener(new ScrollViewDetector.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, final int t, int oldl, int oldt) {
                // The local named scrollY holds the view height, not an offset; scrollTo is the
                // current offset, clamped to zero or more.
                int scrollY = svContent.getHeight();
                int scrollTo = svContent.getScrollY();

                if (scrollTo > 0) {
                    scrollTo = scrollTo;
                } else {
                    scrollTo = 0;
                }

                // fScale is the share of the viewport height not yet scrolled past: with height
                // 800 and t 200 it is (800-200)/800 = 0.75, and at t 0 it is 1.
                float fScale = (float)(scrollY - t)* (1.0f * 1.0f / scrollY);

                LinearLayout.LayoutParams photoParams = ((LinearLayout.LayoutParams)vPhoto.getLayoutParams());
                // Height plus top margin stays constant, so scrolling moves space from the avatar
                // area into its margin. With height 200 and margin 40 the total is 240; at offset
                // 60 the area becomes 180 high with a 60 margin. Each later call starts from the
                // same 240 total, so the result depends only on the current offset.
                int photoHeight = photoParams.height + photoParams.topMargin;
                photoParams.height = photoHeight - scrollTo;
                photoParams.topMargin = photoHeight - photoParams.height;

                vPhoto.requestLayout();

                ivPhoto.setScale(fScale);
                ivPhoto.requestLayout();
            }
        });
    }

    private SizeListenerRelativeLayout layoutRoot;
    /**
     * Only onKeyBoardEvent does work; bShow tells whether the soft keyboard is showing.
     */
    private SizeListenerRelativeLayout.OnSizeChangedListener onSizeChangedListener = new SizeListenerRelativeLayout.OnSizeChangedListener(){

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
        }

        @Override
        public void onKeyBoardEvent(boolean bShow, int childHeight) {

            if (bShow) {
                // Posted to the scroll view so its heights are read later on the UI thread rather
                // than inside the size callback.
                svContent.post(new Runnable() {
                    @Override
                    public void run() {
                        // The register and find-password links are hidden while the keyboard is up
                        // and restored when it closes.
                        vRegister.setVisibility(View.GONE);
                        vFindPassword.setVisibility(View.GONE);

                        final int nowScrollY = svContent.getScrollY();
                        final int scrollViewHeight = svContent.getHeight();
                        final int maxScroll = svContent.getChildAt(0).getHeight();
                        // maxCanScroll is the distance left to the bottom: child height minus
                        // viewport height minus the current offset.
                        final int maxCanScroll = maxScroll - scrollViewHeight - nowScrollY;

                        if (maxCanScroll <= 0) {
                            // With nothing left to scroll, a large target is passed and the scroll
                            // view clamps it to its bottom.
                            svContent.smoothScrollTo(0, 9999);
                        } else {
                            int timeAll = 500;

                            // The timer's milliseconds double as pixels: it runs for maxCanScroll
                            // ms, and each tick scrolls to the bottom minus the time remaining.
                            // With child 1200, viewport 800 and offset 100, maxCanScroll is 300,
                            // the interval is max(1, 500/300) = 1 ms, and the target moves from
                            // 100 toward 400. Integer division makes the interval 1 ms whenever
                            // maxCanScroll is above 250.
                            new CountDownTimer(maxCanScroll, Math.max(1, timeAll / maxCanScroll)) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    svContent.scrollTo(0, (int)(maxScroll - scrollViewHeight - millisUntilFinished));
                                }

                                @Override
                                public void onFinish() {

                                }
                            }.start();
                        }
                    }
                });
            } else {
                svContent.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the keyboard hides, the form returns to the top.
                        svContent.smoothScrollTo(0, 0);
                        vRegister.setVisibility(View.VISIBLE);
                        vFindPassword.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };


    private void canLogin() {
        // Attaching and detaching the listener along with the enabled state means taps on the
        // button do nothing while the input is invalid.
        loginPan.setOnClickListener(myOnclick);
        loginPan.setEnabled(true);
    }

    private void cannotLogin() {
        loginPan.setOnClickListener(null);
        loginPan.setEnabled(false);
    }

    /**
     * @TODO 检验输入合法性，并设置用户头像
     * */
    private void checkLogin() {
        String name = accountName.getText().toString().trim();
        String pwd = accountPwd.getText().toString().trim();

        // A clear icon shows only on the focused, non-empty field; INVISIBLE keeps its space in
        // the layout.
        if (accountName.isFocused() && name.length() > 0) {
            ivEditClearName.setVisibility(View.VISIBLE);
        } else {
            ivEditClearName.setVisibility(View.INVISIBLE);
        }

        if (accountPwd.isFocused() && pwd.length() > 0) {
            ivEditClearPwd.setVisibility(View.VISIBLE);
        } else {
            ivEditClearPwd.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            cannotLogin();
        } else {
            if (((name.matches(emailRegx))) || ((name.length() >= 6))) {
                if (pwd.matches(passwordRegx)) {
                    canLogin();
                } else {
                    cannotLogin();
                }
            } else {
                cannotLogin();
            }
        }
        // 使用用户名和账号进行判断
        UserData user = null;
        // Linear search for the first stored user whose account or name equals the typed name.
        // user is reset to null on each miss, so it is non-null after the loop only on a match. An
        // empty list or no match falls back to the default head image.
        for (int i = 0; i < accountList.size(); i++) {
            user = accountList.get(i);
            if (name.equals(user.account) || name.equals(user.name)) {
                break;
            }
            user = null;
        }

        if (user != null) {
            if (user.icon != null) {
                ivPhoto.setImageBitmap(user.icon);
            } else {
                ivPhoto.setImageResource(R.drawable.head_default);
            }
        } else {
            ivPhoto.setImageResource(R.drawable.head_default);
        }
    }

    private View.OnClickListener myOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Clearing the name also clears the password field and removes the saved last
                // user, so the next launch starts empty. Each setText reruns checkLogin, which
                // disables the button.
                case R.id.iv_name_cancel:
                    accountName.setText("");
                    accountPwd.setText("");
                    UserUtil.clearLastUser(mContext);
                    break;
                // Clearing the password keeps the saved account name but blanks its stored
                // password.
                case R.id.iv_pwd_cancel:
                    accountPwd.setText("");
                    UserUtil.clearUserPassword(mContext);
                    break;
                case R.id.login_pan:
                    login();
                    break;
                case R.id.vFindPwd:
                    // The find-password link opens the popup built in initPhotoMenu.
                    showPhotoMenu();
                    break;
                case R.id.vRegister:
                    // Started for a result so that onActivityResult can also close this screen
                    // when registration returns RESULT_OK.
                    Intent intent = new Intent(UserLogin.this, RegisterActivity.class);
                    intent.putExtra("type", RegisterActivity.RegisterType);
                    UserLogin.this.startActivityForResult(intent, REGISTER_REQUEST_CODE);
                    UserLogin.this.overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
                    ClickAgent.onEvent(UMEventId.event_user_register_click);
                    break;
                case R.id.ivClose:
                case R.id.titlebar_left:
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * Request code matched in onActivityResult.
     */
    private final int REGISTER_REQUEST_CODE = 100;
    private View.OnFocusChangeListener mEditorFocusLis = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.account_name:
                    // Mirrors checkLogin's clear-icon rule on focus changes but tests the
                    // untrimmed text. A field holding only spaces shows its icon on focus and
                    // hides it after the next edit.
                    String name = accountName.getText().toString();
                    if (hasFocus && name.length() > 0) {
                        ivEditClearName.setVisibility(View.VISIBLE);
                    } else {
                        ivEditClearName.setVisibility(View.INVISIBLE);
                    }
                    break;
                case R.id.account_pwd:
                    String pwdString = accountPwd.getText().toString();
                    if (hasFocus && pwdString.length() > 0) {
                        ivEditClearPwd.setVisibility(View.VISIBLE);
                    } else {
                        ivEditClearPwd.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };

    private TextWatcher myWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged acts: every edit to either field reruns checkLogin.
            checkLogin();
        }
    };

    private View.OnClickListener photoMenuItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu is dismissed before any choice is handled; cancel does nothing else.
            hidePhotoMenu();
            switch (v.getId()) {
                case R.id.find_by_email:
                    // Email recovery opens BindEmail with type 1, and phone recovery reuses
                    // RegisterActivity in its reset mode.
                    Intent intent1 = new Intent(UserLogin.this, BindEmail.class);
                    intent1.putExtra("type", 1);
                    UserLogin.this.startActivity(intent1);
                    UserLogin.this.overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
                    break;
                case R.id.find_by_number:
                    Intent intent2 = new Intent(UserLogin.this, RegisterActivity.class);
                    intent2.putExtra("type", RegisterActivity.ResetType);
                    UserLogin.this.startActivity(intent2);
                    UserLogin.this.overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
                    break;
                case R.id.cancel:

                    break;
            }
        }
    };

    private ScrollViewDetector svContent;

    private void initPhotoMenu() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.forget_password_menu, null);// 这里设置显示的菜单布局
        contentView.findViewById(R.id.find_by_number).setOnClickListener(photoMenuItemClick);
        contentView.findViewById(R.id.find_by_email).setOnClickListener(photoMenuItemClick);
        contentView.findViewById(R.id.cancel).setOnClickListener(photoMenuItemClick);
        // Full-width popup sized to its content. The transparent background together with
        // outside-touchable lets a touch outside the popup dismiss it.
        photoMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoMenu.setAnimationStyle(R.style.PopupBottomAnimation);
        photoMenu.setOutsideTouchable(true);
        photoMenu.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
    }

    private void showPhotoMenu() {
        View parent = getWindow().getDecorView();
        // Focusable so the popup takes key input, such as back, while it shows.
        photoMenu.setFocusable(true);
        photoMenu.setTouchable(true);
        photoMenu.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void hidePhotoMenu() {
        photoMenu.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Each close in this class comes through here, including the close button, a successful
        // login and a finished registration, so the screen always leaves with the slide-down
        // animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_none_300ms, R.anim.from_bottom_out);
    }

    private void login() {
        String name = accountName.getText().toString().trim();
        String pwd = accountPwd.getText().toString().trim();
        // From Honeycomb on, execute() runs tasks one at a time on a shared serial executor; a new
        // cached thread pool starts the login without waiting behind other tasks.
        if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            new loginTask(name, pwd, getContentResolver())
                    .executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            new loginTask(name, pwd, getContentResolver()).execute();
        }
    }

    private class loginTask extends
            AsyncTask<Void, Void, loginTask.LoginResultBean> {
        private final String name;

        private final String password;

        private final String defaultPass;

        private final ContentResolver contentResolver;

        public loginTask(String name, String pwd,
                ContentResolver contentResolver) {
            // Keeps both forms of the password. defaultPass is the text as typed, saved to
            // preferences for prefill. password is the AES-encrypted form sent to the server and
            // stored in the user table.
            this.name = name;
            this.defaultPass = pwd;
            this.password = CipherUtil.encryptAES(pwd, HttpUtilSimple.PLAIN);
            this.contentResolver = contentResolver;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Relies on mTips, loadingDrawable, loading, statusImage and statusText, all created
            // in initTipDialog.
            mTips.show();
            loadingDrawable.start();
            loading.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.GONE);
            statusText.setText(R.string.loging);
        }

        @Override
        protected LoginResultBean doInBackground(Void... params) {
            LoginResultBean bean = new LoginResultBean();
            bean.isLoginSuccess = false;
            // A null domain object skips every save step and leads straight to the message
            // extraction below.
            HttpResult loginResult = WebUser.getInstance().getLoginResult(name, password);
            SkyUserDomain skyUserDomain = WebUser.getInstance()
                    .generateUserDomainByResult(loginResult);
            if (skyUserDomain != null) {
                // A second request exchanges the access token for the numeric user id, read from
                // the "data" field. A failed parse is only printed, leaving user_id as it was.
                HttpResult resultUser = HttpUtilSimple
                        .get(TVPUrls.V4_GET_USERID.getUrl() + "?userToken=" + skyUserDomain.access_token);
                try {
                    skyUserDomain.user_id = new JSONObject(
                            resultUser.result).getInt("data");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // TODO check login result before update user
                if (skyUserDomain.user_id <= 0) {
                    // A user id of zero or less counts as failure with a fixed server-maintenance
                    // message; the early return leaves the preferences and the user table
                    // untouched.
                    bean.isLoginSuccess = false;
                    bean.resultMsg = "服务器维护中";
                    return bean;
                }
                // 保存最新登录用户
                UserInfo user = new UserInfo(name, defaultPass, skyUserDomain.avator);
                // This is the record getLastUsre reads to prefill the form on the next launch.
                UserUtil.save(UserLogin.this, user);

                RestClient.setSession(skyUserDomain.session);
                // /////////////// update model user /////////////////////////

                // 删除数据表中当前用户,防止帐号生成的唯一性
                contentResolver.delete(DataBaseHelper.User.contentUri,
                        "account=?", new String[] { skyUserDomain.openId });
                // 设置原有用户为非当前用户
                ContentValues values = new ContentValues();
                // The same ContentValues is reused; present is overwritten from 0 to 1 before the
                // insert.
                values.put("present", 0);
                contentResolver.update(DataBaseHelper.User.contentUri, values,
                        null, null);

                values.put("name", name);
                values.put("account", skyUserDomain.openId);
                values.put("password", password);
                values.put("present", 1);
                values.put("accountId", skyUserDomain.skyId);
                values.put("nickName", skyUserDomain.nickname);
                values.put("iconPath", skyUserDomain.avator);
                values.put("birthday", skyUserDomain.birthday);
                values.put("sex", skyUserDomain.sex);
                values.put("address", skyUserDomain.address);
                values.put("phoneNo", skyUserDomain.phoneNo);
                values.put("email", skyUserDomain.email);
                values.put("session", skyUserDomain.session);
                values.put("token", skyUserDomain.access_token);
                values.put("user_id", skyUserDomain.user_id);
                values.put("slogan", skyUserDomain.slogan);
                contentResolver.insert(DataBaseHelper.User.contentUri, values);

                skyUserDomain.password = password;
                bean.isLoginSuccess = true;
                SkyUserDomain.updateUser(mContext);
            }
            // For any failure except the early maintenance return, the server's "msg" field
            // becomes the toast text. An unparsable body is ignored, and resultMsg stays null.
            if (!bean.isLoginSuccess && loginResult != null) {
                try {
                    if (loginResult.result != null) {
                        String msg = new JSONObject(loginResult.result).getString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            bean.resultMsg = msg;
                        }
                    }
                } catch (Exception e) {
                }
            }
            return bean;
        }

        @Override
        protected void onPostExecute(LoginResultBean result) {
            loadingDrawable.stop();
            mTips.dismiss();
            if (result.isLoginSuccess) {
                showToast(CONNECTED);
                setResult(RESULT_OK, getIntent());
                // Tells other components through the "com.obbetia.login_success" broadcast, sets
                // the shared login flag, then closes with RESULT_OK and the original intent.
                sendBroadcast(new Intent("com.obbetia.login_success"));
                Log.v("SYW", "login success. change SkyUserDomain login status");
                //设置用户登录状态已成功并返回
                SkyUserDomain.getInstance(mContext).setIsLogin(true);
                onBackPressed();

                ClickAgent.onEvent(UMEventId.event_login_success);
            } else {
                // A server message takes precedence over the generic failure string.
                if (!TextUtils.isEmpty(result.resultMsg)) {
                    ToastUtil.showToast(mContext, result.resultMsg);
                } else {
                    showToast(FAILED);
                }
            }
        }

        public class LoginResultBean {
            public boolean isLoginSuccess;

            public String resultMsg;
        }
    }

    private void initTipDialog() {
        mTips = new Dialog(UserLogin.this, R.style.loading_dialog);
        View view = View.inflate(UserLogin.this, R.layout.tips_dialog, null);
        mTips.setContentView(view);
        // Not cancelable, so back does not dismiss the dialog during a login; only onPostExecute
        // closes it.
        mTips.setCancelable(false);
        loading = (ImageView) view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);
        statusImage = (ImageView) view.findViewById(R.id.status_image);
        statusText = (TextView) view.findViewById(R.id.status_text);
        // The spinner comes from the loading image's drawable, which must be an AnimationDrawable.
        // It stays stopped until onPreExecute starts it.
        loadingDrawable = (AnimationDrawable) loading.getDrawable();
        loadingDrawable.stop();
    }

    private void showToast(int id) {
        // Ids other than CONNECTED and FAILED show nothing.
        switch (id) {
            case CONNECTED:
                ToastUtil.showToast(this, R.string.login_succe);
                break;
            case FAILED:
                ToastUtil.showToast(this, R.string.login_failed);
                break;
        }
    }

    public class GetAccountListTask extends
            AsyncTask<Void, Void, List<UserData>> {
        @Override
        protected List<UserData> doInBackground(Void... params) {
            ContentResolver resolver = getContentResolver();
            List<UserData> list = new ArrayList<UserData>();
            Cursor cursor = resolver.query(DataBaseHelper.User.contentUri,
                    projection, null, null, null);
            // Columns are read by their position in projection. The locals named name and account
            // hold the account and name columns and are assigned crosswise below. As a result,
            // user.account gets the account column and user.name gets the name column.
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor
                        .getColumnIndex(projection[2]));
                String account = cursor.getString(cursor
                        .getColumnIndex(projection[1]));
                int accountId = cursor.getInt(cursor
                        .getColumnIndex(projection[0]));
                byte[] cache = cursor.getBlob(cursor
                        .getColumnIndex(projection[3]));
                // byte[] -> Bitmap
                Bitmap icon = BitmapByte.bytesToBitmap(cache);
                // put data into an object
                UserData user = new UserData();
                user.id = accountId;
                user.account = name;
                user.icon = icon;
                user.name = account;
                list.add(user);
            }
            cursor.close();

            return list;
        }

        @Override
        protected void onPostExecute(List<UserData> result) {
            super.onPostExecute(result);
            // Replaces accountList, then repeats checkLogin's avatar lookup, because the start-up
            // check may have run before the list existed. It is skipped when the list or the
            // trimmed name is empty.
            accountList = result;
            if (result != null && !result.isEmpty()) {
                String name = accountName.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    UserData user = null;
                    for (int i = 0; i < accountList.size(); i++) {
                        user = accountList.get(i);
                        if (name.equals(user.account)
                                || name.equals(user.name)) {
                            break;
                        }
                        user = null;
                    }
                    if (user != null) {
                        if (user.icon != null) {
                            ivPhoto.setImageBitmap(user.icon);
                        } else {
                            ivPhoto.setImageResource(R.drawable.head_default);
                        }
                    } else {
                        ivPhoto.setImageResource(R.drawable.head_default);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a registration that returns RESULT_OK closes this screen and passes RESULT_OK on;
        // any other result leaves the login form open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REGISTER_REQUEST_CODE:
                setResult(RESULT_OK);
                onBackPressed();
                break;
            default:
                break;
            }
        }
    }
}
