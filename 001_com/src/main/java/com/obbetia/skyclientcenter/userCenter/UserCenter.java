/*
 * Shows and edits the signed-in user's profile: nickname, slogan, sex, birthday, location, phone,
 * email and photo. At creation it fills the rows from the shared mSkyUserDomain and the local user
 * row, then calls loginMobile in the background with the stored phone and password, rewrites that
 * row and redraws. Each edit comes either from a child activity, whose result arrives in
 * onActivityResult, or from an in-place picker, and ends in an UpdateTask or UpdatePhotoTask that
 * sends the change to the server. An UpdateTask writes the new value into mSkyUserDomain, into the
 * provider row matched by openId and into the view only when the server answers 200. Each task's
 * onPostExecute then posts the access token to V4_GET_USERID.
 */
package com.obbetia.skyclientcenter.userCenter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.NewMobileActivity;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.base.utils.BitmapByte;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ImageDownLoader;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.widget.BirthdayPicker;
import com.obbetia.skyclientcenter.umeng.Event;
import com.obbetia.skyclientcenter.userCenter.ui.UserChangeActivity;
import com.obbetia.torberel.tools.http.TVPHttp;
import com.obbetia.torberel.tools.http.TVPUrls;
import com.obbetia.torberel.tools.http.base.TVPHttpParams;
import com.obbetia.torberel.tools.http.base.TVPHttpResponseHandler;
import com.obbetia.webSDK.webservice.RestClient;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;

public class UserCenter extends NewMobileActivity{

	/**
	 * Shared user record. A null value at creation closes the screen. Every server call reads
	 * phoneNo and password from it, and successful updates write their new values back into it.
	 */
	private SkyUserDomain mSkyUserDomain;
	/**
	 * Built once in initPhotoMenu and shown above mPopBackground by showPhotoMenu.
	 */
	private PopupWindow photoMenu;
	private ImageView mPhoto;
	private TextView mNicknameText;
	private TextView mSloganText;
	private TextView mAccountText;
	private TextView mSexText;
	private TextView mBirthdayText;
	private TextView mLocationText;
	private TextView mPhoneNumText;
	private TextView mEmailText;
	/**
	 * Dimming layer shown while the photo menu is open. It is also the anchor view for that popup
	 * and for both pickers.
	 */
	private View mPopBackground;
	
	/**
	 * Non-cancelable "saving" dialog. UpdateTask and UpdatePhotoTask show it in onPreExecute and
	 * dismiss it in onPostExecute.
	 */
	private Dialog mTips;
	private ImageView loading;
	private AnimationDrawable loadingDrawable;
	private ImageView statusImage;
	private TextView statusText;
	
	/**
	 * Name of the camera output file in the temp dir. The upload uses a separate file named after
	 * openId.
	 */
	private final String IMAGE_FILE_LOCATION = "face.jpg";// temp file
	/**
	 * Set when the camera is launched and read when its result returns, so the crop step knows
	 * which file to open.
	 */
	private Uri fileUri=null;
	/**
	 * The picture flow chains these three codes: a gallery pick or a camera shot goes to the crop
	 * screen, and the cropped bitmap goes to upload.
	 */
	private final int REQUEST_PHOTO = 0;
	private final int REQUEST_CODE_TAKE_PICTURE = 1;
	private final int REQUEST_PICTURE_EDIT = 2;
	/**
	 * Toast types read by showToast.
	 */
	private final int SUCCESS = 0;
	private final int FAILED = 1;
	/**
	 * Request codes for the editing child activities, each matched by a case in onActivityResult.
	 * They must stay distinct from the picture codes 0 to 2.
	 */
	private final int MODIFY_NICKNAME = 100;
	private final int MODIFY_SLOGAN = 107;
	private final int MODIFY_SEX = 101;
	private final int MODIFY_LOCATION = 102;
	private final int MODIFY_PHOTO = 103;
	private final int MODIFY_EMAIL = 104;
	private final int MODIFY_PHONE = 105;
	private final int MODIFY_MEBILE_EMAIL = 106;
	Context mContext;
	 
	/**
	 * Current province and city. initData seeds it from the stored address, the address picker
	 * replaces it, and LOCATION_OP reads it back to build the stored address.
	 */
	private Localtion mLocaltion = new Localtion();
	/**
	 * Created in onCreate around the handler below. notifyServerUpdateUserInfo sends its requests
	 * through it.
	 */
	TVPHttp tvpHttp;
	TVPHttpResponseHandler tvpHttpResponseHandler = new TVPHttpResponseHandler() {
		
		@Override
		public void onTVPHttpResponse(TVPUrls requestID, String response,
				Object obj) {
		}
		
		@Override
		public void onTVPHttpError(TVPUrls requestID, String strCode,
				String strEroor) {
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mSkyUserDomain=SkyUserDomain.getInstance(this);
		setContent(R.layout.user_center);
		mContext = this;
		tvpHttp = TVPHttp.create(tvpHttpResponseHandler);
		// Without a user nothing can be shown or sent, so the screen closes. Otherwise the order
		// matters: initView finds the views that initData fills, and initTipDialog must run before
		// any UpdateTask shows mTips.
		if(mSkyUserDomain!=null){
			initTitleBar();
			initView();
			initData();
			initPhotoMenu();
			initTipDialog();
			// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor. A
			// fresh cached pool lets this refresh start without waiting behind other tasks.
			if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
				UpdateUserTask updataTask = new UpdateUserTask(getContentResolver(),
						mSkyUserDomain.phoneNo, mSkyUserDomain.password);
				updataTask.executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				UpdateUserTask updataTask = new UpdateUserTask(getContentResolver(),
						mSkyUserDomain.phoneNo, mSkyUserDomain.password);
				updataTask.execute();
			}
		}else{
			finish();
		}
	}
	
