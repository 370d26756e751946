/*
 * Shows a screenshot in a dialog and lets the user save it or share it to WeChat (chat or
 * timeline), Weibo or QQ. The image arrives either from a URL through the image loader (loadImage)
 * or as one bitmap read from a TCP socket on a worker thread (fetchFromSocket). Callers are
 * expected to call showWithAnimation first: it shows the dialog, which binds the views, registers
 * the share SDKs and starts the loading animation that later display or failure paths stop.
 * Worker-thread results reach the UI through the shared handler. Save and every share path copy
 * the image view's drawing cache, so they export what is currently drawn.
 */
package com.obbetia.skyclientcenter.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.base.utils.BitmapGray;
import com.obbetia.skyclientcenter.base.utils.ImageOptionUtils;
import com.obbetia.skyclientcenter.base.utils.LogUtil;
import com.obbetia.skyclientcenter.base.utils.ToastUtil;
import com.obbetia.skyclientcenter.base.utils.UtilClass;
import com.obbetia.skyclientcenter.base.utils.ViewUtil;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class ScreenShotDialog extends Dialog implements View.OnClickListener {

    /**
     * Tag for the QQ share callback logs.
     */
    private static final String TAG = ScreenShotDialog.class.getSimpleName();

    private RelativeLayout screenShotLayout;
    private LinearLayout shareLayout;
    private LinearLayout closeLayout;
    private RelativeLayout successLayout;
    private RelativeLayout failLayout;
    private LinearLayout saveLayout;
    private ImageView screenShotImage;
    /**
     * Shown in place of successLayout when the image cannot be loaded.
     */
    private RelativeLayout fallbackLayout;
    /**
     * Hosts the loading animation; hidden once an image is shown or fetching fails.
     */
    private ImageView animImage;


    /**
     * Set only in showWithAnimation, and stopped without a null check in showBitmap, in the
     * loadImage completion callback and in the socket failure path, so those must run after
     * showWithAnimation.
     */
    AnimationDrawable loadingAnimation;

    private ImageLoader imageLoader;
    private Context context = null;
    private String imageUrl;

    //分享相关
    private final String weiboAppKey = "YOUR_WEIBO_APP_KEY";
    private final String qqAppId = "YOUR_QQ_APP_ID";

    /**
     * SDK handles created by initShareSdks each time showWithAnimation runs; each share method
     * reads its own handle.
     */
    private IWXAPI wxApi;
    private IWeiboShareAPI weiboApi;
    private QQAuth qqAuth;
    private Tencent tencent;

    /**
     * True only if WeChat was installed when registerWeixin ran; shareToWeixin shows a toast
     * instead of sharing when false.
     */
    private boolean wxRegistered = false;
    private boolean weiboRegistered = false;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the dialog. Worker threads in this class post toasts and view changes through it, so
     * the dialog must be built on the main thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // QQ未安装
                    ToastUtil.showToast(getContext(), "分享失败，未安装QQ客户端！");
                    break;
                // Matches the what value set by fetchFromSocket; msg.obj carries the decoded
                // bitmap.
                case 11111:
                    Bitmap bmp = (Bitmap) msg.obj;
                    showBitmap(bmp);
                    LogUtil.debug("ss", "display bmp");
                    // The listener field is set only by fetchFromSocket, so it can still be null
                    // here.
                    if (listener != null) {
                        listener.onImageDisplayed();
                    }
                    break;
            }

        }
    };

    /**
     * The context is kept for resources, toasts and share calls; shareToQq casts it to Activity,
     * and shareToWeibo sends only when it is one.
     */
    public ScreenShotDialog( Context context, int theme ) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here because Dialog runs onCreate on the first show, so loadImage needs the
        // dialog to have been shown once.
        imageLoader = ImageLoader.getInstance();
        initViews();
    }

    /**
     * Registers all three platforms; the install flags set here decide later whether WeChat and
     * Weibo shares are attempted.
     */
    private void initShareSdks() {
        registerWeixin();
        registerWeibo();
        registerQq();
    }

    private void initViews() {
        // The views are looked up right after the content view is set; the share and save methods
        // use these references without null checks.
        setContentView(R.layout.screenshot_dialog);

        successLayout = (RelativeLayout) findViewById(R.id.screen_success);
        failLayout = (RelativeLayout) findViewById(R.id.screen_fail);
        screenShotLayout = (RelativeLayout) findViewById(R.id.screen_shot_layout);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        closeLayout = (LinearLayout) findViewById(R.id.close_dialog);
        screenShotImage = (ImageView) findViewById(R.id.sereen_shot_iv);
        fallbackLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        animImage = (ImageView) findViewById(R.id.anim_iv);

        findViewById(R.id.cancel_share).setOnClickListener(this);
        findViewById(R.id.share_to_weixin_f).setOnClickListener(this);
        findViewById(R.id.share_to_weixin_q).setOnClickListener(this);
        findViewById(R.id.share_to_qq).setOnClickListener(this);
        findViewById(R.id.share_to_microblog).setOnClickListener(this);
        findViewById(R.id.fail_delete).setOnClickListener(this);

        saveLayout = (LinearLayout) findViewById(R.id.save);
        saveLayout.setOnClickListener(this);
        ViewUtil.addAlphaEffect(saveLayout, 0.4f);


        ImageView wxf = (ImageView) findViewById(R.id.share_to_weixin_f_image);
        ImageView wxq = (ImageView) findViewById(R.id.share_to_weixin_q_image);
        ImageView qq = (ImageView) findViewById(R.id.share_to_qq_image);
        ImageView weibo = (ImageView) findViewById(R.id.share_to_microblog_image);


        wxf.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.wx_friend));
        wxq.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.wx_circle));
        qq.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.qq));
        weibo.setImageDrawable(BitmapGray.createPressedDrawableFromResource(context, R.drawable.microblog));
    }

    private void registerWeixin() {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        // The app is registered with WeChat only when the client is installed; otherwise the flag
        // stays false.
        wxRegistered = wxApi.isWXAppInstalled();
        if (wxRegistered) {
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
    }

    private void registerWeibo() {
        weiboApi = WeiboShareSDK.createWeiboAPI(context, weiboAppKey);
        weiboRegistered = weiboApi.isWeiboAppInstalled();
        if (weiboRegistered) {
            weiboApi.registerApp();
        }
    }

    private void registerQq() {
        qqAuth = QQAuth.createInstance(qqAppId, context.getApplicationContext());
        // The Tencent instance is the one shareToQq uses to send the image.
        tencent = Tencent.createInstance(qqAppId, context);
    }

    private void shareToWeixin( boolean isToTimeLine ) {
        if (!wxRegistered) {
            ToastUtil.showToast(getContext(), "未安装微信，不支持分享");
        } else {
            // The drawing cache holds the view as drawn, scaled to its size and not the source
            // bitmap. The cache is copied with createBitmap before caching is turned off, because
            // disabling it releases the cached bitmap.
            screenShotImage.setDrawingCacheEnabled(true);
            Bitmap bmp = Bitmap.createBitmap(screenShotImage.getDrawingCache());
            screenShotImage.setDrawingCacheEnabled(false);
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            msg.description = "电视派截图分享";
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The timestamp with an "img" prefix gives each request its own transaction id.
            req.transaction = "img" + String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // In the WeChat SDK, scene 1 posts to the timeline and 0 sends to a chat. The timeline
            // button passes true, so it gets scene 1.
            req.scene = isToTimeLine ? 1 : 0;
            wxApi.sendReq(req);
        }
    }

    private void shareToWeibo() {
        if (!weiboRegistered) {
            ToastUtil.showToast(getContext(), "未安装新浪微博，不支持分享");
        } else {
            screenShotImage.setDrawingCacheEnabled(true);
            Bitmap bmp = Bitmap.createBitmap(screenShotImage.getDrawingCache());
            screenShotImage.setDrawingCacheEnabled(false);
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(bmp);
            weiboMessage.imageObject = imageObject;

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            // If the context is not an Activity, the request is built but never sent, and no
            // message is shown.
            if (context instanceof Activity)
                weiboApi.sendRequest((Activity) context, request);
        }
    }

    private void shareToQq() {
        // Unlike shareToWeibo, this cast has no instanceof check, so a non-Activity context throws
        // ClassCastException before the thread starts.
        final Activity activity = (Activity)context;
        final Bundle params = new Bundle();

        // Capture, PNG encoding and file writing happen on this worker thread, so UI feedback has
        // to go through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                screenShotImage.setDrawingCacheEnabled(true);
                Bitmap bmp = Bitmap.createBitmap(screenShotImage.getDrawingCache());
                screenShotImage.setDrawingCacheEnabled(false);

                // Stays empty when no storage directory is returned or the file cannot be opened;
                // the QQ share below is still attempted with that empty path.
                String localImagePath = "";
                String filename = buildFileName();
                File dir = UtilClass.getTvpiDir();
                if ( dir != null ) {
                    File file = new File(dir, filename);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        // PNG is lossless, so the quality value of 100 has no effect, even though
                        // buildFileName gives the file a .jpg name.
                        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        localImagePath = file.getPath();
                    } catch (FileNotFoundException e) {
                        // The Toast is posted to the handler because this code runs on the worker
                        // thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fos != null) {
                                fos.flush();
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "没有找到存储卡", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                // QQ is given the path of the file just written, not the bitmap itself.
                params.putString("imageLocalUrl", localImagePath);
                params.putInt("req_type", 5);
                tencent.shareToQQ(activity, params, new IUiListener() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete(Object arg0) {
                        Log.d(TAG, "onComplete ");
                    }

                    @Override
                    public void onError(UiError arg0) {
                        // Errors are logged with their message, detail and code for diagnosis.
                        Log.d(TAG, "onError " + arg0.errorMessage + "\t " + arg0.errorDetail + "\t " + arg0.errorCode);
                        // -6 未安装手Q
                        if (arg0.errorCode == -6) {
                            // Turned into message 1 so the "QQ not installed" toast runs on the
                            // handler's thread, not in the SDK callback.
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick( View v ) {
        // The fail-view delete button and the cancel button both just dismiss the dialog.
        int id = v.getId();
        switch ( id ) {
            case R.id.save:
                saveScreenShot();
                break;
            case R.id.fail_delete:
                dismiss();
                break;
            case R.id.cancel_share:
                dismiss();
                break;
            case R.id.share_to_weixin_f:
                shareToWeixin(false);
                break;
            case R.id.share_to_weixin_q:
                shareToWeixin(true);
                break;
            case R.id.share_to_microblog:
                shareToWeibo();
                break;
            case R.id.share_to_qq:
                shareToQq();
                break;
        }
    }

    /**
     * Runs on the UI thread. It copies the drawing cache like the share paths, then writes JPEG at
     * quality 100 into the directory from UtilClass.getTvpiDir.
     */
    private void saveScreenShot() {
        screenShotImage.setDrawingCacheEnabled(true);
        Bitmap bmp = Bitmap.createBitmap(screenShotImage.getDrawingCache());
        screenShotImage.setDrawingCacheEnabled(false);

        String filename = buildFileName();
        File dir = UtilClass.getTvpiDir();
        if ( dir != null ) {
            File file = new File(dir, filename);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // The success toast depends on compress returning true, but the media-scan
                // broadcast below is sent either way.
                if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    Toast.makeText(context, "图片成功保存至：" + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                }
                // Asks the media scanner to index the file so gallery apps can see it.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
            } catch (FileNotFoundException e) {
                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(context, "没有找到存储卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a name from local time down to the second: fourteen digits, year through seconds,
     * between "screenshot_" and ".jpg". Two saves within the same second give the same name, and
     * FileOutputStream truncates the earlier file.
     */
    private String buildFileName() {
        Date nowTime = new Date();
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = timeFormat.format(nowTime);

        return "screenshot_" + time + ".jpg";
    }

    /**
     * Returns the frame animation resource R.anim.loading_4 as an AnimationDrawable;
     * showWithAnimation calls it once per showing.
     */
    private AnimationDrawable loadAnimation() {
        return (AnimationDrawable) context.getResources().getDrawable(R.anim.loading_4);
    }

    /**
     * Public display path used for socket images. It sets the bitmap, reveals the close and share
     * controls, hides and stops the spinner, then drops the share bar in from 200px above its
     * resting offset.
     */
    public void showBitmap( Bitmap bitmap ) {
        screenShotImage.setImageBitmap(bitmap);
        closeLayout.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.VISIBLE);
        animImage.setVisibility(View.GONE);
        loadingAnimation.stop();
        // The resting offset is read before animating, so the bar ends exactly where the layout
        // placed it.
        final float startY = shareLayout.getTranslationY();
        ObjectAnimator animator = ObjectAnimator.ofFloat(shareLayout, "translationY", -200, startY);
        animator.setDuration(300);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate( ValueAnimator valueAnimator ) {
                float saveTranslation = saveLayout.getTranslationY();
                float animValue = (Float) valueAnimator.getAnimatedValue();
                // The epsilon test detects the frame where the bar reaches its rest. Example: with
                // startY 0, values run from -200 toward 0, and only the final value 0 passes,
                // which reveals the save button.
                if ( Math.abs(startY - animValue) < 0.00000001 ) {
                    saveLayout.setVisibility(View.VISIBLE);
                    // The save button is read at its own resting offset on each update and slides
                    // in from -100 to it over 100ms.
                    ObjectAnimator saveAnimator = ObjectAnimator.ofFloat(saveLayout, "translationY", -100, saveTranslation);
                    saveAnimator.setDuration(100);
                    saveAnimator.start();
                }
            }
        });
    }

    /**
     * Loads by URL with no-cache options, so a new screenshot at the same URL is fetched again.
     * Completion repeats the showBitmap animation, but the loader has already put the bitmap into
     * the view.
     */
    public void loadImage( final String imageUrl_ ) {
        this.imageUrl = imageUrl_;
        imageLoader.displayImage(imageUrl, screenShotImage, ImageOptionUtils.noCacheOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted( String s, View view ) {

            }

            @Override
            public void onLoadingFailed( String s, View view, FailReason failReason ) {
                // Load failure swaps in the fallback view; unlike the socket path, it does not
                // hide the spinner or stop the animation.
                successLayout.setVisibility(View.GONE);
                fallbackLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete( String s, View view, Bitmap bitmap ) {
                closeLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                animImage.setVisibility(View.GONE);
                loadingAnimation.stop();
                final float startY = shareLayout.getTranslationY();
                ObjectAnimator animator = ObjectAnimator.ofFloat(shareLayout, "translationY", -200, startY);
                animator.setDuration(300);
                animator.start();
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate( ValueAnimator valueAnimator ) {
                        float saveTranslation = saveLayout.getTranslationY();
                        float animValue = (Float) valueAnimator.getAnimatedValue();
                        if ( Math.abs(startY - animValue) < 0.00000001 ) {
                            saveLayout.setVisibility(View.VISIBLE);
                            ObjectAnimator saveAnimator = ObjectAnimator.ofFloat(saveLayout, "translationY", -100, saveTranslation);
                            saveAnimator.setDuration(100);
                            saveAnimator.start();
                        }
                    }
                });
            }

            @Override
            public void onLoadingCancelled( String s, View view ) {

            }
        });
    }

    /**
     * Hides the success layout and shows the fallback view; fetchFromSocket's error path calls it
     * after stopping the spinner.
     */
    public void showFailure() {
        successLayout.setVisibility(View.GONE);
        fallbackLayout.setVisibility(View.VISIBLE);
    }

    public void showWithAnimation() {
        // Showing first makes Dialog run onCreate, so the views used below are bound.
        this.show();
        initShareSdks();
        float startY = screenShotLayout.getTranslationY();
        // The screenshot panel slides down from -800px to its resting offset over 500ms.
        float top = (float) (-800);
        ObjectAnimator animator = ObjectAnimator.ofFloat(screenShotLayout, "translationY", top, startY);
        animator.setDuration(500);
        animator.start();
        // A new AnimationDrawable is created on each call and replaces the field that the display
        // and failure paths stop.
        loadingAnimation = loadAnimation();
        animImage.setImageDrawable(loadingAnimation);
        loadingAnimation.start();

    }

    @Override
    public void show() {
        super.show();

    }


    /**
     * Callback fired on the handler's thread after a socket-fetched bitmap is shown.
     */
    public interface ScreenShotDialogListener{
        public void onImageDisplayed();
    }
    /**
     * Replaced on each fetchFromSocket call; the handler skips the callback when it is null.
     */
    ScreenShotDialogListener listener = null;
    /**
     * Opens one connection and decodes a single image from the stream. If decoding yields null,
     * nothing is posted and the listener is never called. An IOException shows the failure view.
     */
    public void fetchFromSocket( final String ip , final int port , ScreenShotDialogListener listener){
        this.listener = listener;
        // The connection and decode run off the UI thread; decodeStream consumes the stream to
        // produce one bitmap.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                Socket socket = null;
                try {
                    LogUtil.debug("ss", "create socket");
                    socket = new Socket(ip, port);
                    InputStream in = socket.getInputStream();

                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    if ( bmp != null ) {
                        LogUtil.debug("ss", "finish read bmp");
                        Message msg = new Message();
                        msg.what = 11111;
                        msg.obj = bmp;
                        // The bitmap is handed to the handler so showBitmap runs on the UI thread.
                        handler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Connect or read errors are moved to the UI thread, which stops the spinner
                    // and shows the fallback view.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            animImage.setVisibility(View.GONE);
                            loadingAnimation.stop();
                            showFailure();
                        }
                    });
                } finally {
                    // The socket is closed on every outcome, including a null decode and an
                    // IOException.
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        t.start();
    }

}
