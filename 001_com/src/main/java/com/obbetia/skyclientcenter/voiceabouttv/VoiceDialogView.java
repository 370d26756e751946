/*
 * A LinearLayout that registers as an iFlytek synthesizer playback listener; every playback
 * callback has an empty body, so buffering, progress, pause, resume and end events have no effect.
 */
package com.obbetia.skyclientcenter.voiceabouttv;

import android.widget.LinearLayout;

import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayerListener;

public class VoiceDialogView extends LinearLayout implements SynthesizerPlayerListener{

	@Override
	public void onBufferPercent(int percent, int beginPos, int endPos) {
	}

	@Override
	public void onEnd(SpeechError error) {
	}

	@Override
	public void onPlayBegin() {}

	@Override
	public void onPlayPaused() {
	}

	@Override
	public void onPlayPercent(int percent, int beginPos, int endPos) {
	}

	@Override
	public void onPlayResumed() {
	}

	protected VoiceDialogView() {
		super(null);
	}
}