	/**
	 * Sets the back icon with a pressed variant, hides the right title item and sets the title
	 * text.
	 */
	private void initTitleBar() {
		ImageView mLeft = (ImageView) getTBLeftItem();
		mLeft.setImageDrawable(BitmapGray
				.createPressedDrawableFromResource(this,
						R.drawable.titlebar_icon_back));
		mLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		ImageView right = (ImageView)getTBRightItem();
		right.setVisibility(View.GONE);
		final TextView middle = (TextView) getTBMiddleText();
		middle.setText("个人资料");
	}
	
	
	/**
	 * Registers the shared listener on six rows. The phone row gets its listener later, in
	 * setPhoneNumText, because the target depends on whether a number is bound.
	 */
	private void initView(){
		findViewById(R.id.nickname_item).setOnClickListener(myOnclick);
		findViewById(R.id.slogan_item).setOnClickListener(myOnclick);
		findViewById(R.id.sex_item).setOnClickListener(myOnclick);
		findViewById(R.id.photo_item).setOnClickListener(myOnclick);
		findViewById(R.id.birthday_item).setOnClickListener(myOnclick);
		findViewById(R.id.location_item).setOnClickListener(myOnclick);
		
		mPopBackground = findViewById(R.id.pop_background);
		
		mPhoto = (ImageView) findViewById(R.id.photo);
		
		mNicknameText = (TextView) findViewById(R.id.nickname_text);
		
		mSloganText = (TextView) findViewById(R.id.slogan_text);
		
		mAccountText = (TextView) findViewById(R.id.account_text);
	
		mSexText = (TextView) findViewById(R.id.sex_text);
		
		mBirthdayText = (TextView) findViewById(R.id.birthday_text);
	
		mLocationText = (TextView) findViewById(R.id.location_text);
		
		mPhoneNumText = (TextView) findViewById(R.id.phone_num_text);
		
		mEmailText = (TextView) findViewById(R.id.email_text);

	}
	
	/**
	 * Copies the profile fields out of mSkyUserDomain and renders them. It runs at creation and
	 * again after UpdateUserTask succeeds, so it must tolerate any field being null or empty.
	 */
	private void initData() {
		String nickname = mSkyUserDomain.nickname;
		String slogan = mSkyUserDomain.slogan;
		String skyId = mSkyUserDomain.skyId;
		int sex = mSkyUserDomain.sex;
		String birthday = mSkyUserDomain.birthday;
		String address = mSkyUserDomain.address;
		String phoneNo = mSkyUserDomain.phoneNo;
		String email = mSkyUserDomain.email;
		mAccountText.setText(skyId);
		setPhoneNumText(phoneNo);
		setEmailText(email);
		setSexText(sex);
		setNicknameText(nickname);
		setSloganText(slogan);
		setBirthdayText(birthday);
		setBirthdayText(birthday);

		if (!TextUtils.isEmpty(address)) {
			// The address is stored as "province;city" (see LOCATION_OP), or as the province
			// alone when no city was chosen. Two parts fill both; one part fills the province.
			String[] locals = address.split(";");
			if (locals != null && locals.length == 2) {
				mLocaltion.province = new WebUser.WebLocation();
				mLocaltion.city = new WebUser.WebLocation();
				mLocaltion.province.title = locals[0];
				mLocaltion.city.title = locals[1];
			} else if (locals.length == 1) {
				mLocaltion.province = new WebUser.WebLocation();
				mLocaltion.province.title = locals[0];
			}
		}
		// A missing province, for example when the address is empty, renders the "not filled"
		// text.
		setLocationText(mLocaltion);

		setIcon();

	}

	/**
	 * Posts the access token as userToken to V4_GET_USERID. It is called at the end of every
	 * task's onPostExecute, whether or not the task succeeded.
	 */
	private void notifyServerUpdateUserInfo() {
		TVPHttpParams httpParams = new TVPHttpParams(
				new BasicNameValuePair("userToken", mSkyUserDomain.access_token));
		tvpHttp.sendWithParams(TVPUrls.V4_GET_USERID, httpParams);
	}
	/**
	 * Prefers the icon blob cached in the row with present=1, so a photo stored after an upload
	 * shows without a download. Only the first matching row is read. Without a blob it loads the
	 * avatar from mSkyUserDomain. If both are missing, the view keeps its layout image.
	 */
	private void setIcon() {

		Cursor c = getContentResolver().query(
				DataBaseHelper.User.contentUri,
				null,
				"present=?",
				new String[] { "1" }, null);
		Bitmap bitmap = null;
		if (c != null) {
			if (c.moveToNext()) {
				byte[] icon = c.getBlob(c
						.getColumnIndex("icon"));

				bitmap = BitmapByte.bytesToBitmap(icon);
			}
			c.close();
		}
		if (bitmap != null) {
			mPhoto.setImageBitmap(bitmap);
		} else if (mSkyUserDomain.avator != null) {
			ImageDownLoader.loadAvatar(this, mPhoto, mSkyUserDomain);
		}
		
		
	}
	
