/*
 * Drives a three-step phone account screen with a number pane, a captcha pane and a password pane;
 * one pane is visible at a time, and mState tracks which. The intent's "type" extra picks the
 * mode: registering a new account, resetting a password, or binding a phone number to an existing
 * account passed in as "account" and "password". Text watchers enable or grey out each step's
 * button as input becomes valid. Clicks go through one shared listener to AsyncTasks that call
 * WebUser, show a shared loading dialog and, on success, advance the pane or finish the activity.
 * Each successful captcha request starts a background countdown before a resend is allowed, and a
 * successful registration stores the new user as the only present row in the user content
 * provider.
 */
package com.obbetia.skyclientcenter.userCenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.activity.QAWebActivity;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.base.utils.BitmapByte;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ImageDownLoader;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.umeng.UMEventId;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.webSDK.webservice.RestClient;

import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RegisterActivity extends NewMobileActivity {

    /**
     * Values of the intent's "type" extra. An unknown value leaves the title unset, and verify and
     * register then start no task.
     */
    public static final int RegisterType=0;
    public static final int ResetType=1;
    public static final int BindType=3;
    private int type;
	/**
	 * Pane indices kept in mState; onBackPressed uses them to step back one pane.
	 */
	private final int phoneNumberState=0;
	private final int verifyState=1;
	private final int passwordState=2;
	/**
	 * Codes passed to showToast. CAPATURE_FAILED is also getCaptchaTask's failure result, so it
	 * must stay distinct from that task's success value 1 and its has-user value 2.
	 */
	private final int CAPATURE_FAILED=0;
	private final int VERIFY_FAILED=1;
	private final int PASSWORD_FAILED=2;
	private final int RESET_FAILED=3;
	private final int HAS_USER_FAILED=4;
	private int mState=phoneNumberState;
	private View getCaptchaButton=null;
	private TextView getCaptchaText=null;
	private EditText phoneNumber=null;
	private View ivEditClearName;
	private View phoneNumberPan;
	private View verifyPan;
	private View passwordPan;
	private TextView verifyPhoneNumber;
	private EditText inputCaptcha;
	private View inputCaptchaNext;
	private TextView inputCaptchaNextText;
	private View regetCaptchaButton;
	private TextView regetCaptchaText;
	private TextView regetCaptchaTime;
	private EditText password1;
	private EditText password2;
	private View doneButton;
	private TextView doneText;
	String numberRegx="[0-9]{6-13}";
	/**
	 * Accepts exactly eleven digits starting with 1: "12345678901" passes, while a ten-digit
	 * number or one starting with 0 fails.
	 */
	String phoneRegx="^((1))\\d{10}$";
	String emailRegx="\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
	/**
	 * Six to eighteen characters, each a word character or '+', because the bracket class includes
	 * the plus sign literally.
	 */
	String passwordRegx="^[\\w+]{6,18}$";
	private View passwordDifTip;
	/**
	 * Latest trimmed texts set by the watchers and by register(); each task takes these values
	 * when it is constructed.
	 */
	String inputPhoneNuber="";
	String inputCaptchaString="";
	String passwordString="";
	/**
	 * Existing account and password from the intent, used only by BindPhoneTask; getStringExtra
	 * gives null if the caller omitted them.
	 */
	String oldPhoneNuber="";
	String oldPasswordString="";

	private TextView mPolicy;
	private CheckBox mConfirmBox;
	/**
	 * In register mode both flags must be true for canGetCaptcha to enable the button; the
	 * checkbox listener keeps isConfirmed in step with the box.
	 */
	private boolean isConfirmed=true;
	private boolean isNumFormated=false;

	
	private TextWatcher phoneWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		// Re-evaluated on each edit. Empty input hides the clear icon, and a number not matching
		// phoneRegx disables the captcha button even if it was enabled before.
		@Override
		public void afterTextChanged(Editable s) {
			inputPhoneNuber=phoneNumber.getText().toString().trim();
			
			if(TextUtils.isEmpty(inputPhoneNuber)){
				cannotGetCaptcha();
				ivEditClearName.setVisibility(View.INVISIBLE);
			}else{
				ivEditClearName.setVisibility(View.VISIBLE);
				
				if(inputPhoneNuber.matches(phoneRegx)){
					isNumFormated=true;
					canGetCaptcha();
				}else{
					isNumFormated=false;
					cannotGetCaptcha();
				}
			}
		}
	};
	private TextWatcher captchaWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		// Any non-blank captcha enables Next; checking the code itself is left to the server in
		// VerifyTask.
		@Override
		public void afterTextChanged(Editable s) {
			inputCaptchaString=inputCaptcha.getText().toString().trim();
			
			if(TextUtils.isEmpty(inputCaptchaString)){
				cannotCaptchaNext();
			}else{
				canCaptchaNext();
			}
		}
	};
	private TextWatcher passwordWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		// Both password fields share this watcher, so editing either one re-checks the fields
		// before Done is enabled. The first field must be non-blank, must match passwordRegx and
		// must equal the second.
		@Override
		public void afterTextChanged(Editable s) {
			String password=password1.getText().toString().trim();
			if(TextUtils.isEmpty(password)||!password.matches(passwordRegx)||
					!password1.getText().toString().trim().equals(password2.getText().toString().trim())){
				cannotDone();
			}else{
				canDone();
			}
			// Any edit hides the mismatch tip that register() shows.
			if(passwordDifTip.getVisibility()==View.VISIBLE){
				passwordDifTip.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.user_register);

		// Defaults to register mode when the extra is missing.
		type=getIntent().getIntExtra("type", RegisterType);
		switch (type) {
		case RegisterType:
			break;
		case BindType:
			oldPhoneNuber=getIntent().getStringExtra("account");
			oldPasswordString=getIntent().getStringExtra("password");
			break;
		default:
			break;
		}
		// Both init methods branch on type, so it must be read first.
		initTittle();
		initView();
	}
	private View.OnClickListener myOnclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Step buttons carry this listener only while enabled, so a click on one means its
			// input passed the watcher's checks.
			switch(v.getId()){
		    case R.id.titlebar_left:
		    	onBackPressed();
		    	break;
		    case R.id.iv_name_cancel:
		    	phoneNumber.setText("");
				break;
			case R.id.get_captcha_button:
				// Shows the number on the captcha pane before the request is sent.
				verifyPhoneNumber.setText(inputPhoneNuber);
				getCaptcha();
				ClickAgent.onEvent(UMEventId.event_user_register_getcode);
				break;
			case R.id.input_captcha_next:
				verify();
				break;
			// A resend reuses the number held in inputPhoneNuber.
			case R.id.reget_captcha_button:
				getCaptcha();
				break;
			case R.id.done_button:
				register();
				break;

			}
		}
	};
	private void initTittle(){
		ImageView leftIV=(ImageView)getTBLeftItem();
		leftIV.setImageDrawable((BitmapGray.createPressedDrawableFromResource(this,
				R.drawable.web_close)));
		leftIV.setOnClickListener(myOnclick);
		getTBRightItem().setVisibility(View.GONE);
		TextView middleText=(TextView)getTBMiddleText();
		switch (type) {
		case RegisterType:
			middleText.setText(R.string.register);
			break;
		case ResetType:
			middleText.setText(R.string.find_password);
			break;
		case BindType:
			middleText.setText(R.string.bind_phone);
			break;
		}
	}
	private void initView(){
		// Only register mode shows the policy row; INVISIBLE keeps the row's space in the layout.
		if(type==RegisterType)  findViewById(R.id.policy_ll).setVisibility(View.VISIBLE);
		else                    findViewById(R.id.policy_ll).setVisibility(View.INVISIBLE);
		
		// The dialog must exist before any task runs, since every task's onPreExecute uses its
		// views.
		initTipDialog();
		
		initPhoneNumberPan();
		// Runs after initPhoneNumberPan because the checkbox listener calls canGetCaptcha and
		// cannotGetCaptcha, which use the captcha button and text found there.
		initPrivatyPolicy();
		initVerifyPan();
		initPasswordPan();
	}

	private void initPrivatyPolicy() {
		mConfirmBox=(CheckBox)findViewByChildId(R.id.confirm_check_button);
		mConfirmBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking disables the captcha button in every mode. Checking re-enables it
				// only if canGetCaptcha's conditions hold.
				isConfirmed = isChecked;
				if (isChecked)
					canGetCaptcha();
				else
					cannotGetCaptcha();
			}
		});
		// If this changes the box's state, the listener runs once while isNumFormated is still
		// false, so the captcha button stays disabled.
		mConfirmBox.setChecked(true);

		mPolicy=(TextView)findViewByChildId(R.id.read_policy_button);
		mPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the policy page in QAWebActivity, with its title taken from resources.
				Intent intent=new Intent(RegisterActivity.this, QAWebActivity.class);
				intent.putExtra("url","http://dev.example/website/webapp/agreement.html");
				intent.putExtra("title", getString(R.string.privacy_policy_tip));
				startActivity(intent);
				overridePendingTransition(R.anim.anim_none_300ms, R.anim.from_bottom_out);			}
		});
	}

	private void initPhoneNumberPan(){
		phoneNumberPan=findViewById(R.id.phone_number_pan);
		getCaptchaButton=findViewById(R.id.get_captcha_button);

		getCaptchaText=(TextView)findViewById(R.id.get_captcha_text);
		phoneNumber=(EditText)findViewById(R.id.phone_number);
		phoneNumber.addTextChangedListener(phoneWatcher);
		ivEditClearName = findViewById(R.id.iv_name_cancel);
		ivEditClearName.setOnClickListener(myOnclick);
	}
	/**
	 * Only ever enables; disabling is left to cannotGetCaptcha. In register mode the number must
	 * be valid and the policy accepted; in the other modes a valid number is enough.
	 */
	private void canGetCaptcha(){
		boolean temFlag;
		if(type==RegisterType)
			temFlag=(isConfirmed&&isNumFormated);
		else
			temFlag=isNumFormated;

		if(temFlag){
			getCaptchaButton.setOnClickListener(myOnclick);
			getCaptchaButton.setBackgroundColor(0xff3eaf5a);
			getCaptchaText.setTextColor(0xffffffff);
		}
	}
	/**
	 * Removing the listener, not just changing the colours, is what blocks clicks.
	 */
	private void cannotGetCaptcha(){
		getCaptchaButton.setOnClickListener(null);
		getCaptchaButton.setBackgroundColor(0xffd5d5d5);
		getCaptchaText.setTextColor(0xffbcbcbc);
	}
	private void initVerifyPan(){
		verifyPan=findViewById(R.id.verify_pan);
		verifyPhoneNumber=(TextView)findViewById(R.id.verify_phone_number);
		inputCaptcha=(EditText)findViewById(R.id.input_captcha);
		inputCaptchaNext=findViewById(R.id.input_captcha_next);
		inputCaptchaNextText=(TextView)findViewById(R.id.input_captcha_next_text);
		regetCaptchaButton=findViewById(R.id.reget_captcha_button);
		regetCaptchaText=(TextView)findViewById(R.id.reget_captcha_text);
		regetCaptchaTime=(TextView)findViewById(R.id.reget_captcha_time);
		inputCaptcha.addTextChangedListener(captchaWatcher);
		// Next starts disabled until the captcha watcher sees text.
		cannotCaptchaNext();
	}
	private void canCaptchaNext(){
		inputCaptchaNext.setOnClickListener(myOnclick);
		inputCaptchaNext.setBackgroundColor(0xff3eaf5a);
		inputCaptchaNextText.setTextColor(0xffffffff);
	}
	private void cannotCaptchaNext(){
		inputCaptchaNext.setOnClickListener(null);
		inputCaptchaNext.setBackgroundColor(0xffd5d5d5);
		inputCaptchaNextText.setTextColor(0xffbcbcbc);
	}

	private void canRegetCaptcha(){
		regetCaptchaButton.setOnClickListener(myOnclick);
		regetCaptchaButton.setBackgroundColor(0xff3eaf5a);
		regetCaptchaText.setTextColor(0xffffffff);
	}
	private void cannotRegetCaptcha(){
		regetCaptchaButton.setOnClickListener(null);
		regetCaptchaButton.setBackgroundColor(0xffd5d5d5);
		regetCaptchaText.setTextColor(0xffbcbcbc);
	}
	/**
	 * The running countdown, kept so that a new countdown or onDestroy can stop it.
	 */
	private CheckRegetCaptcha myCheckRegetCaptcha=null;
	/** Counts down the wait before a new captcha may be requested. */
	private class CheckRegetCaptcha extends Thread{
		private final Handler mHandler;
		private final int maxTime=60;
		private int time=maxTime;
		private boolean isStop=false;
		public CheckRegetCaptcha(Handler handler) {
			mHandler=handler;
		}
		public void stopThread(){
			isStop=true;
		}
		@Override
		public void run() {
			// The post-decrement tests the old value, so with time at 60 the loop runs 60 times
			// about one second apart. The posted labels count down from about (59) to (0). A
			// stopped thread leaves the loop at its next check.
			while(time-->0&&!isStop){
				mHandler.post(new Runnable() {
					public void run() {
						regetCaptchaTime.setText("("+time+")");
					}
				});
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Only a countdown that ran out re-enables resend and hides the timer. A stopped one
			// posts nothing here, leaving the UI to whoever stopped it.
			if(!isStop){
				mHandler.post(new Runnable() {
					public void run() {
						canRegetCaptcha();
						regetCaptchaTime.setVisibility(View.GONE);
					}
				});
			}
		}
	}
	/**
	 * Called after each successful captcha request. It disables resend, shows the timer, and stops
	 * any earlier countdown before starting the new one.
	 */
	private void checkRegetCaptcha(){
		cannotRegetCaptcha();
		regetCaptchaTime.setVisibility(View.VISIBLE);
		if(myCheckRegetCaptcha!=null) myCheckRegetCaptcha.stopThread();
		// new Handler() binds to the calling thread's looper. This runs from onPostExecute on the
		// main thread, so the posted label updates reach the views there.
		myCheckRegetCaptcha=new CheckRegetCaptcha(new Handler());
		myCheckRegetCaptcha.start();
	}
	private void initPasswordPan(){
		passwordPan=findViewById(R.id.password_pan);
		password1=(EditText)findViewById(R.id.password1);
		password2=(EditText)findViewById(R.id.password2);
		doneButton=findViewById(R.id.done_button);
		doneText=(TextView)findViewById(R.id.done_text);
		password1.addTextChangedListener(passwordWatcher);
		password2.addTextChangedListener(passwordWatcher);
		passwordDifTip=findViewById(R.id.password_dif_tip);
	}
	private void canDone(){
		doneButton.setOnClickListener(myOnclick);
		doneButton.setBackgroundColor(0xff3eaf5a);
		doneText.setTextColor(0xffffffff);
	}
	private void cannotDone(){
		doneButton.setOnClickListener(null);
		doneButton.setBackgroundColor(0xffd5d5d5);
		doneText.setTextColor(0xffbcbcbc);
	}

	@SuppressWarnings("unchecked")
	private void getCaptcha(){
		if(UtilClass.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB){
			new getCaptchaTask(inputPhoneNuber)
					.executeOnExecutor(Executors.newCachedThreadPool());
		}else{
			new getCaptchaTask(inputPhoneNuber)
					.execute();
		}
	}
	@SuppressWarnings("unchecked")
	private void verify(){
		switch(type){
			case RegisterType:
			case ResetType:
				if(UtilClass.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB){
					new VerifyTask(inputPhoneNuber, inputCaptchaString)
							.executeOnExecutor(Executors.newCachedThreadPool());
				}else{
					new VerifyTask(inputPhoneNuber, inputCaptchaString)
							.execute();
				}
				break;
			case BindType:
				if(UtilClass.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB){
					new BindPhoneTask(oldPhoneNuber, oldPasswordString,inputCaptchaString, inputPhoneNuber)
							.executeOnExecutor(Executors.newCachedThreadPool());
				}else{
					new BindPhoneTask(oldPhoneNuber,oldPasswordString, inputCaptchaString, inputPhoneNuber)
							.execute();
				}
				break;
		}
	}
	@SuppressWarnings("unchecked")
	private void register(){
		String password1String=password1.getText().toString().trim();
		if(password1String.equals(password2.getText().toString().trim())){
			passwordString=password1String;
			switch(type){
			case RegisterType:
				if(UtilClass.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB){
					new RegisterTask(inputPhoneNuber, passwordString,inputCaptchaString, getContentResolver())
							.executeOnExecutor(Executors.newCachedThreadPool());
				}else{
					new RegisterTask(inputPhoneNuber, passwordString,inputCaptchaString, getContentResolver())
							.execute();
				}
				// The confirm event is logged as soon as the task starts, whatever its result.
				ClickAgent.onEvent(UMEventId.event_user_register_confirm);
				break;
			case ResetType:
				if(UtilClass.getSdkVersion()>=Build.VERSION_CODES.HONEYCOMB){
					new ResetPWDTask(inputPhoneNuber, passwordString,inputCaptchaString)
							.executeOnExecutor(Executors.newCachedThreadPool());
				}else{
					new ResetPWDTask(inputPhoneNuber, passwordString,inputCaptchaString)
							.execute();
				}
				break;
			}
		}else{
			passwordDifTip.setVisibility(View.VISIBLE);
		}
	}
	private Dialog mTips;
	private ImageView loading;
	private ImageView statusImage;
	private TextView statusText;
	private AnimationDrawable loadingDrawable;
	/**
	 * One dialog is reused by every task: onPreExecute shows it with the animation running, and
	 * onPostExecute stops the animation and dismisses it. The loading image must hold an
	 * AnimationDrawable, or the cast fails.
	 */
	private void initTipDialog(){
		mTips=new Dialog(this, R.style.loading_dialog);
		View v = View.inflate(this, R.layout.tips_dialog, null);
		mTips.setContentView(v);
		loading=(ImageView)v.findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		statusImage=(ImageView)v.findViewById(R.id.status_image);
		statusText=(TextView)v.findViewById(R.id.status_text);
		loadingDrawable=(AnimationDrawable)loading.getDrawable();
		loadingDrawable.stop();
	}
	/**
	 * Maps a failure code to a toast; an unknown code shows nothing.
	 */
	private void showToast(int state){
		switch(state){
		case CAPATURE_FAILED:
			ToastUtil.showToast(this, R.string.getCaptcha_failed);
			break;
		case VERIFY_FAILED:
			ToastUtil.showToast(this, R.string.verifyCaptcha_failed);
			break;
		case PASSWORD_FAILED:
			ToastUtil.showToast(this, R.string.rigister_failed);
			break;
		case RESET_FAILED:
			ToastUtil.showToast(this, R.string.reset_failed);
			break;
		case HAS_USER_FAILED:
			ToastUtil.showToast(this, R.string.has_user);
			break;
		}
	}
	
	/**
	 * Each pane switch hides one pane and shows its neighbour, keeping mState in step with the
	 * visible pane.
	 */
	private void backToPhoneNumberPan(){
		mState=phoneNumberState;
		verifyPan.setVisibility(View.GONE);
		phoneNumberPan.setVisibility(View.VISIBLE);
	}
	private void changeToVerifyPan(){
		mState=verifyState;
		verifyPan.setVisibility(View.VISIBLE);
		phoneNumberPan.setVisibility(View.GONE);
	}
	private void backToVerifyPan(){
		mState=verifyState;
		verifyPan.setVisibility(View.VISIBLE);
		passwordPan.setVisibility(View.GONE);
	}
	private void changeToPasswordPan(){
		mState=passwordState;
		passwordPan.setVisibility(View.VISIBLE);
		verifyPan.setVisibility(View.GONE);
	}
    @Override
    public void onBackPressed() {
        // Back on the first pane closes the activity. On later panes it steps back one pane and
        // keeps the text already entered.
        switch(mState){
			case phoneNumberState:
				super.onBackPressed();
				break;
			case verifyState:
				backToPhoneNumberPan();
				break;
			case passwordState:
				backToVerifyPan();
				break;
		}
        // The exit animation is applied after every back press, including pane steps that do not
        // close the activity.
        overridePendingTransition(0,R.anim.from_bottom_out);
    }
    
    @Override
    public void onDestroy() {
    	// Stopping the countdown ends its loop at the next check and skips the final re-enable
    	// post.
    	if(myCheckRegetCaptcha!=null) myCheckRegetCaptcha.stopThread();
    	super.onDestroy();
    }
	/** Returns 1 on success, 0 if the captcha request failed, 2 if the number is already registered. */
	private class getCaptchaTask extends AsyncTask<Void,Void,Integer>{
		private final String mInputNumber;
		public getCaptchaTask(String inputNuber){
			mInputNumber=inputNuber;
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
		protected Integer doInBackground(Void... params) {
			// In register and bind modes, checkRegister must return 200 before a captcha is
			// requested; any other result, null included, gives 2. Reset mode requests the captcha
			// directly.
			int status=1;
			switch(type){
				case RegisterType:
				case BindType:
					HttpResult checkRegisterResult=WebUser.getInstance().checkRegister(mInputNumber);
					if(checkRegisterResult!=null&&checkRegisterResult.httpStatus==200){
						HttpResult getCaptcha=WebUser.getInstance().getCaptcha(mInputNumber);
						if(getCaptcha!=null&&getCaptcha.httpStatus==200){
							status=1;
						}else{
							status=CAPATURE_FAILED;
						}
					}else{
						status=2;
					}
					break;
				case ResetType:
					HttpResult getCaptcha=WebUser.getInstance().getCaptcha(mInputNumber);
					if(getCaptcha!=null&&getCaptcha.httpStatus==200){
						status=1;
					}else{
						status=CAPATURE_FAILED;
					}
					break;
				default:
					status=CAPATURE_FAILED;
					break;
			}
			return status;
		}
		@Override
		protected void onPostExecute(Integer status) {
			loadingDrawable.stop();
			mTips.dismiss();
			if(status==1){
				// Only the first request moves to the captcha pane. A resend from that pane stays
				// put but still restarts the countdown.
				switch(mState){
				case phoneNumberState:
					changeToVerifyPan();
					break;
				}
				checkRegetCaptcha();
			}else if(status==CAPATURE_FAILED){
				showToast(CAPATURE_FAILED);
			}else if(status==2){
				showToast(HAS_USER_FAILED);
			}
		}
	}
	private class VerifyTask extends AsyncTask<Void,Void,Boolean>{
		private final String mInputNumber;
		private final String mInputCaptchaString;
		/**
		 * The second argument is the captcha code, whatever the parameter's name.
		 */
		public VerifyTask(String inputNumber, String passwordString){
			mInputNumber=inputNumber;
			mInputCaptchaString=passwordString;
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
			HttpResult verifyCaptchaResult=WebUser.getInstance().verifyCaptcha(mInputNumber, mInputCaptchaString);
			if(verifyCaptchaResult!=null&&verifyCaptchaResult.httpStatus==200){
				return true;
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			loadingDrawable.stop();
			mTips.dismiss();
			if(result){
				changeToPasswordPan();
			}else{
				showToast(VERIFY_FAILED);
			}
		}
	}
	private class ResetPWDTask extends AsyncTask<Void,Void,Boolean>{
		private final String mInputNumber;
		private final String mPasswordString;
		private final String mInputCaptchaString;
		public ResetPWDTask(String inputNumber, String passwordString, String inputCaptchaString){
			mInputNumber=inputNumber;
			// The password is encrypted with CipherUtil.encryptAES when the task is built, so the
			// server receives the encrypted form.
			mPasswordString=CipherUtil.encryptAES(passwordString, HttpUtilSimple.PLAIN);
			mInputCaptchaString=inputCaptchaString;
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
			HttpResult resetPwdResult=WebUser.getInstance().resetPWDByNum(mInputNumber, mPasswordString, mInputCaptchaString);
			if(resetPwdResult!=null&&resetPwdResult.httpStatus==200){
				return true;
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			loadingDrawable.stop();
			mTips.dismiss();
			if(result){
				// Success closes the screen without setting a result.
				finish();
			}else{
				showToast(RESET_FAILED);
			}
		}
	}
	private class RegisterTask extends AsyncTask<Void,Void,Boolean>{
		private final String mInputNumber;
		private final String mPasswordString;
		private final String mInputCaptchaString;
		private final ContentResolver mContentResolver;
		public RegisterTask(String inputNumber, String passwordString, String inputCaptchaString, ContentResolver contentResolver){
			mInputNumber=inputNumber;
			// Encrypted when the task is built; the same encrypted form is sent, stored in the row
			// below and set on the user object.
			mPasswordString=CipherUtil.encryptAES(passwordString, HttpUtilSimple.PLAIN);
			mInputCaptchaString=inputCaptchaString;
			mContentResolver=contentResolver;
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
			// A null user means registration failed. Any non-null user counts as success, even if
			// the user id lookup below fails.
			SkyUserDomain user=WebUser.getInstance().registMobile(mInputNumber, mPasswordString, mInputCaptchaString);
			if(user!=null){
				String session = user.session;
				if (!TextUtils.isEmpty(session)) {
					// An empty session leaves RestClient's current session unchanged.
					RestClient.setSession(session);
				}
				HttpResult resultUser = HttpUtilSimple
						.get(TVPUrls.V4_GET_USERID.getUrl() + "?userToken=" + user.access_token);
				// The user id is the integer under "data" in the response. Any exception here,
				// including one from a null response, is printed, and user_id keeps whatever value
				// it had.
				try {
					user.user_id = new JSONObject(resultUser.result).getInt("data");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Three steps leave exactly one current user and no duplicate row for the account.
				// The code first deletes any row for this account, then clears present on every
				// row, then inserts the new row with present set to 1.
				mContentResolver.delete(DataBaseHelper.User.contentUri,
						"account=?",
						new String[]{user.openId});
				ContentValues values0 = new ContentValues();
				values0.put("present", 0);
				mContentResolver.update(DataBaseHelper.User.contentUri,
						values0, null, null);

				ContentValues values = new ContentValues();
				values.put("account", user.openId);
				values.put("password", mPasswordString);
				values.put("present", 1);
				values.put("accountId", user.skyId);
				values.put("nickName", user.nickname);
				values.put("iconPath", user.avator);
				values.put("birthday", user.birthday);
				values.put("phoneNo", user.phoneNo);
				values.put("email", user.email);
				values.put("sex", user.sex);
				values.put("address", user.address);
				values.put("session", user.session);
				values.put("token", user.access_token);
				values.put("user_id", user.user_id);

				// The avatar is downloaded on this background thread and stored as bytes alongside
				// its path.
				Bitmap bp = ImageDownLoader.loadBitmap(user.avator);
				values.put("icon",
						BitmapByte.toBytes(bp));

				mContentResolver.insert(DataBaseHelper.User.contentUri,
						values);
				user.password = mPasswordString;
				// Called after the insert, so the new row is already in the provider when it runs.
				SkyUserDomain.updateUser(RegisterActivity.this);
				return true;
			}else{
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			loadingDrawable.stop();
			mTips.dismiss();
			if(result){
				// RESULT_OK tells the caller that registration succeeded, and the broadcast
				// announces the login to other receivers.
				setResult(Activity.RESULT_OK);
				sendBroadcast(new Intent("com.obbetia.login_success"));
				ClickAgent.onEvent(UMEventId.event_user_register_finish);
				finish();
			}else{
				showToast(PASSWORD_FAILED);
			}
		}
	}
	private class BindPhoneTask extends AsyncTask<Void,Void,Boolean>{
		private final String mInputNumber;
		private final String mPasswordString;
		private final String mInputCaptchaString;
		private final String mNewInputNumber;
		public BindPhoneTask(String inputNumber, String passwordString, String inputCaptchaString, String newInputNumber){
			mInputNumber=inputNumber;
			// Unlike the reset and register tasks, this task sends the password exactly as it came
			// from the intent extras and encrypts nothing.
			mPasswordString=passwordString;
			mInputCaptchaString=inputCaptchaString;
			mNewInputNumber=newInputNumber;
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
			HttpResult result=WebUser.getInstance().bindPhone(mInputNumber, mPasswordString, mInputCaptchaString, mNewInputNumber);
			if(result!=null&&result.httpStatus==200){
				return true;
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			loadingDrawable.stop();
			mTips.dismiss();
			if(result){
				// On success the new number is returned to the caller under "phoneNumber", and the
				// activity closes.
				Intent intent=new Intent();
				intent.putExtra("phoneNumber", mNewInputNumber);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				showToast(RESET_FAILED);
			}
		}
	}
}
