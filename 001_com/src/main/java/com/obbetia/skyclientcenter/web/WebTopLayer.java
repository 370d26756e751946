/*
 * Overlays a WebView with a top address bar, a dimming shade and a bottom share panel, and routes
 * the panel's buttons to Weixin, Weibo, QQ, Qzone, SMS, the clipboard or a feedback screen. The
 * host must call setWebView first, because every action reads the page URL and title from that
 * view and does nothing, or shows a toast, while it is null or has no URL. Focus on the address
 * field drives the bar: gaining focus swaps in the full URL, shows the shade and narrows the left
 * margin, and losing it restores the short title and margin. The visibility of the shade and the
 * panel is the shared state that the show, hide and dismiss paths read to choose between a fade
 * alone and a fade with a slide.
 */
package com.obbetia.skyclientcenter.web;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.ResponseActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.util.DebugLog;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The constructor casts its context to Activity, so this layer can only be built from an Activity;
 * share requests and the SMS composer are started through that activity.
 */
public class WebTopLayer extends RelativeLayout {

	private WebView webView;

	private int screenWidth;

	private Activity activity;
	
	/**
	 * The listener setup in init dereferences every one of these views, so initLayout must bind
	 * them before setAddressListeners and setButtonListeners run.
	 */
	LinearLayout topBar;
	RelativeLayout addressContainer;
	LinearLayout closeButton;
	LinearLayout reloadButton;
	LinearLayout goButton;
	LinearLayout clearButton;
	EditText addressEdit;
	FrameLayout shadeView;
	RelativeLayout searchPanel;
	RelativeLayout sharePanel;
	LinearLayout cancelButton;
	LinearLayout copyButton;
	LinearLayout feedbackButton;
	LinearLayout weixinFriendButton;
	LinearLayout weixinCircleButton;
	LinearLayout weiboButton;
	LinearLayout qqButton;
	LinearLayout qzoneButton;
	LinearLayout messageButton;

	private boolean isShowing = false;
	/**
	 * Mirrors whether addressEdit has focus; the focus listener updates it only after
	 * setAddressMode has rewritten the text, and the text watcher and showSharePanel read it.
	 */
	private boolean addressFocused = false;
	/**
	 * Duration in milliseconds shared by every shade, panel and margin animation, so that
	 * transitions started together also finish together.
	 */
	private final int animDuration = 200;
	/**
	 * Snapshot of the field's text taken when it gains focus; the text watcher compares the
	 * current text against it to decide whether the user has edited the address.
	 */
	private String originalUrl = "";
	/**
	 * Null or empty means no page title is known, which makes setAddressMode show the hint and
	 * hide reload; otherwise it holds at most 11 characters of the title plus an ellipsis.
	 */
	private String shortTitle;

	public WebTopLayer(Context context) {
		super(context);
		this.activity = (Activity) context;
		init();
	}

	/**
	 * Order matters: the layout must be inflated and bound before the listeners that touch its
	 * views are set, and the share APIs exist before any share button can be clicked.
	 */
	private void init() {
		initLayout();
		initShareApis();
		setAddressListeners();
		setButtonListeners();

		screenWidth = CommonUtil.getScreenHeight(getContext());
	}

