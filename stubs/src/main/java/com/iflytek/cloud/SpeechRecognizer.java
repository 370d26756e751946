// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves. There is no
// speech engine here: a listening session stays open, and the words handed in through speak() come
// back to its listener as the SDK's dictation result ({"sn","ls","ws":[{"cw":[{"w"}]}]}).
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

	private static SpeechRecognizer recognizer;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The listener of the open session, or null when none is open. */
	private volatile RecognizerListener session;
	private int sn = 0;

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

	/** Opens a session: speech begins, and what speak() hands in is its result. */
	public int startListening(final RecognizerListener listener) {
		session = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
			}
		});
		return ErrorCode.SUCCESS;
	}

	/** Ends the recording; the open session still gets its result. */
	public void stopListening() {
	}

	public void cancel() {
		session = null;
	}

	/**
	 * What the user said: each word (split on spaces) is one entry of the result, which ends the
	 * session. False when no session is open.
	 */
	public boolean speak(String text) {
		final RecognizerListener listener = session;
		if (listener == null) {
			return false;
		}
		session = null;
		final JSONObject result = new JSONObject();
		try {
			JSONArray ws = new JSONArray();
			for (String word : text.trim().split("\\s+")) {
				ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", word).put("sc", 0))));
			}
			result.put("sn", ++sn).put("ls", true).put("ws", ws);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onEndOfSpeech();
				listener.onResult(new RecognizerResult(result.toString()), true);
			}
		});
		return true;
	}
}
