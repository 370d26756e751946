/*
 * Shows a bottom-anchored dialog of share targets and, in full mode, an extra panel of copy and
 * feedback actions. setShareContent has to run before a share click, because it creates the
 * WeChat, Weibo and QQ SDK handles through initSdks and sets the title, summary and link prefix
 * that each click reads. onClick sends each target to its share method and then dismisses the
 * dialog. Each share method wraps targetUrl with buildShareUrl, and the WeChat and Weibo methods
 * also attach a square thumbnail that getThumbnail builds from imageUrl. QQ and Qzone requests go
 * out on a background thread, and a QQ error with code -6 is relayed to messageHandler to show a
 * toast.
 */
package com.obbetia.torberel.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.activity.ResponseActivity;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.obbetia.skyclientcenter.umeng.ClickAgent;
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

@SuppressWarnings("deprecation")
public class ShareDialog extends Dialog implements View.OnClickListener{

	/**
	 * Set by registerWeixin. wxInstalled stays false until setShareContent has run, so a WeChat
	 * click before that only shows the not-installed toast.
	 */
	private IWXAPI wxApi;
	private boolean wxInstalled;
	
	/**
	 * Set by registerWeibo. registerApp is called only when the client is installed, and
	 * weiboInstalled gates shareToWeibo in the same way.
	 */
	private IWeiboShareAPI weiboShareApi;
	private boolean weiboInstalled;
	
	private Context context = null;
	private String title = "";
	private String summary = "";
	/**
	 * Default link prefix, which setShareContent replaces. buildShareUrl appends the URL-encoded
	 * target to whatever this field holds.
	 */
	private String shareUrlPrefix = "http://share.example/website/share/filmShare.html?htmlurl=";
	private String targetUrl = "";	
    /**
     * Remote image that getThumbnail loads and that QQ and Qzone receive as their image. It stays
     * null until setImageUrl is called.
     */
    private String imageUrl;
    
    private final String weiboAppKey = "YOUR_WEIBO_APP_KEY";
    private final String qqAppId = "YOUR_QQ_APP_ID";
    
    private QQAuth qqAuth;
	private QQShare qqShare;
	private Tencent tencent;
	
	private List<String> itemList = null;
	private boolean unusedFlag = false;
	
	private int displayMode = 0;
	
	private static final String logTag = ShareDialog.class.getSimpleName();
	
	private String shareType = "image";
	
	private String imageFileName = "share_imag.png";
	
