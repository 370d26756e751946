// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: there is no
// speech engine here, so listening ends at once with an error telling so.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

	private static SpeechRecognizer recognizer;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		if (recognizer == null) {
			recognizer = new SpeechRecognizer();
		}
		if (listener != null) {
			recognizer.handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
		return recognizer;
	}

	public static synchronized SpeechRecognizer getRecognizer() {
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	/** Tells the listener that speech began and that no engine can recognize it. */
	public int startListening(final RecognizerListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
				listener.onError(new SpeechError(ErrorCode.ERROR_ENGINE_NOT_SUPPORTED, "语音识别服务不可用"));
			}
		});
		return ErrorCode.SUCCESS;
	}

	public void stopListening() {
	}

	public void cancel() {
	}
}
