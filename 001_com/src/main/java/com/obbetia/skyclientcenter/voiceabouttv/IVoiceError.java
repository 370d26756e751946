/*
 * Contract with one method that returns a String.
 */
package com.obbetia.skyclientcenter.voiceabouttv;

public interface IVoiceError {
	public String VoiceError();
}
