/*
 * Shows a bottom-anchored dialog that shares a title, summary and link to Weixin (friend chat or
 * timeline), Weibo, QQ, Qzone or SMS, copies the link, opens feedback, and adds or removes the
 * link in the local video collection. Callers set the share type, URL prefix, hideCollect and
 * customSummary through setters, then call showShare or showSimpleShare. Those methods initialise
 * the SDKs and store title, url and summary before show(), and the first show runs onCreate to
 * build the views. Share type 0 sends the URL-encoded link behind shareUrlPrefix and shows the
 * operate panel; type 1 sends the raw link with image-style payloads and hides the panel.
 * Collection state flows from the provider into collectedUrls, then into the collected flag and
 * the icon, and CollectThread writes each toggle back.
 */
package com.obbetia.skyclientcenter.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.ResponseActivity;
import com.obbetia.skyclientcenter.base.log.LogSubmitUtil;
import com.obbetia.skyclientcenter.base.provider.DataBaseHelper;
import com.obbetia.skyclientcenter.base.provider.Web;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.CommonUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.collect.WebCollectUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
import com.obbetia.skyclientcenter.userCenter.SkyUserDomain;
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

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ShareDialog extends Dialog implements View.OnClickListener {
	private final static String TAG = ShareDialog.class.getSimpleName();

	/**
	 * Kept exactly as passed; the QQ, Qzone and feedback paths cast it to Activity, and Weibo
	 * sends only when it is one.
	 */
	private Context context = null;
	/**
	 * Assigned in initViews, so it stays null until the first show has created the views.
	 */
	private LinearLayout collectLayout = null;
	private ImageView collectButton = null;

	private LinearLayout bottomLayout = null;

	/**
	 * For type 0, buildShareUrl prepends this to the encoded target URL; the copy action with
	 * hideCollect prepends it to the raw URL.
	 */
	private String shareUrlPrefix = "http://share.example/website/filmShare.html?htmlurl=";

	// 分享基本信息
	private String title = "";
	/**
	 * Set by showShare or showSimpleShare and read by every share path through onClick.
	 */
	private String summary = "";
	private String url = "";

	/**
	 * Created in initQq and used for both the QQ and Qzone shares.
	 */
	private Tencent tencent;

	// 各个分享平台需要的appkey与appid
	private final String weiboAppKey = "YOUR_WEIBO_APP_KEY";
	private final String qqAppId = "YOUR_QQ_APP_ID";

	// 已收藏的视频列表
	private List<String> collectedUrls = null;
	/**
	 * Tells whether the current url is in collectedUrls; toggleCollect flips it at once, before
	 * the background write finishes.
	 */
	private boolean collected = false;

	/**
	 * The most recently started collection writer; toggleCollect ignores taps while it still
	 * reports running.
	 */
	private CollectThread collectThread = null;

	// 当前的分享类型 0 网页 1 图片
	private int shareType = 0;

	private String mediaType = "image";

	private String imageFileName = "share_imag.png";

	// 微信分享接口
	private IWXAPI weixinApi;
	/**
	 * Set by initWeixin; when false, shareToWeixin shows a toast and sends nothing.
	 */
	private boolean weixinInstalled = false;

	// 微博分享接口
	private IWeiboShareAPI weiboApi;
	/**
	 * Set by initWeibo; when false, shareToWeibo shows a toast and sends nothing.
	 */
	private boolean weiboInstalled = false;

	// QQ
	private QQAuth qqAuth;
	private QQShare qqShare;

	// 隐藏收藏按钮
	private boolean hideCollect = false;

	/**
	 * When hideCollect is true, this text replaces the summary in the Weixin type 0 description,
	 * the Weibo webpage, Qzone and the QQ type 0 share.
	 */
	private String customSummary = "";

	/**
	 * Only stores the context; views are built in onCreate and the SDKs are set up by the show
	 * methods.
	 */
	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Builds the views, then sizes the window to the full screen width and a fixed height by share
	 * type: 300dp for 0 and 184dp for 1. At density 2.0, for example, 300dp becomes 600px.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();

		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		// This measured height is kept only when shareType is neither 0 nor 1.
		int dialogHeight = findViewById(R.id.share_dialog_container).getMeasuredHeight();

		switch (shareType) {
		case 0:
			dialogHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getContext().getResources()
					.getDisplayMetrics());
			break;

		case 1:
			dialogHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 184, getContext().getResources()
					.getDisplayMetrics());
			break;
		}
		Log.d("share", "height = " + dialogHeight);
		getWindow().setLayout(screenWidth, dialogHeight);
		// Anchors the dialog to the bottom of the screen. updateOperatePanel runs after
		// setContentView, so the panel view can be found.
		getWindow().setGravity(Gravity.BOTTOM);
		updateOperatePanel();
	}

	/**
	 * Called by both show methods, so the SDK handles and installed flags are recreated on every
	 * show.
	 */
	private void initShareSdks() {
		initWeixin();
		initWeibo();
		initQq();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog. The QQ
	 * error listener posts message 1 here rather than showing the toast itself.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.showToast(getContext(), "分享失败，未安装QQ客户端！");
				break;

			default:
				break;
			}

		};

	};

	/**
	 * Rebuilds the list on each call from the webUrl column of every collected row, in cursor
	 * order, keeping duplicates.
	 */
	private void loadCollected() {
		collectedUrls = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(DataBaseHelper.VideoCollect.contentUri, null, null, null, null);
		while (cursor.moveToNext()) {
			String webUrl = cursor.getString(cursor.getColumnIndex("webUrl"));
			collectedUrls.add(webUrl);
		}
		cursor.close();
	}

	/**
	 * Binds the six share targets, cancel and the more-panel actions to onClick, giving each icon
	 * a pressed-state drawable. Because this runs only in onCreate, setHideCollect affects the
	 * collect row's visibility only if it is called before the first show.
	 */
	private void initViews() {
		setContentView(R.layout.share_dialog);

		findViewById(R.id.share_to_weixin_f).setOnClickListener(this);
		findViewById(R.id.share_to_weixin_q).setOnClickListener(this);
		findViewById(R.id.share_to_message).setOnClickListener(this);
		findViewById(R.id.share_to_qq).setOnClickListener(this);
		findViewById(R.id.share_to_qzone).setOnClickListener(this);
		findViewById(R.id.share_to_microblog).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		ViewUtil.addAlphaEffect(findViewById(R.id.cancel), 0.4f);

		ImageView weixinFriend = (ImageView) findViewById(R.id.share_to_weixin_f_image);
		ImageView weixinCircle = (ImageView) findViewById(R.id.share_to_weixin_q_image);
		ImageView message = (ImageView) findViewById(R.id.share_to_message_image);
		ImageView qTencentQ = (ImageView) findViewById(R.id.share_to_qq_image);
		ImageView qzone = (ImageView) findViewById(R.id.share_to_qzone_image);
		ImageView microblog = (ImageView) findViewById(R.id.share_to_microblog_image);

		weixinFriend.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.wx_friend));
		weixinCircle.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.wx_circle));
		message.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.message));
		qTencentQ.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.qq));
		qzone.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.qq_zone));
		microblog.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.microblog));

		findViewById(R.id.refresh).setOnClickListener(this);
		ImageView refresh = (ImageView) findViewById(R.id.more_refresh_button);
		refresh.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.more_refresh));

		findViewById(R.id.more_copy).setOnClickListener(this);
		ImageView copy = (ImageView) findViewById(R.id.more_copy_image);
		copy.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.more_copy));

		findViewById(R.id.more_feedback).setOnClickListener(this);
		ImageView feedback = (ImageView) findViewById(R.id.more_feedback_image);
		feedback.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.more_feedback));

		findViewById(R.id.more_history).setOnClickListener(this);
		ImageView history = (ImageView) findViewById(R.id.more_history_image);
		history.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.more_history));

		collectLayout = (LinearLayout) findViewById(R.id.collect_video);
		collectButton = (ImageView) findViewById(R.id.collect_video_button);
		collectButton.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.more_collect_no));
		collectLayout.setOnClickListener(this);
		if (hideCollect) {
			collectLayout.setVisibility(View.GONE);
		}
		// Shows the collected flag that showShare set just before show() triggered onCreate.
		refreshCollectIcon();

	}

	private String buildShareUrl(String s) {

		if (shareType == 1) {
			return s;
		}

		String s1 = "";
		try {
			s1 = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return shareUrlPrefix + s1;
	}

	/**
	 * The app is registered with Weixin only when the client is installed.
	 */
	private void initWeixin() {
		String APP_ID = "YOUR_WEIXIN_APP_ID";

		weixinApi = WXAPIFactory.createWXAPI(context, APP_ID, false);

		weixinInstalled = weixinApi.isWXAppInstalled();

		if (weixinInstalled) {
			weixinApi.registerApp(APP_ID);
		}
	}

	/**
	 * The app is registered with Weibo only when the client is installed.
	 */
	private void initWeibo() {
		weiboApi = WeiboShareSDK.createWeiboAPI(context, weiboAppKey);
		weiboInstalled = weiboApi.isWeiboAppInstalled();
		if (weiboInstalled) {
			weiboApi.registerApp();
		}
	}

	private void initQq() {
		qqAuth = QQAuth.createInstance(qqAppId, context.getApplicationContext());
		qqShare = new QQShare(context, qqAuth.getQQToken());
		tencent = Tencent.createInstance(qqAppId, context);

	}

	/**
	 * Type 0 sends a webpage message whose description is message_text formatted with the title
	 * and share link, or customSummary when hideCollect is set, with an ic_share thumbnail. Type 1
	 * puts the summary in the title for the timeline, or the title plus summary for a friend, and
	 * uses a 150x150 weixin_share thumbnail. Any other type sends nothing.
	 */
	private void shareToWeixin(String title, String summary, String url, boolean isCircle) {
		if (!weixinInstalled) {
			ToastUtil.showToast(getContext(), "未安装微信，不支持分享");
			return;
		}
		if (shareType == 0) {
			String messageText = String
					.format(getContext().getResources().getString(R.string.message_text), title, buildShareUrl(url));

			WXWebpageObject webpageObject = new WXWebpageObject();
			webpageObject.webpageUrl = buildShareUrl(url);

			WXMediaMessage msg = new WXMediaMessage(webpageObject);
			msg.title = title;
			if (hideCollect) {
				msg.description = customSummary;
			} else {
				msg.description = messageText;
			}
			msg.thumbData = compressBitmap(
					BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_share), true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is "webpage" followed by the current milliseconds.
			req.transaction = makeTransactionId("webpage");
			req.message = msg;
			// isCircle picks the timeline scene; otherwise the message goes to a chat session.
			req.scene = isCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			weixinApi.sendReq(req);
		} else if (shareType == 1) {
			WXWebpageObject webpageObject = new WXWebpageObject();
			WXMediaMessage msg = new WXMediaMessage(webpageObject);
			webpageObject.webpageUrl = buildShareUrl(url);
			if (!isCircle) {
				msg.title = title;
				msg.description = summary;

			} else {
				msg.title = summary;
			}
			Log.d("share", "before thumdata");
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.weixin_share);
			// The thumbnail is scaled to 150x150 before encoding; compressBitmap then recycles the
			// scaled copy.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			bmp.recycle();
			msg.thumbData = compressBitmap(thumbBmp, true);
			Log.d("share", "after thumdata");
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = makeTransactionId("webpage");
			req.message = msg;
			req.scene = isCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			weixinApi.sendReq(req);
			Log.d("share", "send wx ");
		}

	}

	/**
	 * Appends the current milliseconds to the type, so "webpage" and 12345 give "webpage12345". A
	 * null type gives the digits alone.
	 */
	private String makeTransactionId(String type) {
		if (type == null) {
			return String.valueOf(System.currentTimeMillis());
		}
		return type + System.currentTimeMillis();
	}

	/**
	 * Type 1 sends the alternate webpage together with the weibo_share_icon image; type 0 and any
	 * other value send only the webpage. When the context is not an Activity, the request is built
	 * but never sent.
	 */
	private void shareToWeibo(String title, String summary, String url) {

		if (!weiboInstalled) {
			ToastUtil.showToast(getContext(), "未安装新浪微博，不支持分享");
			return;
		}
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		switch (shareType) {
		case 0:
			weiboMessage.mediaObject = buildWeiboWebpage(title, summary, url);
			break;
		case 1:
			weiboMessage.mediaObject = buildWeiboWebpageAlt(title, summary, url);
			weiboMessage.imageObject = buildImageObject();
			break;
		default:
			weiboMessage.mediaObject = buildWeiboWebpage(title, summary, url);
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		if (context instanceof Activity) {
			weiboApi.sendRequest((Activity) context, request);
		}
	}

	/**
	 * Wraps the decoded weibo_share_icon resource as the Weibo image attachment.
	 */
	private ImageObject buildImageObject() {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(BitmapFactory.decodeResource(context.getResources(), R.drawable.weibo_share_icon));
		return imageObject;
	}

	/**
	 * 图片+网页
	 */
	private WebpageObject buildWeiboWebpage(String title, String summary, String url) {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.title = title;
		if (hideCollect) {
			mediaObject.description = customSummary;
		} else {
			mediaObject.description = summary;
		}
		mediaObject.actionUrl = buildShareUrl(url);
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share);
		mediaObject.setThumbImage(bitmap);
		mediaObject.identify = Utility.generateGUID();
		mediaObject.thumbData = compressBitmap(bitmap, true);
		return mediaObject;
	}

	/**
	 * 图片+网页
	 */
	private WebpageObject buildWeiboWebpageAlt(String title, String summary, String url) {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();

		mediaObject.title = title;
		mediaObject.description = summary;
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share);
		mediaObject.setThumbImage(bmp);
		mediaObject.actionUrl = buildShareUrl(url);
		mediaObject.thumbData = compressBitmap(bmp, true);

		return mediaObject;
	}

	/**
	 * Sends a req_type 1 share whose image list holds the local path of weixin_share.png, which
	 * saveShareImage writes if needed. The type 0 and type 1 branches are identical, and other
	 * types add no image. The call runs on a new thread, and its listener ignores every result.
	 */
	private void shareToQzone(final String title, final String summary, final String url) {
		final Activity activity = (Activity) context;
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		if (hideCollect) {
			params.putString("summary", customSummary);
		} else {
			params.putString("summary", summary);
		}
		params.putString("targetUrl", buildShareUrl(url));

		ArrayList<String> imageUrls = new ArrayList<String>();
		if (shareType == 0) {
			String path = saveShareImage("weixin_share.png");
			Log.d("share", " to qzone path = " + path);
			imageUrls.add(path);
			params.putStringArrayList("imageUrl", imageUrls);

		} else if (shareType == 1) {
			String path = saveShareImage("weixin_share.png");
			Log.d("share", " to qzone path = " + path);
			imageUrls.add(path);
			params.putStringArrayList("imageUrl", imageUrls);

		}

		new Thread(new Runnable() {
			public void run() {
				tencent.shareToQzone(activity, params, new IUiListener() {

					@Override
					public void onComplete(Object o) {
					}

					@Override
					public void onError(UiError e) {
					}

					@Override
					public void onCancel() {
					}
				});

			}
		}).start();
	}

	/**
	 * Type 0 shares a link (req_type 1), attaching the weixin_share.png path only when hideCollect
	 * is false. Type 1 shares the local weibo_share_icon.png image (req_type 5). Any other type
	 * sends an empty bundle. Both typed branches set cflag to 2.
	 */
	private void shareToQq(final String title, final String summary, final String url) {
		final Activity activity = (Activity) context;

		final Bundle params = new Bundle();
		if (shareType == 0) {
			params.putString("targetUrl", buildShareUrl(url));
			params.putString("title", title);
			params.putInt("req_type", 1);
			if (!hideCollect) {
				params.putString("summary", summary);
				params.putString("imageUrl", saveShareImage("weixin_share.png"));
			} else {
				params.putString("summary", customSummary);
			}

			params.putInt("cflag", 2);
		} else if (shareType == 1) {
			String localUrl = saveShareImage("weibo_share_icon.png");
			params.putString("imageLocalUrl", localUrl);
			params.putString("appName", "电视派");
			params.putInt("req_type", 5);
			params.putInt("cflag", 2);
			Log.d(TAG, "sendto qq path = " + localUrl);
		}
		new Thread(new Runnable() {
			public void run() {
				tencent.shareToQQ(activity, params, new IUiListener() {

					@Override
					public void onComplete(Object o) {
						Log.d(TAG, "onComplete ");
					}

					@Override
					public void onError(UiError e) {
						Log.d(TAG, "onError " + e.errorMessage + "\t " + e.errorDetail + "\t " + e.errorCode);
						// Error code -6 posts message 1, which shows the QQ-not-installed toast on
						// the handler's thread.
						if (e.errorCode == -6) {
							handler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onCancel() {

					}

				});
			}
		}).start();

	}

	/**
	 * Type 0 uses the message_text resource as the format. Type 1 builds one around the summary:
	 * title "A", summary "B" and link "u" give "【A】B\nu". Any other type formats an empty string,
	 * and the SMS composer opens with that body.
	 */
	private void shareBySms(String title, String url) {
		String messageText = "";
		if (shareType == 0) {
			messageText = context.getResources().getString(R.string.message_text);
		} else if (shareType == 1) {
			messageText = "【%1$s】" + summary + "\n%2$s";
		}

		messageText = String.format(messageText, title, buildShareUrl(url));

		Uri uris = Uri.parse("smsto:");
		Intent it = new Intent(Intent.ACTION_SENDTO, uris);
		it.putExtra("sms_body", messageText);
		context.startActivity(it);
	}

	/**
	 * 将图片压缩为PNG字节数组
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static byte[] compressBitmap(Bitmap bmp, boolean bNeedRecycle) {
		byte[] result = new byte[0];
		if (bmp == null) {
			return result;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (bNeedRecycle) {
			bmp.recycle();
		}

		result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("share", "result = " + (float) result.length / 1024);
		return result;
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.share_to_weixin_f:
			shareToWeixin(title, summary, url, false);
			break;
		case R.id.share_to_weixin_q:
			shareToWeixin(title, summary, url, true);
			break;
		case R.id.share_to_microblog:
			shareToWeibo(title, summary, url);
			break;
		case R.id.share_to_qq:
			shareToQq(title, summary, url);
			break;
		case R.id.collect_video:
			toggleCollect();
			break;
		case R.id.more_copy:
			// The "copied" toast appears only when there is a URL, but the click event and the
			// dismiss happen either way. With hideCollect, the copied text is the prefix plus the
			// raw, unencoded URL.
			if (!TextUtils.isEmpty(url)) {

				// From Honeycomb on, the content clipboard manager is used; older versions use the
				// text clipboard class.
				if (UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
					// 高版本
					if (hideCollect) {
						ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(shareUrlPrefix + url);
					} else {
						ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(url);
					}
				} else {
					if (hideCollect) {
						// 低版本
						android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(shareUrlPrefix + url);
					} else {
						// 低版本
						android.text.ClipboardManager cmb = (android.text.ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(url);
					}
				}
				ToastUtil.showToast(context, "已复制");
			}
			ClickAgent.clickBrowseCopySite(context);
			dismiss();
			break;
		case R.id.more_feedback:
			// Opens the feedback screen with the current url and a slide transition; this assumes
			// the context is an Activity.
			Intent i = new Intent(context, ResponseActivity.class);
			i.putExtra("url", url);
			context.startActivity(i);
			((Activity) context).overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
			ClickAgent.clickBrowseFeedback(context);
			break;
		case R.id.share_to_qzone:
			shareToQzone(title, summary, url);
			break;
		case R.id.share_to_message:
			shareBySms(title, url);
			break;
		}
	}

	/**
	 * The order matters: the SDKs and fields are set first, then collection state is loaded and
	 * checked before show(). On the first show, onCreate's initViews reads that state. On later
	 * shows the views already exist, so the icon is refreshed here. An empty url is only logged,
	 * and checkCollected then leaves collected false.
	 */
	public void showShare(String title, String url, String summary) {
		initShareSdks();
		this.title = title;
		this.url = url;
		if (url == null || url.equals("")) {
			Log.e(TAG, "error url !!!");
		}
		this.summary = summary;
		loadCollected();
		checkCollected(url);
		if (collectButton != null) {
			refreshCollectIcon();
		}
		show();

	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * updateOperatePanel skips a panel it cannot find, so setting the type before the views exist
	 * leaves visibility to onCreate's own call.
	 */
	public void setShareType(int shareType) {
		this.shareType = shareType;
		updateOperatePanel();
	}

	/**
	 * Type 1 hides the operate panel and type 0 shows it; other values leave its visibility
	 * unchanged.
	 */
	private void updateOperatePanel() {
		if (shareType == 1) {
			if (findViewById(R.id.oprate_pan) != null) {
				findViewById(R.id.oprate_pan).setVisibility(View.GONE);
			}
		} else if (shareType == 0) {
			if (findViewById(R.id.oprate_pan) != null) {
				findViewById(R.id.oprate_pan).setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Writes the matching resource as a PNG into the app's files directory only when the file is
	 * absent, so an existing file is reused unchanged. Returns the absolute path; an IOException
	 * during the write returns an empty string, and any other Throwable is swallowed and the path
	 * is still returned.
	 */
	@SuppressLint("NewApi")
	private String saveShareImage(String imageName) {

		String pathName = context.getFilesDir().getAbsolutePath() + File.separator + imageName;
		File file = new File(pathName);

		if (!file.exists()) {
			try {
				try {
					file.createNewFile();
					file.setWritable(true);
					file.setReadable(true);
					BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file));

					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), getImageResource(imageName));
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

					os.flush();
					os.close();

					bitmap.recycle();
					try {
						// The chmod command runs without waiting for its result; if exec throws an
						// IOException, it is only logged.
						String command = "chmod 777" + " " + file.getAbsolutePath();
						Log.i("share", "command = " + command);
						Runtime runtime = Runtime.getRuntime();
						runtime.exec(command);
					} catch (IOException e) {
						Log.i("share", "chmod fail!!!!");
						e.printStackTrace();
					}
				} catch (IOException e) {

					e.printStackTrace();
					pathName = "";
				}
			} catch (Throwable e) {
			}

		}
		return pathName;

	}

	/**
	 * Maps the two known file names to their drawables; any other name logs an error and falls
	 * back to ic_share.
	 */
	private int getImageResource(String name) {
		if (name.equals("weibo_share_icon.png")) {
			return R.drawable.weibo_share_icon;
		} else if (name.equals("weixin_share.png")) {
			return R.drawable.weixin_share;
		} else {
			Log.e(TAG, "unkown name");
			return R.drawable.ic_share;
		}
	}

	/**
	 * 仅仅显示分享
	 */
	public void showSimpleShare(String title, String url, String summary) {
		initShareSdks();
		this.title = title;
		this.url = url;
		this.summary = summary;
		show();
	}

	/**
	 * 设置分享前缀
	 */
	public void setShareUrlPrefix(String urlPrefix) {
		this.shareUrlPrefix = urlPrefix;
	}

	/**
	 * 分享界面隐藏收藏按钮
	 */
	public void setHideCollect(boolean b) {
		hideCollect = b;
	}

	public void setCustomSummary(String summary) {
		this.customSummary = summary;
	}

	// ---------------------------------------------------------------
	// 以下是关于网页收藏的相关代码
	// ---------------------------------------------------------------
	/**
	 * 检查url视频是否被收藏
	 */
	private void checkCollected(String url) {
		collected = false;
		if (TextUtils.isEmpty(url) || collectedUrls == null) {
			return;
		}
		for (int i = 0; i < collectedUrls.size(); i++) {
			if (url.equals(collectedUrls.get(i))) {
				collected = true;
				return;
			}
		}
	}

	/**
	 * Needs collectButton, so it may run only after initViews.
	 */
	private void refreshCollectIcon() {
		if (collected) {
			showCollectedIcon();
		} else {
			showUncollectedIcon();
		}
	}

	private void showUncollectedIcon() {
		collectButton.setImageResource(R.drawable.more_collect_no);
	}

	private void showCollectedIcon() {
		collectButton.setImageResource(R.drawable.more_collect_yes);
	}

	/**
	 * Ignored while an earlier writer is still running. It flips the flag and shows the toast at
	 * once, starts the write in the background, and then calls hide() rather than dismiss().
	 */
	private void toggleCollect() {
		if ((collectThread == null || !collectThread.isRunning())) {
			Log.d(TAG, "url = " + url + " \t title = " + title);
			if (collected) {
				// 取消收藏
				collected = false;
				collectThread = new CollectThread(CollectThread.COLLECT_DELETE, this.url, this.title, "在线影视",
						context.getContentResolver());
				collectThread.start();
				ToastUtil.showToast(context, "取消收藏");
			} else {
				// 收藏
				collected = true;
				collectThread = new CollectThread(CollectThread.COLLECT_ADD, this.url, this.title, "在线影视", context
						.getContentResolver());
				collectThread.start();
				ToastUtil.showToast(context, "收藏成功");
			}
		}
		refreshCollectIcon();
		hide();
	}

	/**
	 * 视频收藏线程
	 */
	private class CollectThread extends Thread {

		public final static int COLLECT_ADD = 0;
		public final static int COLLECT_DELETE = 1;

		private final int action;
		private final String url;
		private final String title;
		private final String source;
		private final ContentResolver resolver;
		/**
		 * Starts true at construction and is cleared when run finishes either action.
		 */
		private boolean running = true;

		public CollectThread(int action, String url, String title, String tag, ContentResolver resolver) {
			super();
			this.action = action;
			this.url = url;
			this.title = title;
			// The source name comes from CommonUtil.getSourceName for this url and is used in the
			// provider row, the remote entry and the log.
			this.source = CommonUtil.getSourceName(context, this.url);
			this.resolver = resolver;
		}

		@Override
		public void run() {
			switch (action) {
			case COLLECT_ADD:
				ContentValues values = new ContentValues();
				values.put("source", source);
				values.put("title", title);
				values.put("webUrl", url);

				resolver.insert(DataBaseHelper.VideoCollect.contentUri, values);

				WebCollectUtil.addCollect(context, SkyUserDomain.getInstance(context).openId, new Web(url, title, source));

				if (collectedUrls != null) {
					collectedUrls.add(url);
				}

				LogSubmitUtil.submitCollection(0, title, source, url, 0);

				Intent collectAddIntent = new Intent("voole_collect_change_add");
				collectAddIntent.putExtra("url", url);
				collectAddIntent.putExtra("title", title);
				context.sendBroadcast(collectAddIntent);
				break;
			case COLLECT_DELETE:

				WebCollectUtil.removeCollect(context, url);
				WebCollectUtil.deleteCollect(context, url);

				if (collectedUrls != null) {
					collectedUrls.remove(url);
				}

				Intent deleteIntent = new Intent("voole_collect_change_delete");
				deleteIntent.putExtra("url", url);
				context.sendBroadcast(deleteIntent);

				LogSubmitUtil.submitCollection(0, title, source, url, 1);
				break;
			}
			running = false;
		}

		public boolean isRunning() {
			return running;
		}
	}
}