	private void initLayout() {
		// Inflating with a null parent ignores the root's layout attributes, so the tree is added
		// with explicit MATCH_PARENT params to fill this layer.
		View v = View.inflate(getContext(), R.layout.web_top_layout, null);
		ButterKnife.inject(this, v);
		addView(v, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// findViewById searches this layer's children, so these lookups only work after addView
		// has attached the inflated tree above.
		ImageView wxFriendImage = (ImageView) findViewById(R.id.share_to_weixin_f_image);
		ImageView wxCircleImage = (ImageView) findViewById(R.id.share_to_weixin_q_image);
		ImageView msgImage = (ImageView) findViewById(R.id.share_to_message_image);
		ImageView qqImage = (ImageView) findViewById(R.id.share_to_qq_image);
		ImageView qzoneImage = (ImageView) findViewById(R.id.share_to_qzone_image);
		ImageView weiboImage = (ImageView) findViewById(R.id.share_to_microblog_image);
		wxFriendImage.setImageDrawable(BitmapGray
				.createPressedDrawableFromResource(getContext(),
						R.drawable.wx_friend));
		wxCircleImage.setImageDrawable(BitmapGray
				.createPressedDrawableFromResource(getContext(),
						R.drawable.wx_circle));
		msgImage.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
				getContext(), R.drawable.message));
		qqImage.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
				getContext(), R.drawable.qq));
		qzoneImage.setImageDrawable(BitmapGray
				.createPressedDrawableFromResource(getContext(),
						R.drawable.qq_zone));
		weiboImage.setImageDrawable(BitmapGray
				.createPressedDrawableFromResource(getContext(),
						R.drawable.microblog));
		ImageView copyImage = (ImageView) findViewById(R.id.more_copy_image);
		ImageView feedbackImage = (ImageView) findViewById(R.id.more_feedback_image);
		copyImage.setImageDrawable(BitmapGray.createPressedDrawableFromResource(
				getContext(), R.drawable.more_copy));
		feedbackImage.setImageDrawable(BitmapGray
				.createPressedDrawableFromResource(getContext(),
						R.drawable.more_feedback));
	}

	/**
	 * Each share button follows one pattern: require a non-empty page URL, share the title and
	 * URL, then hide the panel; without a URL it shows a please-wait toast and leaves the panel
	 * open so the user can try again.
	 */
	private void setButtonListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSharePanel();
			}
		});
		copyButton.setOnClickListener(new View.OnClickListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				if (webView != null) {
					String url = webView.getUrl();
					if (!TextUtils.isEmpty(url)) {
						// 复制url到剪贴板
						if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
							android.content.ClipboardManager cm = (android.content.ClipboardManager) getContext()
									.getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(url);
						} else {
							android.text.ClipboardManager cm = (android.text.ClipboardManager) getContext()
									.getSystemService(Context.CLIPBOARD_SERVICE);
							cm.setText(url);
						}
						Toast.makeText(getContext(), "已复制", Toast.LENGTH_LONG)
								.show();
					}
				}
				// Runs whether or not anything was copied, so the panel always closes after a copy
				// tap.
				hideSharePanel();
				// 友盟统计
				ClickAgent.clickBrowseCopySite(getContext());
			}
		});
		feedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
					Intent intent = new Intent(getContext(),
							ResponseActivity.class);
					// ResponseActivity receives the current page URL under the "url" extra.
					intent.putExtra("url", webView.getUrl());
					getContext().startActivity(intent);

					// shade消失
					hideSharePanel();
					ClickAgent.clickBrowseFeedback(getContext());
				} else {
					ToastUtil.showToast(getContext(), "网页地址获取中，请稍等...");
				}
			}
		});

		messageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Called before the URL check, so it runs even when the share is refused.
				ClickAgent.getAgent().volumePhone();

				if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
					shareBySms(webView.getTitle(), webView.getUrl());
					hideSharePanel();
				} else {
					ToastUtil.showToast(getContext(), "网页地址获取中，请稍等...");
				}
			}
		});

		qqButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickAgent.getAgent().volumePhone();

				if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
					// QQ gets an empty summary; only the title and the wrapped URL carry content.
					shareToQQ(webView.getTitle(), "", webView.getUrl());
					hideSharePanel();
				} else {
					ToastUtil.showToast(getContext(), "网页地址获取中，请稍等...");
				}
			}
		});

		qzoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickAgent.getAgent().volumePhone();

				if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
					shareToQzone(webView.getTitle(), "", webView.getUrl());
					hideSharePanel();
				} else {
					ToastUtil.showToast(getContext(), "网页地址获取中，请稍等...");
				}
			}
		});

		weiboButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickAgent.getAgent().volumePhone();

				if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
					shareToWeibo(webView.getTitle(), "", webView.getUrl());
					hideSharePanel();
				} else {
					ToastUtil.showToast(getContext(), "网页地址获取中，请稍等...");
				}
			}
		});

		weixinCircleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickAgent.getAgent().volumePhone();

				if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
					// true selects the Weixin timeline scene; the friend button below passes false
					// for a chat session.
					shareToWeixin(webView.getTitle(), "", webView.getUrl(),
							true);
					hideSharePanel();
				} else {
					ToastUtil.showToast(getContext(), "网页地址获取中，请稍等...");
				}
			}
		});
		weixinFriendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickAgent.getAgent().volumePhone();

				if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
					shareToWeixin(webView.getTitle(), "", webView.getUrl(),
							false);
					hideSharePanel();
				} else {
					ToastUtil.showToast(getContext(), "网页地址获取中，请稍等...");
				}
			}
		});
	}

	private void shareToWeixin(String title, String desc, String url,
			boolean timeline) {
		// Without Weixin installed only a toast is shown and no request is built.
		if (!wxApi.isWXAppInstalled()) {
			// 未安装微信，提示
			ToastUtil.showToast(getContext(), "未安装微信，不支持分享");
		} else {

			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = buildShareUrl(url);
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = desc;
			// The thumbnail is decoded fresh for each share and handed to bitmapToJpeg with
			// recycling on, because nothing else holds a reference to it.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_share);
			msg.thumbData = bitmapToJpeg(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction is "webpage" followed by the current time in milliseconds, giving
			// each request its own id.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);
		}
	}

	private void shareToWeibo(String title, String desc, String url) {
		// Without Weibo installed only a toast is shown; otherwise the app is registered again
		// before every send.
		if (!weiboApi.isWeiboAppInstalled()) {
			ToastUtil.showToast(getContext(), "未安装微博，不支持分享");
		} else {
			weiboApi.registerApp();
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

			WebpageObject webpage = new WebpageObject();
			webpage.title = title;
			webpage.description = desc;
			webpage.actionUrl = buildShareUrl(url);
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_share);
			webpage.setThumbImage(thumb);
			// A fresh GUID identifies each webpage object, and the transaction id is the current
			// time in milliseconds.
			webpage.identify = Utility.generateGUID();
			weiboMessage.mediaObject = webpage;

			SendMultiMessageToWeiboRequest weiboRequest = new SendMultiMessageToWeiboRequest();
			weiboRequest.transaction = String.valueOf(System.currentTimeMillis());
			weiboRequest.multiMessage = weiboMessage;
			// The request is sent through the hosting activity rather than this view's context.
			weiboApi.sendRequest(activity, weiboRequest);
		}
	}

	/**
	 * Builds the Qzone bundle with the wrapped URL and an empty image list, then calls the SDK on
	 * a new background thread so this method returns at once.
	 */
	private void shareToQzone(String title, String summary, String url) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", buildShareUrl(url));
		params.putStringArrayList("imageUrl",
				new ArrayList<String>());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only completion is reported through ClickAgent; cancel and error callbacks do
				// nothing, so a failed share is silent.
				tencent.shareToQzone(activity, params, new IUiListener() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onError(UiError arg0) {
					}

					@Override
					public void onComplete(Object values) {
						ClickAgent.getAgent().shareVideoSuccess();
					}
				});
			}
		}).start();
	}

	/**
	 * Same flow as the Qzone share but through QQShare; the summary argument is the empty string
	 * passed by the QQ button.
	 */
	private void shareToQQ(String title, String subject, String url) {
		final Bundle params = new Bundle();
		params.putString("targetUrl", buildShareUrl(url));
		params.putString("title", title);
		params.putString("summary", subject);
		params.putInt("req_type", 1);
		params.putInt("cflag", 2);

		new Thread(new Runnable() {
			@Override
			public void run() {
				qqShare.shareToQQ(activity, params, new IUiListener() {
					@Override
					public void onCancel() {
					}

					@Override
					public void onComplete(Object arg0) {
						ClickAgent.getAgent().shareVideoSuccess();
					}

					@Override
					public void onError(UiError arg0) {
					}
				});
			}
		}).start();
	}

	private void shareBySms(String title, String url) {
		// message_text is formatted with the page title first and the wrapped share URL second.
		String message = String.format(getResources().getString(
				R.string.message_text), title, buildShareUrl(url));

		// An smsto: URI with no recipient opens the SMS composer with only the body filled in from
		// sms_body.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", message);
		activity.startActivity(intent);
	}

	private String buildShareUrl(String url) {
		String sharedUrl = "";
		try {
			sharedUrl = URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		sharedUrl = "http://share.example/website/share/filmShare.html?htmlurl="
				+ sharedUrl;
		return sharedUrl;
	}

	/**
	 * build transaction.
	 * 
	 * @param type
	 *            type
	 * @return transaction
	 */
	private String buildTransaction(final String type) {
		// A null type yields only the milliseconds; otherwise the type is a prefix, as in
		// "webpage" plus the time.
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Crops the top-left square of the bitmap and returns it as quality-100 JPEG bytes. With
	 * toRecycle true the source is recycled, so the caller must not use it afterwards; the
	 * intermediate crop is always recycled.
	 */
	public static byte[] bitmapToJpeg(Bitmap bitmap, boolean toRecycle) {
		int width;
		int height;
		// The square's side is the shorter edge: a 120x80 bitmap gives an 80x80 crop, and an
		// 80x120 one gives 80x80 as well.
		if (bitmap.getHeight() > bitmap.getWidth()) {
			width = bitmap.getWidth();
			height = bitmap.getWidth();
		} else {
			width = bitmap.getHeight();
			height = bitmap.getHeight();
		}
		// The crop is drawn into a new RGB_565 bitmap, which has no alpha channel, matching JPEG's
		// lack of transparency.
		Bitmap bitmapwin = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmapwin);

		// The bytes are copied out of the stream before it is closed, and the loop returns on its
		// first pass.
		while (true) {
			canvas.drawBitmap(bitmap, new Rect(0, 0, width, height),
					new Rect(0, 0, width, height), null);
			if (toRecycle) {
				bitmap.recycle();
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmapwin.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			bitmapwin.recycle();
			byte[] datas = baos.toByteArray();
			try {
				baos.close();
				return datas;
			} catch (Exception e) {
				width = bitmap.getHeight();
				height = bitmap.getHeight();
			}
		}
	}

	/************************************* shared api **************************************/
	private IWXAPI wxApi;
	private IWeiboShareAPI weiboApi;
	private Tencent tencent;
	private QQShare qqShare;
	private QQAuth qqAuth;

	private final String shareUrlPrefix = "http://share.example/website/share/filmShare.html?htmlurl=";

	/**
	 * Passed to the Weibo and QQ factory methods in initWeibo and initQQ.
	 */
	private final String weiboAppKey = "YOUR_WEIBO_APP_KEY";
	private final String qqAppId = "YOUR_QQ_APP_ID";

	private void initShareApis() {
		// weixin
		initWeixin();
		// weibo
		initWeibo();
		// qq & qzone
		initQQ();

	}

	private void initWeixin() {
		// The false argument turns off signature checking; the API is registered with the same app
		// id before any sendReq.
		wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", false);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}

	private void initWeibo() {
		weiboApi = WeiboShareSDK.createWeiboAPI(getContext(), weiboAppKey);
	}

	private void initQQ() {
		// QQAuth is built on the application context and its token feeds QQShare for QQ shares,
		// while a separate Tencent instance serves Qzone shares.
		qqAuth = QQAuth.createInstance(qqAppId, getContext().getApplicationContext());
		qqShare = new QQShare(getContext(), qqAuth.getQQToken());
		tencent = Tencent.createInstance(qqAppId, getContext());
	}

	/**************************************** address operations **********************************************/

	private void setAddressListeners() {
		// Hiding the shade clears the field's focus when its fade starts, so the close button also
		// leaves edit mode and collapses the bar.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSharePanel();
			}
		});
		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadAddress();
			}
		});
		// Clears only when there is text, avoiding a needless text-change callback.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(addressEdit.getText()))
					addressEdit.setText("");
			}
		});
		// Requests focus on touch but returns false so the EditText still handles the touch,
		// placing the cursor and opening the keyboard.
		addressEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				addressEdit.requestFocus();
				return false;
			}
		});
		// GO loads the typed address and hides the keyboard, DONE and NEXT only hide the keyboard,
		// and any other action returns false so default handling applies.
		addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					loadAddress();
					hideKeyboard(v);
					return true;
				} else if (actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_NEXT) {
					hideKeyboard(v);
					return true;
				}
				return false;
			}
		});
		addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				DebugLog.debug(" webAddressEdit hasFocus : " + hasFocus);
				// Must run before addressFocused and originalUrl are updated: the text written
				// here is then treated as unedited by the watcher.
				setAddressMode(hasFocus);
				addressFocused = hasFocus;
				if (hasFocus) {
					// Captured after setAddressMode has put the URL into the field, so the
					// snapshot equals what the user sees when editing begins.
					originalUrl = addressEdit.getText().toString();
					showShade();
					// Gaining focus animates the margin down to 20% of its current value, and
					// losing it animates back toward a fixed 50 dp.
					shrinkLeftMargin(addressContainer);
				} else {
					expandLeftMargin(addressContainer);
				}
			}
		});
		addressEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			// An empty field, text the layer sets before addressFocused turns true (the title, or
			// the URL filled in as the field gains focus) or the address as it was when editing
			// began shows the close button; only an edited address shows the go button, so there
			// is always one action on the right.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() == 0 || !addressFocused || originalUrl.equals(s.toString())) {
					goButton.setVisibility(View.INVISIBLE);
					closeButton.setVisibility(View.VISIBLE);
				} else {
					closeButton.setVisibility(View.INVISIBLE);
					goButton.setVisibility(View.VISIBLE);
				}
			}
		});
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		// Tapping the shade behaves like close: it hides the panel or shade and thereby drops
		// focus.
		shadeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSharePanel();
			}
		});
	}

	private void hideKeyboard(View target) {
		InputMethodManager imm = (InputMethodManager) target.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only asks to hide when an input method is active, using the window token of the given
		// view.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(target.getApplicationWindowToken(), 0);
		}
	}

	/**
	 * Loads the text exactly as typed, with no scheme added, then hides the shade, whose fade
	 * clears focus and restores the title view.
	 */
	private void loadAddress() {
		String address = addressEdit.getText().toString();
		if (webView != null) {
			webView.loadUrl(address);
		}
		hideSharePanel();
	}

	public void reload() {
		// Reload happens only once the WebView has a URL; before the first load the tap does
		// nothing.
		if (getWebView() != null && getWebView().getUrl() != null) {
			getWebView().reload();
		}
	}

	/**
	 * asSearch true shows the full page URL for editing, or the hint with empty text when no title
	 * is known; false shows the short title with the reload button, or the hint without reload.
	 */
	private void setAddressMode(boolean asSearch) {
		if (asSearch) {
			reloadButton.setVisibility(View.INVISIBLE);
			searchPanel.setVisibility(View.VISIBLE);
			clearButton.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(shortTitle)) {
				addressEdit.setText(getWebView().getUrl());
			} else {
				addressEdit.setHint("请输入视频网址");
				addressEdit.setText("");
			}
		} else {
			clearButton.setVisibility(View.INVISIBLE);
			searchPanel.setVisibility(View.INVISIBLE);
			if (!TextUtils.isEmpty(shortTitle)) {
				addressEdit.setText(shortTitle);
				reloadButton.setVisibility(View.VISIBLE);
			} else {
				addressEdit.setHint("请输入视频网址");
				addressEdit.setText("");
				reloadButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Skipped while the field has focus so a new title arriving mid-edit does not overwrite what
	 * the user is typing.
	 */
	public void resetAddressMode() {
		if (!addressFocused) {
			setAddressMode(false);
		}
	}

	public WebView getWebView() {
		return webView;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	private void fillUrlFromWebView() {
		// Leaves the field untouched when the page has no URL yet.
		if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
			addressEdit.setText(webView.getUrl());
		}
	}

	/**
	 * Acts only when the layer is INVISIBLE; a GONE or already visible layer is left as is. The
	 * share panel is hidden without animation while the shade fades in.
	 */
	public void show() {
		if (getVisibility() == View.INVISIBLE) {
			setVisibility(View.VISIBLE);
			fillUrlFromWebView();

			topBar.setVisibility(View.VISIBLE);
			sharePanel.setVisibility(View.INVISIBLE);
			showShade();

			isShowing = false;
		}
	}

	/****************************************** share panel operations ****************************************/
	private ObjectAnimator fadeInAnimator() {
		// The shade fades between 0 and 0.8 alpha, never fully opaque, so the page stays visible
		// behind it.
		return ObjectAnimator.ofFloat(shadeView, "alpha", 0.0f, 0.8f);
	}

	/**
	 * Slides the panel up from one panel-height below its place; before the panel is laid out its
	 * height is 0 and it appears without sliding.
	 */
	private ObjectAnimator slideInAnimator() {
		return ObjectAnimator.ofFloat(sharePanel, "translationY",
				sharePanel.getHeight(), 0.0f);
	}

	private ObjectAnimator fadeOutAnimator() {
		return ObjectAnimator.ofFloat(shadeView, "alpha", 0.8f, 0.0f);
	}

	private ObjectAnimator slideOutAnimator() {
		return ObjectAnimator.ofFloat(sharePanel, "translationY", 0.0f,
				sharePanel.getHeight());
	}

	/**
	 * Both visible: fade and slide out together; only the shade visible: fade it alone; neither
	 * visible: nothing happens.
	 */
	private void hideSharePanel() {
		if (shadeView.getVisibility() == View.VISIBLE
				&& sharePanel.getVisibility() == View.VISIBLE) {
			animateHidePanel();
		} else if (shadeView.getVisibility() == View.VISIBLE) {
			hideShade();
		}
	}

	/**
	 * Clearing focus first makes the address bar leave edit mode before the panel slides in; an
	 * already visible panel is not animated again.
	 */
	public void showSharePanel() {
		if (addressFocused) {
			addressEdit.clearFocus();
		}
		if (sharePanel.getVisibility() != View.VISIBLE) {
			animateShowPanel();
		}
	}

	private void animateShowPanel() {
		AnimatorSet animatorSet = new AnimatorSet();
		// When the shade is already visible only the panel slides, so the shade does not flash
		// back to zero alpha.
		if (shadeView.getVisibility() == View.VISIBLE) {
			animatorSet.playTogether(slideInAnimator());
		} else {
			animatorSet.playTogether(fadeInAnimator(), slideInAnimator());
			shadeView.setVisibility(View.VISIBLE);
		}
		animatorSet.setDuration(animDuration);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		// Made visible before the animation starts so the panel is drawn while it slides.
		sharePanel.setVisibility(View.VISIBLE);
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animatorSet.start();
	}

	private void animateHidePanel() {
		AnimatorSet animatorSet = new AnimatorSet();
		// Always plays both the fade and the slide, even when only the shade is showing, as
		// happens from dismissIfShown.
		animatorSet.playTogether(fadeOutAnimator(), slideOutAnimator());
		animatorSet.setDuration(animDuration);
		animatorSet.setInterpolator(new DecelerateInterpolator());
		animatorSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Dropping focus as the animation starts lets the focus listener restore the title
				// view while the shade fades.
				addressEdit.clearFocus();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The views are hidden only at the end so they stay drawn while animating out.
				sharePanel.setVisibility(View.INVISIBLE);
				shadeView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		animatorSet.start();
	}

	private void showShade() {
		// Does nothing if the shade is already visible, so repeated calls do not restart the fade.
		if (shadeView.getVisibility() != View.VISIBLE) {
			shadeView.setVisibility(View.VISIBLE);
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.play(fadeInAnimator());
			animatorSet.setDuration(animDuration);
			animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {

				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			animatorSet.start();
		}
	}

	private void hideShade() {
		if (shadeView.getVisibility() != View.INVISIBLE) {
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.play(fadeOutAnimator());
			animatorSet.setDuration(animDuration);
			animatorSet.setInterpolator(new DecelerateInterpolator());
			animatorSet.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// Clearing focus here is what makes closing the shade also end address
					// editing.
					addressEdit.clearFocus();
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					shadeView.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}
			});
			animatorSet.start();
		}
	}

	/**
	 * Starts hiding whenever the shade is visible and returns whether it did, so a caller can tell
	 * if there was anything to dismiss.
	 */
	public boolean dismissIfShown() {
		boolean ret = false;
		if (shadeView.getVisibility() == View.VISIBLE) {
			animateHidePanel();
			ret = true;
		}
		return ret;
	}

	private void shrinkLeftMargin(final ViewGroup view) {
		// The container's layout params must be MarginLayoutParams or this cast throws.
		final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view
				.getLayoutParams();
		// The margin is read once at the start; for example 150 px animates linearly down to 30
		// px, the 0.2 factor.
		final int leftMargin = layoutParams.leftMargin;
		ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.2f);
		animator.setDuration(animDuration);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				// The animated float is parsed back from its string form to get the current scale
				// factor.
				float rate = Float.valueOf(animator.getAnimatedValue()
						.toString());
				layoutParams.leftMargin = (int) (leftMargin * rate);
				view.setLayoutParams(layoutParams);
			}
		});
		animator.start();
	}

	private void expandLeftMargin(final ViewGroup view) {
		hideKeyboard(addressContainer);
		final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view
				.getLayoutParams();
		// The target is a fixed 50 dp rather than the margin before shrinking, so the bar ends at
		// 50 dp whatever it started at; at a density of 2 that is 100 px, starting from 20 px.
		final float leftMargin = CommonUtil.dpToPxFloat(getContext(), 50.0f);
		ValueAnimator animator = ValueAnimator.ofFloat(0.2f, 1.0f);
		animator.setDuration(animDuration);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float rate = Float.valueOf(animator.getAnimatedValue()
						.toString());
				layoutParams.leftMargin = (int) (leftMargin * rate);
				view.setLayoutParams(layoutParams);
			}
		});
		animator.start();
	}

	/**
	 * Emptying shortTitle makes later mode switches show the hint and keep reload hidden.
	 */
	public void clearAddress() {
		addressEdit.setText("");
		shortTitle = "";
		reloadButton.setVisibility(View.INVISIBLE);
	}

	public void setTitle(String title) {
		// title must not be null. Titles over 11 characters are cut: a 16-character title keeps
		// its first 11 characters followed by "……".
		if (title.length() > 11) {
			shortTitle = title.substring(0, 11) + "……";
		} else {
			shortTitle = title;
		}
		resetAddressMode();
	}

}