	/**
	 * Turns the stored code into a label through getSexText, then renders the label through the
	 * String overload.
	 */
	private void setSexText(int sex) {
		String sexStr = getSexText(sex);
		setSexText(sexStr);
	}

	private void setSexText(String sex) {
		// The "not filled" label counts as empty, so code 0 and an empty label render the same
		// way.
		if(TextUtils.isEmpty(sex)||sex.equals(getString(R.string.not_filled))){
			mSexText.setText(R.string.not_filled);
			mSexText.setTextColor(getResources().getColor(R.color.color_CC));
		}else{
			mSexText.setText(sex);
			mSexText.setTextColor(getResources().getColor(R.color.color_CC));
		}
	}

	private void setBirthdayText(String birthday) {
		if(!TextUtils.isEmpty(birthday)){
			mBirthdayText.setText(birthday);
			mBirthdayText.setTextColor(getResources().getColor(R.color.color_CC));
		}else{
			mBirthdayText.setText(R.string.not_filled);
			mBirthdayText.setTextColor(getResources().getColor(R.color.color_CC));
		}
	}

	/**
	 * Province "A" with city "B" shows "A B". A null city, a null city title or a title equal to
	 * the text "null" shows "A" alone. With no province title the row reads "not filled".
	 */
	private void setLocationText(Localtion localtion) {
		if (localtion.province != null && !TextUtils.isEmpty(localtion.province.title)) {
			if (localtion.city != null && localtion.city.title != null &&
					!localtion.city.title.equals("null")) {
				mLocationText.setText(localtion.province.title + " " + localtion.city.title);
			} else {
				mLocationText.setText(localtion.province.title);
			}
			mLocationText.setTextColor(getResources().getColor(R.color.color_CC));
		}else{
			mLocationText.setText(R.string.not_filled);
			mLocationText.setTextColor(getResources().getColor(R.color.color_CC));
		}
		
	}

	private void setNicknameText(String nickname) {
		if(TextUtils.isEmpty(nickname)){
			mNicknameText.setText(R.string.not_filled);
			mNicknameText.setTextColor(getResources().getColor(R.color.color_CC));
		}else{
			mNicknameText.setText(nickname);
			mNicknameText.setTextColor(getResources().getColor(R.color.color_CC));
		}
	}

	private void setSloganText(String slogan) {
		if(TextUtils.isEmpty(slogan)){
			mSloganText.setText(R.string.not_filled);
			mSloganText.setTextColor(getResources().getColor(R.color.color_CC));
		}else{
			// Long slogans are cut for the row. A 12-character slogan shows its first 10
			// characters followed by "...". The full text stays in mSkyUserDomain.
			if(slogan.length()>10){
				mSloganText.setText(slogan.substring(0,10)+"...");
			}else{
				mSloganText.setText(slogan);
			}
			mSloganText.setTextColor(getResources().getColor(R.color.color_CC));
		}
	}