	/**
	 * Built without an explicit Looper, so it delivers on the thread that constructs the dialog.
	 * The QQ error callback posts message 1 here, and that message shows the toast saying sharing
	 * failed because QQ is not installed.
	 */
	private Handler messageHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.show(getContext(), "分享失败，未安装QQ客户端！");
				break;
			default:
				break;
			}
			
			
		};
	};
	
	/**
	 * Only stores the context. Views are set up in onCreate and SDK handles in setShareContent.
	 */
	public ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first so that findViewById, here and in
		// updateOperatePanVisibility, can find the container and the operate panel.
		setupViews();
		
		//设置窗口的大小、位置
		int w = getContext().getResources().getDisplayMetrics().widthPixels;
		// The measured height is kept only for modes other than 0 and 1, which both replace it
		// with a fixed dp height. For example, mode 0 gives 300dp, which is 600px at density 2.
		int h = findViewById(R.id.share_dialog_container).getMeasuredHeight();
		switch (displayMode) {
		case 0:
			h = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 300,
					getContext().getResources().getDisplayMetrics());
			break;
			
		case 1:
			h = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 184,
					getContext().getResources().getDisplayMetrics());
			break;
			
		default:
			break;
		}
		
		// The window takes the full screen width and is anchored to the bottom edge.
		getWindow().setLayout(w, h);
		getWindow().setGravity(Gravity.BOTTOM);
		
		// Reapplies a mode set by setDisplayMode before the dialog was shown, when the panel could
		// not be found yet.
		updateOperatePanVisibility();
	}
	
	/**
	 * Runs on every setShareContent call, so repeated calls create fresh SDK handles.
	 */
	private void initSdks(){
		registerWeixin();
		registerWeibo();
		registerQQ();
	}

	/**
	 * Wires every share and action item to onClick and gives each icon a pressed-state drawable
	 * from BitmapGray.
	 */
	private void setupViews() {
		setContentView(R.layout.tvp_share_dialog);
		
		findViewById(R.id.share_to_weixin_f).setOnClickListener(this);
		findViewById(R.id.share_to_weixin_q).setOnClickListener(this);
		findViewById(R.id.share_to_message).setOnClickListener(this);
		findViewById(R.id.share_to_qq).setOnClickListener(this);
		findViewById(R.id.share_to_qzone).setOnClickListener(this);
		findViewById(R.id.share_to_microblog).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		ViewUtil.addAlphaEffect(findViewById(R.id.cancel), 0.4f);
		
		/*
		 * 设置各个分享到的渠道的图标
		 */  
		ImageView ivWxFriend = (ImageView)findViewById(R.id.share_to_weixin_f_image);
		ImageView ivWxQ = (ImageView)findViewById(R.id.share_to_weixin_q_image);
		ImageView ivMessage = (ImageView)findViewById(R.id.share_to_message_image);
		ImageView ivQQ = (ImageView)findViewById(R.id.share_to_qq_image);
		ImageView ivQzone = (ImageView)findViewById(R.id.share_to_qzone_image);
		ImageView ivWeibo = (ImageView)findViewById(R.id.share_to_microblog_image);
		
		ivWxFriend.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.wx_friend));
		ivWxQ.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.wx_circle));
		ivMessage.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.message));
		ivQQ.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.qq));
		ivQzone.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.qq_zone));
		ivWeibo.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.microblog));
		
		//刷新
		findViewById(R.id.refresh).setOnClickListener(this);
		ImageView ivRefresh = (ImageView)findViewById(R.id.more_refresh_button);
		ivRefresh.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.more_refresh));
		
		//复制
		findViewById(R.id.more_copy).setOnClickListener(this);
		ImageView ivCopy = (ImageView)findViewById(R.id.more_copy_image);
		ivCopy.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.more_copy));
		
		//举报
		findViewById(R.id.more_feedback).setOnClickListener(this);
		ImageView ivFeedback = (ImageView)findViewById(R.id.more_feedback_image);
		ivFeedback.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.more_feedback));
		
		//历史记录
		findViewById(R.id.more_history).setOnClickListener(this);
		ImageView ivHistory = (ImageView)findViewById(R.id.more_history_image);
		ivHistory.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.more_history));
	}	
	
	/**
	 * Returns the prefix followed by the target in UTF-8 URL encoding, so the target a b&c gives
	 * prefix + a+b%26c. If encoding throws, only the prefix comes back.
	 */
	private String buildShareUrl(String target){
		String encodedTarget = "";
		try {
			encodedTarget = URLEncoder.encode(target, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return shareUrlPrefix + encodedTarget;
	}
	
	/**
	 * Creates the API handle and records whether WeChat is installed. The app is registered only
	 * in that case.
	 */
	private void registerWeixin(){
		//注册微信
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID", false);
		wxInstalled = wxApi.isWXAppInstalled();
		if(wxInstalled){
			wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		}
	}
	
	private void registerWeibo(){
		// 创建微博实例
		weiboShareApi = WeiboShareSDK.createWeiboAPI(this.context, weiboAppKey);
		weiboInstalled = weiboShareApi.isWeiboAppInstalled();	
		
		if(weiboInstalled){
			//注册
			weiboShareApi.registerApp();
		}
	}
	
	/**
	 * Builds the QQ handles from qqAppId; shareToQQ and shareToQzone send through tencent.
	 */
	private void registerQQ(){
		//注册QQ
		qqAuth = QQAuth.createInstance(qqAppId, context.getApplicationContext());
		qqShare = new QQShare(context, qqAuth.getQQToken());
		tencent = Tencent.createInstance(qqAppId, context);
	}
	
	/**
	 * Returns early with a toast when WeChat is missing. Otherwise it sends a web page message
	 * whose link is the wrapped url and whose thumbnail is the PNG of getThumbnail, or an empty
	 * array when no image loads.
	 */
	private void shareToWeixin(String title, String summary, String url, 
			boolean shareToMoments){
		if(!wxInstalled){
			ToastUtil.show(getContext(), "未安装微信，不支持分享");
			return;
		}
		
		String text = String
				.format(getContext().getResources().getString(R.string.message_text),
						title, buildShareUrl(url));
			
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = buildShareUrl(url);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = summary;
		
		// needRecycle is true, so the thumbnail bitmap is recycled as soon as its bytes are taken.
		msg.thumbData = bitmapToBytes(getThumbnail(), true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransactionId("webpage");
		req.message = msg;
		// The scene is 1 when shareToMoments is true and 0 otherwise, matching the two WeChat
		// buttons in onClick.
		req.scene = shareToMoments ? 1 : 0;
		wxApi.sendReq(req);
	}
	
	/**
	 * Tags the request with the type followed by the current time in milliseconds, or with the
	 * time alone when type is null.
	 */
	private String buildTransactionId(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Sends a message carrying both a web page object and the thumbnail image. The request goes
	 * out only when context is an Activity; otherwise nothing is sent and no toast appears.
	 */
	private void shareToWeibo(String title, String summary, String url){
		if(!weiboInstalled){
			ToastUtil.show(getContext(), "未安装新浪微博，不支持分享");
		} else{
			WeiboMultiMessage multiMsg = new WeiboMultiMessage();
			multiMsg.mediaObject = buildWebpageObject(title, summary, url);
			
			ImageObject obj = new ImageObject();
			obj.setImageObject(getThumbnail());
			multiMsg.imageObject = obj;
			
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = multiMsg;
			
			if(context instanceof Activity){
				weiboShareApi.sendRequest((Activity)context, request);
			}
		}
	}
	
	/**
	 * The page object gets the wrapped link, the bundled ic_share icon as its thumbnail and a
	 * fresh GUID as identify.
	 */
	private WebpageObject buildWebpageObject(String title, String summary, String url){
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.title = title;
		mediaObject.description = summary;
		mediaObject.actionUrl = buildShareUrl(url);
		
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share);
		mediaObject.setThumbImage(icon);	
		mediaObject.identify = Utility.generateGUID();

		// This comes after setThumbImage because needRecycle true recycles the icon once its PNG
		// bytes are taken.
		mediaObject.thumbData = bitmapToBytes(icon, true);
		
		return mediaObject;
	}
	
	/**
	 * Casts context to Activity, so the dialog must be built with an Activity. The request is sent
	 * from a new thread with a listener that ignores every outcome.
	 */
	private void shareToQzone(String title, String summary, String url){
		final Activity activity = (Activity)context;
		final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", buildShareUrl(url));
        
        ArrayList<String> imgList = new ArrayList<String>();
        
    	// saveImageToFile writes the bundled image to internal storage the first time it is
    	// called, and here its path goes only to the log.
    	Log.d("share", " to qzone path = " + saveImageToFile("weixin_share.png"));
        // imageUrl is null if setImageUrl was never called, and the list is sent either way.
        imgList.add(imageUrl);
        params.putStringArrayList("imageUrl", imgList);
        new Thread(new Runnable() {
			@Override
			public void run() {
				tencent.shareToQzone(activity, params, new IUiListener(){
					@Override
					public void onCancel() {
					}
					@Override
					public void onComplete(Object arg0) {
					}

					@Override
					public void onError(UiError arg0) {
					}});
			}
		}).start();
	}
	
	/**
	 * Uses the same Activity cast and background thread as shareToQzone, but passes the image as a
	 * single imageUrl string instead of a list.
	 */
	private void shareToQQ(String title, String summary, String targetUrl){
		final Activity activity = (Activity)context;
		final Bundle params = new Bundle();
		params.putString("targetUrl", buildShareUrl(targetUrl));
		params.putString("title", title);
		params.putInt("req_type", 1);
		params.putString("summary", summary);
		params.putString("imageUrl", imageUrl);
		params.putInt("cflag", 0x02);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				tencent.shareToQQ(activity, params, new IUiListener(){
					@Override
					public void onCancel() {
					}
	
					@Override
					public void onComplete(Object arg0) {
						Log.d(logTag, "onComplete ");
					}

					@Override
					public void onError(UiError arg0) {
						Log.d(logTag, "onError " + arg0.errorMessage + "\t " + arg0.errorDetail + "\t " + arg0.errorCode);
						
						// Only error code -6 produces a toast, and it is posted through
						// messageHandler so that the toast is shown on the handler's thread.
						if(arg0.errorCode == -6){
							messageHandler.sendEmptyMessage(1);
						}
					}});
			}
		}).start();
	}
	
	/**
	 * Opens the SMS composer with no recipient and a body built from the message_text format,
	 * filled with the title and the wrapped link.
	 */
	private void shareBySms(String title, String url){
		String body = String
				.format(context.getResources().getString(R.string.message_text),
						title, buildShareUrl(url));
		
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", body);
		
		context.startActivity(intent);
	}
	
	/**
	 * Encodes the bitmap as lossless PNG, so quality 100 has no effect, and returns the bytes; a
	 * null bitmap gives an empty array. With needRecycle true the caller must not use the bitmap
	 * afterwards. The logged size is in kilobytes, so 20480 bytes logs 20.0.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static byte[] bitmapToBytes(Bitmap bitmap, boolean needRecycle) {
	    if (bitmap == null) {
	        return new byte[0];
	    }
	    ByteArrayOutputStream output = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
	    
	    if (needRecycle) {
	        bitmap.recycle();
	    }

	    byte[] result = output.toByteArray();
	    try {
	        output.close();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
    	Log.d("share", "result = " + ((float)result.length / 1024f));
	    
	    return result;
	}

	/**
	 * Every listed case ends with dismiss(), while ids without a case fall to default and leave
	 * the dialog open.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
			
		case R.id.share_to_weixin_f:
			shareToWeixin(title, summary, targetUrl, false);
			dismiss();
			break;
			
		case R.id.share_to_weixin_q:
			shareToWeixin(title, summary, targetUrl, true);
			dismiss();
			break;
			
		case R.id.share_to_microblog:
			shareToWeibo(title, summary, targetUrl);
			dismiss();
			break;
			
		case R.id.share_to_qq:
			shareToQQ(title, summary, targetUrl);
			dismiss();
			break;
			
		// When targetUrl is empty, the clipboard write and the toast are skipped, but ClickAgent
		// still counts the click and the dialog still closes.
		case R.id.more_copy:
			//mark:复制地址
			if(!TextUtils.isEmpty(targetUrl)){
				// The content ClipboardManager exists from Honeycomb on, and older versions use
				// the text one. Both take plain text through setText.
				if(UtilClass.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB){
					@SuppressWarnings("static-access")
					android.content.ClipboardManager copy = (android.content.ClipboardManager) context.
							getSystemService(context.CLIPBOARD_SERVICE);
					copy.setText(targetUrl);
				} else {
					@SuppressWarnings("deprecation")
					android.text.ClipboardManager copy = (android.text.ClipboardManager) context.
							getSystemService(context.CLIPBOARD_SERVICE);
					copy.setText(targetUrl);
				}
				ToastUtil.show(context, "已复制");
			}
			ClickAgent.clickBrowseCopySite(context);
			dismiss();
			break;
			
		// Passes targetUrl as the url extra. The transition override casts context to Activity, so
		// this case needs an Activity context.
		case R.id.more_feedback:
			//mark:用户反馈
			Intent intent =  new Intent(context, ResponseActivity.class);
			intent.putExtra("url", targetUrl);
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
			ClickAgent.clickBrowseFeedback(context);
			dismiss();
			break;
		
		case R.id.share_to_qzone:
			shareToQzone(title, summary, targetUrl);
			dismiss();
			break;
		
		case R.id.share_to_message:
			shareBySms(title, targetUrl);
			dismiss();
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * 设置 弹出窗口的 显示模式
	 * @param mode :0 -- 完整显示模式 (包含 更多一栏)
	 * 		        1 -- 精简显示模式 (只包含分享项，如微信 ，qq等)
	 */
	public void setDisplayMode(int mode) {
		displayMode = mode;
		updateOperatePanVisibility();
	}
	
	/**
	 * Mode 1 hides the panel with GONE, mode 0 shows it, and any other mode leaves it as it is.
	 * The null checks cover calls made before the layout exists.
	 */
	private void updateOperatePanVisibility() {
		// 精简显示时，不需要 将 pan 移出布局， 直接隐藏 pan即可
		if(displayMode == 1) {
			if(findViewById(R.id.oprate_pan) != null) {
				findViewById(R.id.oprate_pan).setVisibility(View.GONE);
			}
		} else if(displayMode == 0) {
			if(findViewById(R.id.oprate_pan) != null) {
				findViewById(R.id.oprate_pan).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Returns the path of name inside the app files directory. The drawable chosen by
	 * getImageResId is written as PNG only when the file does not exist yet, so an existing file
	 * is reused unchanged. An IOException yields an empty path, while any other Throwable is
	 * swallowed and the path is still returned.
	 */
	@SuppressLint("NewApi")
	private String saveImageToFile(String name){
		String path = context.getFilesDir().getAbsolutePath() + File.separator + name;
		File file = new File(path);
		
		if(!file.exists()){
			try {
				file.createNewFile();
				file.setWritable(true);
				file.setReadable(true);
				
				BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file));
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), getImageResId(name));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
				
				output.flush();
				output.close();
				bitmap.recycle();
				
				try {
					String command = "chmod 777 " + file.getAbsolutePath();
					Log.i("share", "command = " + command);
					Runtime.getRuntime().exec(command);
				} catch (IOException e) {
					Log.i("share", "chmod fail!!!!");
					e.printStackTrace();
				} 
			} catch (IOException e) {
				e.printStackTrace();
				path = "";
			} catch (Throwable e) {
				// 其他错误忽略，仍返回路径
			}
		}
		
		return path;
	}
	
	/**
	 * Maps the two known file names to their drawables. Any other name logs an error and falls
	 * back to ic_share.
	 */
	private int getImageResId(String name) {
		int resId = 0;
		
		if (name.equals("weibo_share_icon.png")) {
			resId = R.drawable.weibo_share_icon;
		} else if(name.equals("weixin_share.png")){
			resId = R.drawable.weixin_share;
		}else {
			Log.e(logTag, "unkown name");
			resId = R.drawable.ic_share;
		}
		
		return resId;
	}
	
	/**
	 * Must run before any share click, because it creates the SDK handles and replaces the default
	 * link prefix with shareUrlPrefix.
	 */
	public void setShareContent(String title, String summary, String shareUrlPrefix){
		initSdks();
		
		this.title = title;
		this.summary = summary;
		this.shareUrlPrefix = shareUrlPrefix;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	/**
	 * 获取截取的中间的正方形的缩略图
	 */
	public Bitmap getThumbnail(){
		// Loads imageUrl synchronously through ImageLoader, so the caller waits for it. Returns
		// null when the url is empty, nothing loads or scaling throws.
		Bitmap newImg = null;
		Bitmap bitmap = null;
		if(!TextUtils.isEmpty(imageUrl)){
			bitmap = ImageLoader.getInstance().loadImageSync(imageUrl);
		}
		
		if(bitmap != null){
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			
			// Scales the short side to 100 and the long side in proportion. For example, 400x200
			// gives degree 200, so the bitmap is scaled to 200x100 and then cropped to 100x100
			// starting at x 50, y 0.
			int degree = (Math.max(width, height) * 100)/ Math.min(width, height);
			int newWidth = width > height ? degree : 100;
			int newHeight = width > height ? 100 : degree;
			
			// Both crop sides equal the shorter scaled side, which is always 100, so the result is
			// a 100x100 square.
			int cropWidth = newWidth > newHeight ? newHeight : newWidth;
			int cropHeight = newWidth > newHeight ? newHeight : newWidth;
			
			Bitmap centerCropBmp;
			try {
				//先按比例缩放的图片
				centerCropBmp = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
			} catch (Exception e) {
				return newImg;
			}
			//截取中间的正方形图片
			newImg = Bitmap.createBitmap(centerCropBmp, 
					newWidth > newHeight ? (newWidth-cropWidth) / 2 : 0, 
					newWidth > newHeight ? 0 : (newHeight - cropHeight)/2,
					cropWidth, cropHeight, null, false);
			// The intermediate bitmap is recycled only when it is neither the returned bitmap nor
			// the loaded source, since either of those may still be in use.
			if(centerCropBmp != newImg && centerCropBmp != bitmap){
				centerCropBmp.recycle();
			}
		}
		
		return newImg;
	}
}
