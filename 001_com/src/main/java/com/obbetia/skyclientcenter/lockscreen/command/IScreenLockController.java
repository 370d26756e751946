/*
 * Playback and audio controls; ScreenLockController implements each by running a matching command
 * object.
 */
package com.obbetia.skyclientcenter.lockscreen.command;

public interface IScreenLockController {
	void playOrPause();
	void stop();
	void seek(long seekTo, long totalTime);
	void mute(boolean isMute);
	void seekVolume(int volume);
}