	/**
	 * Decides where a click on the phone row leads. setOnClickListener replaces any earlier
	 * listener, so the latest call wins, for example after MODIFY_PHONE binds a number.
	 */
	private void setPhoneNumText(String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) {
			mPhoneNumText.setText(R.string.unbound);
			mPhoneNumText.setTextColor(getResources().getColor(R.color.color_A));
			// Unbound: clicks go to myOnclick, whose phone_num_item case opens RegisterActivity in
			// bind mode with MODIFY_PHONE.
			findViewById(R.id.phone_num_item).setOnClickListener(myOnclick);
			findViewById(R.id.phone_num_arrow).setVisibility(View.VISIBLE);
		} else {
			mPhoneNumText.setText(phoneNum);
			mPhoneNumText.setTextColor(getResources().getColor(R.color.color_A));
			findViewById(R.id.phone_num_arrow).setVisibility(View.VISIBLE);
			// Bound: clicks open UserChangeActivity with type "phone", and its result comes back
			// as MODIFY_MEBILE_EMAIL.
			findViewById(R.id.phone_num_item).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UserCenter.this,
							UserChangeActivity.class);
					intent.putExtra("type", "phone");
					startActivityForResult(intent, MODIFY_MEBILE_EMAIL);
				}
			});
		}
	}

	private void setEmailText(String email) {
		if (TextUtils.isEmpty(email)) {
			mEmailText.setText(R.string.unbound);
			mEmailText.setTextColor(getResources().getColor(R.color.color_A));
			findViewById(R.id.email_arrow).setVisibility(View.INVISIBLE);
		} else {
			mEmailText.setText(email);
			mEmailText.setTextColor(getResources().getColor(R.color.color_A));
			findViewById(R.id.email_arrow).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Stored codes map as follows: 0 gives "not filled", 1 gives the first entry of the sex array,
	 * 2 gives the second, and any other value gives the "other" string.
	 */
	private String getSexText(int sex) {
		String sexStr = null;
		String[] sexArray = getResources().getStringArray(R.array.sex);
		switch (sex) {
		case 0:
			sexStr = getString(R.string.not_filled);
			break;
		case 1:
			sexStr = sexArray[0];
			break;
		case 2:
			sexStr = sexArray[1];
			break;
		default:
			sexStr = getString(R.string.other);
		}

		return sexStr;
	}

	/**
	 * Shared click handler for the profile rows, dispatched by view id. Each editor is started for
	 * a result that onActivityResult matches by request code.
	 */
	private View.OnClickListener myOnclick=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.photo_item:
				showPhotoMenu();
				break;
			case R.id.nickname_item:
			{
				Intent intent = new Intent(UserCenter.this, ModifyNickname.class);
				intent.putExtra("nickname", mSkyUserDomain.nickname);
				startActivityForResult(intent, MODIFY_NICKNAME);
				overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
			}
				break;
			case R.id.slogan_item:
			{
				Intent intent = new Intent(UserCenter.this, ModifySlogan.class);
				intent.putExtra("slogan", mSkyUserDomain.slogan);
				startActivityForResult(intent, MODIFY_SLOGAN);
				overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
			}
				break;
			case R.id.sex_item:
			{
				Intent intent = new Intent(UserCenter.this, ModifySex.class);
				// Passes the label currently shown, not the numeric code. The result comes back as
				// an index that onActivityResult converts.
				intent.putExtra("sex", mSexText.getText());
				startActivityForResult(intent, MODIFY_SEX);
				overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
			}
				break;
			case R.id.birthday_item:
			{
				
				String birthdayStr = mSkyUserDomain.birthday;
				// The picker opens on the stored birthday, or on today's date when that string
				// cannot be parsed.
				Birthday birthday = new Birthday(birthdayStr);
				BirthdayPicker picker = new BirthdayPicker(UserCenter.this, new BirthdayPicker.OnBirthdaySetListener() {

					@Override
					public void onDateSet(BirthdayPicker picker, int year, int month, int day) {
						Birthday birthday = new Birthday(year, month, day);
						// Formats the picked date for the "birthday" field. The map key is the
						// server field name, and BIRTHDAY_OP reads it back on success.
						String birthdayStr= birthday.toString();
						
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("birthday", birthdayStr);
						UpdateTask updateTask = new UpdateTask(getContentResolver(), UpdateTask.BIRTHDAY_OP, map);
						updateTask.execute();
					}
				}, birthday.getYear(), birthday.getMonth(), birthday.getDay(), mPopBackground);
				picker.show();
			}
				break;
			case R.id.location_item:
			{
				AddressPicker picker = new AddressPicker(UserCenter.this, new AddressPicker.OnAddressSetListener() {
					
					@Override
					public void onAddressSet(AddressPicker picker, WebUser.WebLocation province, WebUser.WebLocation citie) {
						HashMap<String, String> map = new HashMap<String, String>();
						// Stored before the request so LOCATION_OP can build the address text from
						// it once the server accepts the change.
						mLocaltion.province = province;
						mLocaltion.city = citie;
						// The most specific region is sent. A picked city sends the city's
						// regionId, and a province alone sends the province's.
						if (citie != null) {
							map.put("region_id", String.valueOf(citie.regionId));
						} else {
							map.put("region_id", String.valueOf(province.regionId));
						}
						
						
						UpdateTask updateTask = new UpdateTask(getContentResolver(), UpdateTask.LOCATION_OP, map);
						updateTask.execute();
					}
				}, mLocaltion.province, mLocaltion.city, mPopBackground);
				picker.show();
			}
				break;
			case R.id.phone_num_item:
			{
				// Bind mode receives the current account and password. The new number comes back
				// under "phoneNumber" in the MODIFY_PHONE result.
				Intent intent = new Intent(UserCenter.this, RegisterActivity.class);
				intent.putExtra("type", RegisterActivity.BindType);
				intent.putExtra("account", mSkyUserDomain.phoneNo);
				intent.putExtra("password", mSkyUserDomain.password);
				startActivityForResult(intent, MODIFY_PHONE);
				overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
			}
				break;
			case R.id.email_item:
			{
				Intent intent = new Intent(UserCenter.this, BindEmail.class);
				
				intent.putExtra("type", 0);
				intent.putExtra("account", mSkyUserDomain.phoneNo);
				intent.putExtra("password", mSkyUserDomain.password);
				startActivityForResult(intent, MODIFY_EMAIL);
				overridePendingTransition(R.anim.from_bottom_in, R.anim.anim_none_300ms);
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Holder for the picked province and city. Either field may be null.
	 */
	private class Localtion{
		public WebUser.WebLocation province;
		public WebUser.WebLocation city;
	}
	
	/**
	 * Date parsed from and formatted to the "y-m-d" text kept in mSkyUserDomain.birthday. Both
	 * constructors overwrite the field defaults.
	 */
	private class Birthday {
		private int year = 1980;
		private int month = 1;
		private int day = 1;
		public Birthday(int y, int m, int d) {
			year = y;
			month = m;
			day = d;
		}
		
		/**
		 * "1990-5-20" gives 1990, 5 and 20. A null string, fewer than three parts or a non-number
		 * falls to today's date. Calendar.MONTH counts from zero, so adding 1 keeps months in 1 to
		 * 12.
		 */
		public Birthday(String birthdayStr) {
			try {
				String[] birthdays = birthdayStr.split("-");
				year = Integer.parseInt(birthdays[0]);
				month = Integer.parseInt(birthdays[1]);
				day = Integer.parseInt(birthdays[2]);
			} catch (Exception e) {
				Calendar calendar = Calendar.getInstance();
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH) + 1;
				day = calendar.get(Calendar.DAY_OF_MONTH);
			}
		}
		
		public int getYear() {
			return year;
		}
		
		public int getMonth() {
			return month;
		}
		
		public int getDay() {
			return day;
		}
		@Override
		public String toString() {
			// No zero padding: 2001, 3, 7 gives "2001-3-7", a shape the String constructor parses
			// back.
			return year + "-" + month + "-" + day;
		}
	}
	/**
	 * Applies the reverse slide on every call to finish, including the early finish in onCreate.
	 */
	@Override
	public void finish(){
		super.finish();
		overridePendingTransition(R.anim.activty_left_in, R.anim.activity_right_out);
	}
	
	
	/**
	 * The popup is built once and reused. The transparent background drawable lets touches outside
	 * it dismiss it.
	 */
	private void initPhotoMenu(){
		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View contentView = inflater.inflate(R.layout.photo_menu, null );
		contentView.findViewById(R.id.take_photo).setOnClickListener(photoMenuItemClick);
		contentView.findViewById(R.id.take_picture).setOnClickListener(photoMenuItemClick);
		contentView.findViewById(R.id.cancel).setOnClickListener(photoMenuItemClick);
		photoMenu = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT
				, ViewGroup.LayoutParams.WRAP_CONTENT);
		photoMenu.setAnimationStyle(R.style.PopupBottomAnimation);
		photoMenu.setOutsideTouchable(true);
		photoMenu.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
	}
	
	/**
	 * Shows the dimming layer and pins the menu to the bottom. The dismiss listener hides the
	 * layer again when the popup closes by an outside touch as well as by a button.
	 */
	private void showPhotoMenu() {
		photoMenu.setFocusable(true);
		photoMenu.setTouchable(true);
		mPopBackground.setVisibility(View.VISIBLE);
		photoMenu.showAtLocation(mPopBackground, Gravity.BOTTOM, 0, 0);
		
		photoMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mPopBackground.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Null-guarded so it is safe to call before the menu or layer exists.
	 */
	private void hidePhotoMenu() {
		if(photoMenu != null) {
			photoMenu.dismiss();
		}
		if ( mPopBackground != null) {
			mPopBackground.setVisibility(View.GONE);
		}
	}
	
	
	private View.OnClickListener photoMenuItemClick=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.cancel:
				hidePhotoMenu();
				break;
			case R.id.take_picture:
			{
				// Lets the user choose a gallery app. The picked image's URI returns with
				// REQUEST_PHOTO.
				Intent intent = new Intent(Intent.ACTION_PICK,
	                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
	            intent.setType("image/*");
	            Intent wrapperIntent = Intent.createChooser(intent, null);
	            UserCenter.this.startActivityForResult(wrapperIntent, REQUEST_PHOTO );
	            hidePhotoMenu();
			}
				break;
			case R.id.take_photo:
			{
				File tempFile = new File(UtilClass.getTempDir(), IMAGE_FILE_LOCATION);
				// The camera writes the full image to fileUri. Without a usable temp dir a toast
				// is shown instead. The menu closes in both cases.
				if (UtilClass.getTempDir() != null && UtilClass.getTempDir().exists()) {
					fileUri = Uri.fromFile(tempFile);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			        UserCenter.this.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
				} else {
					Toast.makeText(UserCenter.this, R.string.sd_card_check_tip, Toast.LENGTH_SHORT).show();
				}
		        hidePhotoMenu();
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled crop, are ignored and leave the
		// profile unchanged.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case REQUEST_PHOTO:
				// The gallery returns the picked image's URI in the result intent.
				Uri uri = data.getData(); 
				startPhotoZoom(uri);
				break;
			case REQUEST_CODE_TAKE_PICTURE:
			{
				// With EXTRA_OUTPUT set, the camera stores the shot in the file, so the URI saved
				// at launch is used instead of the result intent.
				startPhotoZoom(fileUri);

			}
				break;
			case REQUEST_PICTURE_EDIT:
			{
				// Because startPhotoZoom asks for return-data, the crop screen returns the bitmap
				// under the "data" extra.
				Bitmap orc_bitmap = (Bitmap) data.getExtras().get("data"); 
				if (orc_bitmap != null) {  
					if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
						UpdatePhotoTask updatePhotoTask = new UpdatePhotoTask(getContentResolver(), orc_bitmap);
						updatePhotoTask.executeOnExecutor(Executors.newCachedThreadPool());
					} else {
						UpdatePhotoTask updatePhotoTask = new UpdatePhotoTask(getContentResolver(), orc_bitmap);
						updatePhotoTask.execute();
					}
				}
			}
				break;
			case MODIFY_NICKNAME:
			{
				String nickname =data.getStringExtra("nickname");
				// Sends the nickname only when it changed. An absent extra sends nothing.
				if (nickname != null && !nickname.equals(mSkyUserDomain.nickname)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("nick_name", nickname);
					if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
						UpdateTask updateTask = new UpdateTask(getContentResolver(), UpdateTask.NICKNAME_OP, map);
						updateTask.executeOnExecutor(Executors.newCachedThreadPool());
					} else {
						UpdateTask updateTask = new UpdateTask(getContentResolver(), UpdateTask.NICKNAME_OP, map);
						updateTask.execute();
					}
					
				}
			}
				break;
			case MODIFY_SLOGAN:
			{
				String slogan =data.getStringExtra("slogan");
				if (slogan != null && !slogan.equals(mSkyUserDomain.slogan)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("slogan", slogan);
					if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
						UpdateTask updateTask = new UpdateTask(getContentResolver(), UpdateTask.SLOGAN_OP, map);
						updateTask.executeOnExecutor(Executors.newCachedThreadPool());
					} else {
						UpdateTask updateTask = new UpdateTask(getContentResolver(), UpdateTask.SLOGAN_OP, map);
						updateTask.execute();
					}
				}
			}
				break;
			case MODIFY_SEX:
			{
				// ModifySex returns an array index, while the stored code is one higher. Index 0
				// becomes code 1, which getSexText shows as the first entry of the sex array.
				int sex =data.getIntExtra("sex", 0) + 1;
				if (sex != mSkyUserDomain.sex) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("gender", String.valueOf(sex));
					if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
						UpdateTask updateTask = new UpdateTask(getContentResolver(), UpdateTask.SEX_OP, map);
						updateTask.executeOnExecutor(Executors.newCachedThreadPool());
					} else {
						UpdateTask updateTask = new UpdateTask(getContentResolver(), UpdateTask.SEX_OP, map);
						updateTask.execute();
					}
				}
			}
				break;
			case MODIFY_EMAIL:
				// Only confirms that the verification mail was sent. Nothing else on the profile
				// changes here.
				Toast.makeText(this, R.string.verify_email_sent_success_tip, Toast.LENGTH_SHORT).show();
				break;
			case MODIFY_PHONE:
			{
				// No server call happens here. The bind screen returns the number, which is kept
				// in memory and in the row matched by openId before the row is redrawn.
				String phone = data.getStringExtra("phoneNumber");
				mSkyUserDomain.phoneNo = phone;
				ContentValues values = new ContentValues();
				values.put("phoneNo", mSkyUserDomain.phoneNo);

				getContentResolver().update(DataBaseHelper.User.contentUri, values
						, "account=?", new String[] { mSkyUserDomain.openId});
				setPhoneNumText(phone);
			}
				break;
			case MODIFY_MEBILE_EMAIL:
			{
				String type = data.getStringExtra("type");
				String show = data.getStringExtra("show");
				// The "type" extra picks which row to refresh. A new phone is also kept, in memory
				// and in the local row, since later updates log in with it.
				if (type.equals("email")) {
					setEmailText(show);
				} else if (type.equals("phone")) {
					mSkyUserDomain.phoneNo = show;
					ContentValues values = new ContentValues();
					values.put("phoneNo", show);
					getContentResolver().update(DataBaseHelper.User.contentUri, values
							, "account=?", new String[] { mSkyUserDomain.openId});
					SkyUserDomain.updateUser(this);
					setPhoneNumText(show);
				}
			}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Background refresh started from onCreate. It logs in again with the stored phone and
	 * password, copies the returned profile into the local user row, and redraws on success.
	 */
	private class UpdateUserTask extends AsyncTask<Void, Void, Boolean> {
		private ContentResolver mContentResolver;
		private String mAccount;
		private String mPassword;
		public UpdateUserTask(ContentResolver contentResolver, String account , String password) {
			mContentResolver = contentResolver;
			mAccount = account;
			mPassword = password;
		}
		@Override
		protected Boolean doInBackground(Void... arg0) {
			WebUser mWebUser = WebUser.getInstance();
			boolean result = true;
			SkyUserDomain skyuserDomain = mWebUser.loginMobile(mAccount, mPassword);
			// A null login result yields false. onPostExecute then skips initData but still
			// notifies the server.
			if (skyuserDomain != null) {
				String session = skyuserDomain.session;
				if (!TextUtils.isEmpty(session)) {
					// Stores a non-empty session on RestClient before anything else runs.
					RestClient.setSession(session);
				}
				ContentValues values = new ContentValues();
				values.put("present", 1);
				values.put("accountId", skyuserDomain.skyId);
				values.put("nickName", skyuserDomain.nickname);
				values.put("slogan", skyuserDomain.slogan);
				values.put("iconPath", skyuserDomain.avator);
				values.put("birthday", skyuserDomain.birthday);
				values.put("sex", skyuserDomain.sex);
				values.put("address", skyuserDomain.address);
				values.put("phoneNo", skyuserDomain.phoneNo);
				values.put("email", skyuserDomain.email);
				// Refreshes the local row matched by openId, then reads it into the shared user
				// (mSkyUserDomain), so initData in onPostExecute and the other screens show the
				// server's values.
				mContentResolver.update(DataBaseHelper.User.contentUri, values
						, "account=?", new String[] { skyuserDomain.openId});
				Log.i("hq", "iconpath=" + skyuserDomain.avator);
				SkyUserDomain.updateUser(UserCenter.this);
			} else {
				result = false;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			notifyServerUpdateUserInfo();
			if (result) {
				initData();
			}
			
		}
	}
	
	/**
	 * Sends one profile change and, on HTTP 200, commits it locally. mOp selects the field to
	 * commit, and mMap holds the server field names ("nick_name", "gender", "region_id",
	 * "birthday", "slogan").
	 */
	private class UpdateTask extends AsyncTask<Void, Void, HttpResult> {
		public static final int NICKNAME_OP = 1;
		public static final int BIRTHDAY_OP = 2;
		public static final int SEX_OP = 3;
		public static final int LOCATION_OP = 4;
		public static final int USERICON_OP = 5;
		public static final int SLOGAN_OP = 6;
		private final ContentResolver mContentResolver;
		private HashMap<String, String> mMap;
		private int mOp;
		
		public UpdateTask(ContentResolver contentResolver, int op, HashMap<String, String> map) {
			mContentResolver = contentResolver;
			mOp = op;
			mMap = map;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mTips.show();
			loadingDrawable.start();
			loading.setVisibility(View.VISIBLE);
			statusImage.setVisibility(View.GONE);
			statusText.setText(R.string.saving);
		}
		
		@Override
		protected HttpResult doInBackground(Void... agrs) {
			// Sends the change with the current phone and password. A changed phone is therefore
			// picked up by the next task.
			return WebUser.getInstance().upDate(mSkyUserDomain.phoneNo, mSkyUserDomain.password, mMap);
		}
		
		@Override
		protected void onPostExecute(HttpResult result) {
			notifyServerUpdateUserInfo();
			loadingDrawable.stop();
			mTips.dismiss();
			// A null result commits nothing and shows no message. Only the dialog is closed.
			if (result != null) {
				switch (mOp) {
				case NICKNAME_OP:
					if (result.httpStatus == 200) {
						mSkyUserDomain.nickname = mMap.get("nick_name");
						
						ContentValues values = new ContentValues();
						values.put("nickName", mSkyUserDomain.nickname);
						mContentResolver.update(DataBaseHelper.User.contentUri, values
								, "account=?", new String[] { mSkyUserDomain.openId});
						setNicknameText(mSkyUserDomain.nickname);
						// Broadcasts the change so other screens can redraw the nickname.
						sendBroadcast(new Intent("com.obbetia.modify_nickname"));
					} else {
						updateFail(result);
					}
					break;
				case SEX_OP:
					if (result.httpStatus == 200) {
						// The map holds the code as text, so it is parsed back to an int for
						// memory and the row. For example, "1" becomes 1.
						mSkyUserDomain.sex = Integer.parseInt(mMap.get("gender"));
						
						ContentValues values = new ContentValues();
						values.put("sex", mSkyUserDomain.sex);
						mContentResolver.update(DataBaseHelper.User.contentUri, values
								, "account=?", new String[] { mSkyUserDomain.openId});
						setSexText(mSkyUserDomain.sex);
					} else {
						updateFail(result);
					}
					break;
				case LOCATION_OP:
					if (result.httpStatus == 200) {
						// The address is built from mLocaltion and not from mMap, since the map
						// carries only the region id.
						if (mLocaltion.city != null) {
							mSkyUserDomain.address = mLocaltion.province.title + ";" + mLocaltion.city.title;
						} else {
							mSkyUserDomain.address = mLocaltion.province.title;
						}
						
						
						ContentValues values = new ContentValues();
						values.put("address", mSkyUserDomain.address);
						mContentResolver.update(DataBaseHelper.User.contentUri, values
								, "account=?", new String[] { mSkyUserDomain.openId});
						setLocationText(mLocaltion);
						if (mLocaltion.province != null) {
							// Reports the chosen province title as an analytics event.
							MobclickAgent.onEvent(UserCenter.this, "user_local", Event.singleParam("type", mLocaltion.province.title));
						}
					} else {
						updateFail(result);
					}
					break;
				case USERICON_OP:
					if (result.httpStatus == 200) {
						// The value comes from mMap's "avatar" key. A non-200 answer here shows no
						// failure message.
						mSkyUserDomain.avator = mMap.get("avatar");
						
						ContentValues values = new ContentValues();
						values.put("iconPath", mSkyUserDomain.avator);
						mContentResolver.update(DataBaseHelper.User.contentUri, values
								, "account=?", new String[] { mSkyUserDomain.openId});
						sendBroadcast(new Intent("com.obbetia.modify_photo"));
					}
					break;
				case BIRTHDAY_OP:
				{
					if (result.httpStatus == 200) {
						mSkyUserDomain.birthday = mMap.get("birthday");
						ContentValues values = new ContentValues();
						values.put("birthday", mSkyUserDomain.birthday);
						mContentResolver.update(DataBaseHelper.User.contentUri, values
								, "account=?", new String[] { mSkyUserDomain.openId});
						setBirthdayText(mSkyUserDomain.birthday);
					} else {
						updateFail(result);
					}
				}
					break;
				case SLOGAN_OP:
				{
					if (result.httpStatus == 200) {
						mSkyUserDomain.slogan = mMap.get("slogan");
						ContentValues values = new ContentValues();
						values.put("slogan", mSkyUserDomain.slogan);
						mContentResolver.update(DataBaseHelper.User.contentUri, values
								, "account=?", new String[] { mSkyUserDomain.openId});
						setSloganText(mSkyUserDomain.slogan);
					} else {
						updateFail(result);
					}
				}
					break;
				default:
					break;
				}
			} else {
				loadingDrawable.stop();
				mTips.dismiss();
			}
		}
	}
	
	/**
	 * Shows the server's error message, or the default text when none can be read.
	 */
	private void updateFail(HttpResult result) {
		String msg = "修改失败";
		try {
			String resultStr = result.result;
			// Keeps the text up to and including the first "}", so `{"msg":"x"}tail` parses as
			// `{"msg":"x"}`. Any exception on the way keeps the default message.
			String str = resultStr.substring(0,resultStr.indexOf("}")+1);
			JSONObject jsonResult = JSON.parseObject(str);
			if (jsonResult.getString("msg") != null) {
				msg = jsonResult.getString("msg");
			}
		} catch (Exception e) {
			
		}
		// When the server reports that the nickname is taken, the nickname editor reopens. The
		// toast below is still shown.
		if ("用户昵称已经存在".equals(msg)) {
			Intent intent = new Intent(UserCenter.this, ModifyNickname.class);
			intent.putExtra("nickname", mSkyUserDomain.nickname);
			startActivityForResult(intent, MODIFY_NICKNAME);
			overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
		}
		showToast(FAILED, msg);
	}
	/**
	 * Saves the cropped bitmap to a temp file, uploads it, and on HTTP 200 stores the bytes and
	 * the returned avatar URL in the user row.
	 */
	private class UpdatePhotoTask extends AsyncTask<Void, Void, Boolean> {
		private ContentResolver mContentResolver;
		private Bitmap mBitmap;
		private HashMap<String, String> map = new HashMap<String, String>();
		public UpdatePhotoTask(ContentResolver contentResolver, Bitmap bitmap) {
			mContentResolver = contentResolver;
			mBitmap = bitmap;
		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mTips.show();
			loadingDrawable.start();
			loading.setVisibility(View.VISIBLE);
			statusImage.setVisibility(View.GONE);
			statusText.setText(R.string.saving);
		}
		
		@Override
		protected Boolean doInBackground(Void... agrs) {
			File tempFile = null;
			boolean result = false;
			if (UtilClass.getTempDir() != null && UtilClass.getTempDir().exists()) {
				// The file name comes from openId, apart from the camera's face.jpg.
				tempFile = new File(UtilClass.getTempDir(), mSkyUserDomain.openId + ".jpg");
				FileOutputStream fileOutputStream = null;
		        try {
		        	fileOutputStream = new FileOutputStream(tempFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
		        if (fileOutputStream != null) {
		        	// For PNG the quality argument has no effect, because the format is lossless.
		        	mBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
		        	try {
		        		fileOutputStream.close();
		        	} catch (IOException e) {
		        		e.printStackTrace();
		        	}
					HttpResult httpResult = WebUser.getInstance().updatePhoto(mSkyUserDomain.phoneNo, mSkyUserDomain.password, tempFile);
					
					// On 200 the icon bytes are stored even when the reply cannot be parsed. The
					// result is true only when an avatar URL was read.
					if (httpResult.httpStatus == 200) {
						ContentValues values = new ContentValues();
						values.put("icon", BitmapByte.toBytes(mBitmap));
						try {
							JSONObject json = JSON.parseObject(httpResult.result);
							// Prefers the URL under key "70" and falls back to "50".
							if (json.getString("70") != null) {
								map.put("avatar", json.getString("70"));
							} else {
								map.put("avatar", json.getString("50"));
							}
							values.put("iconPath", map.get("avatar"));
							result = true;
						} catch(Exception e) {
							
						}
						Log.i("hq", "result=" + map.get("avatar"));
						
						mContentResolver.update(DataBaseHelper.User.contentUri, values
								, "account=?", new String[] { mSkyUserDomain.openId});
					}
		        }
				
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			notifyServerUpdateUserInfo();
			loadingDrawable.stop();
			mTips.dismiss();
			// Shows the cropped bitmap whatever the outcome. mSkyUserDomain.avator changes and the
			// broadcast goes out only when the upload and parsing succeeded.
			mPhoto.setImageDrawable(getPhotoDrawable(mBitmap));
			if (result) {
				mSkyUserDomain.avator = map.get("avatar");
				sendBroadcast(new Intent("com.obbetia.modify_photo"));
			}
		}
	}
	
	/**
	 * StateListDrawable uses the first state set that matches, so the pressed translucent image
	 * must come before the empty set, which matches every state.
	 */
	private Drawable getPhotoDrawable(Bitmap bitmap) {
		Bitmap transBitmap = BitmapGray.createTranslucentBitmap(bitmap);
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(
				new int[] { android.R.attr.state_pressed },
				new BitmapDrawable(getResources(), transBitmap));
		drawable.addState(
				new int[] {},
				new BitmapDrawable(getResources(), bitmap));
		
		return drawable;
	}
	
	/**
	 * Asks a crop activity for a square 320 by 320 crop. The result comes back with
	 * REQUEST_PICTURE_EDIT.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_PICTURE_EDIT);
		
	} 
	
	
	/**
	 * Builds the non-cancelable saving dialog once. The tasks toggle its loading image, status
	 * image and status text.
	 */
	private void initTipDialog() {
		mTips = new Dialog(this, R.style.loading_dialog);
		View view = View.inflate(this, R.layout.tips_dialog, null);
		mTips.setContentView(view);
		mTips.setCancelable(false);
		
		loading = (ImageView) view.findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
		statusImage = (ImageView) view.findViewById(R.id.status_image);
		statusText = (TextView) view.findViewById(R.id.status_text);
		// The cast requires the loading image's drawable to be an AnimationDrawable. It stays
		// stopped until a task starts it.
		loadingDrawable = (AnimationDrawable) loading.getDrawable();
		loadingDrawable.stop();
	}
	
	/**
	 * FAILED shows the given text. SUCCESS shows a fixed string resource and ignores the text.
	 */
	private void showToast(int type, String value) {
		switch (type) {
		case SUCCESS:
			ToastUtil.showToast(this, R.string.login_succe);
			break;
			
		case FAILED:
			ToastUtil.showToast(this, value);
			break;
		default:
			break;
		}
	}
}
