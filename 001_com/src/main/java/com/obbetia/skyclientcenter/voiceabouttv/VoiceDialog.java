/*
 * Runs voice dictation through the iFlytek SpeechRecognizer in a full-screen dialog and passes the
 * recognized text to an IGetDialogVoice callback. Showing the dialog clears earlier partial
 * results, applies dictation parameters and starts listening on a background thread. The listener
 * stores each partial result under its "sn" value. On the last result it joins the stored texts in
 * arrival order and reports them with isLast true. Errors go through the same callback with isLast
 * false. A touch on the layout, a loading timeout or a cancel stops listening and dismisses the
 * dialog two seconds later.
 */
package com.obbetia.skyclientcenter.voiceabouttv;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.obbetia.skyclientcenter.R;
import com.obbetia.skyclientcenter.monitor.view.SpeechLoading;
import com.obbetia.utils.JsonParser;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceDialog extends Dialog implements View.OnTouchListener,SpeechLoading.OnTimeOutListener{

	private final String appId = "YOUR_IFLYTEK_APPID";
	Context context;
	private SpeechRecognizer recognizer;
	private StringBuilder resultBuffer = null;
	private Boolean autoStop = true;

	private String textCache = "";
	private String snCache = "";
	/**
	 * Insertion order is the join order for the final text. A repeated sn replaces its text but
	 * keeps its first position. show() clears the map so results from an earlier session never
	 * leak into the next one.
	 */
	private HashMap<String, String> resultMap = new LinkedHashMap<String, String>();

	private RecognizerListener listener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			Log.d("iflytek", "返回音频数据：" + data.length);
		}

		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			// If the JSON cannot be parsed, sn stays null and the text is stored under the null
			// key, which LinkedHashMap permits. If the "sn" field is missing, optString gives an
			// empty string instead.
			String text = JsonParser.extractWords(result.getResultString());
			String sn = null;
			try {
				JSONObject obj = new JSONObject(result.getResultString());
				sn = obj.optString("sn");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			resultMap.put(sn, text);

			// Partial results are only buffered here. For example, sn "1" -> "打开" followed by a
			// last result sn "2" -> "电视" reports "打开电视".
			if (isLast) {

				StringBuffer resultBuffer = new StringBuffer();
				for (String key : resultMap.keySet()) {
					resultBuffer.append(resultMap.get(key));
				}
				if (callback != null)
					callback.onResult(resultBuffer.toString(), true);
			}
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {

		}

		@Override
		public void onError(SpeechError error) {
			// The error description travels through the result slot. The false flag is what lets
			// the callback tell it apart from recognized text.
			if (callback != null)
				callback.onResult(error.getErrorDescription(), false);
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onBeginOfSpeech() {
		}
	};

	private RelativeLayout rootLayout = null;
	private SpeechLoading loadingView = null;
	public String greeting = "和谐";
	private IGetDialogVoice callback = null;

	public interface IGetDialogVoice {
		public boolean onResult(String result, boolean isLast);
		public void onCancelled();
	}

	public VoiceDialog(Context context, IGetDialogVoice callback) {
		super(context, R.style.speechDialog);

		this.context = context;
		this.callback = callback;
		// Cancelling stops the loading animation, stops the recognizer, tells the callback, then
		// dismisses after two seconds. hideLoading assumes onCreate has already set loadingView.
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				hideLoading();
				stopListening();
				callback.onCancelled();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						dismiss();
					}
				}, 2000);
			}
		});

		// A failure to create the recognizer here is only logged. startListening tries to create
		// it again.
		try {
			initRecognizer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created when the dialog is constructed, so the delayed dismiss calls run on that thread's
	 * Looper.
	 */
	Handler handler = new Handler();

	/**
	 * Returning false leaves the touch unconsumed. Each touch posts another delayed dismiss.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {		
		if (loadingView != null)
			loadingView.stop();

		stopListening();

		handler.postDelayed(new Runnable() {
			public void run() {
				dismiss();
			}
		}, 2000);

		return false;
	}

	/**
	 * Called by the SpeechLoading view when it times out. It follows the same
	 * stop-then-delayed-dismiss sequence as a touch.
	 */
	@Override
	public void onTimeOut() {
		if (loadingView != null)
			loadingView.stop();

		stopListening();

		handler.postDelayed(new Runnable() {
			public void run() {
				dismiss();
			}
		}, 2000);

	}

	private void initRecognizer() {
		// 初始化识别对象
		try {
			recognizer = SpeechRecognizer.createRecognizer(context, initListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d("XUNFEI", "SpeechRecognizer init() code = " + code);
			// An init failure is only logged, so later calls may still find a non-null recognizer.
			if (code != ErrorCode.SUCCESS) {
				Log.d("XUNFEI", "初始化失败，错误码：" + code);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent, so the full-screen layout params are passed to setContentView
		// instead.
		rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.speech_ll, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.findViewById(R.id.light_wave).startAnimation(AnimationUtils.loadAnimation(context, R.anim.light_wave));
		loadingView = (SpeechLoading) rootLayout.findViewById(R.id.loading);
		loadingView.setOnTimeOutListener(this);
		rootLayout.setOnTouchListener(this);

		setContentView(rootLayout, params);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Dialog runs onCreate once per instance, so listening starts here only on the first show.
		// Later shows restart the animation and start listening again from show().
		startListening();
	}

	public void hideLoading() {
		loadingView.stop();
	}

	/**
	 * Creates the recognizer if there is none, otherwise fetches it again with getRecognizer. The
	 * actual startListening call happens on a worker thread so this method returns at once.
	 */
	public void startListening() {
		if (recognizer == null) {
			try {
				recognizer = SpeechRecognizer.createRecognizer(context, initListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			recognizer = SpeechRecognizer.getRecognizer();
		}

		// Polls until a recognizer is available, then starts listening once
		Thread t = new Thread() {
			private boolean running = true;
			public void run() {
				System.out.println("run");
				while (running) {
					if (recognizer != null) {
						recognizer.startListening(listener);
						running = false;
						continue;
					} else {
						recognizer = SpeechRecognizer.getRecognizer();
					}
					{
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

			}
		};

		t.start();

		// A last attempt on the calling thread to pick up a recognizer created asynchronously.
		if (recognizer == null) {
			recognizer = SpeechRecognizer.getRecognizer();
		}
	}

	private void stopListening() {
		if (recognizer != null) {
			recognizer.stopListening();
			SystemClock.elapsedRealtime();
		}
	}

	/**
	 * Order matters: results are cleared first, and parameters are set only if a recognizer
	 * exists. When rootLayout is already set (a repeat show), the animation and listening restart
	 * here. On the first show, super.show() reaches onCreate, which starts listening instead.
	 */
	@Override
	public void show() {

		resultMap.clear();

		if (recognizer != null) {
			setRecognizerParams();
		}
		
		if (rootLayout != null) {
			View view = rootLayout.findViewById(R.id.light_wave);
			view.clearAnimation();
			view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.light_wave));
			startListening();
		} 

		super.show();

	}

	// 设置听写参数
	private void setRecognizerParams() {
		// 清空参数
		recognizer.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		recognizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		// 设置返回结果格式
		recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
		// 设置语言区域
		recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		recognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		recognizer.setParameter(SpeechConstant.VAD_EOS, "1000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		recognizer.setParameter(SpeechConstant.ASR_PTT, "1");
		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		// The session audio is written as a WAV file under the external storage root.
		recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
