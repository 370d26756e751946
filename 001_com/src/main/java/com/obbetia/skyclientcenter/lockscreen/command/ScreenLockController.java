/*
 * Drives each control by running one command object per action, all built once in the constructor
 * and reused for every call. For controls with arguments it stores them on the shared command,
 * then calls excute, which reads them back. Because instances are reused, the last set values stay
 * on a command until the next call replaces them.
 */
package com.obbetia.skyclientcenter.lockscreen.command;

import android.content.Context;

public class ScreenLockController implements IScreenLockController {
	
	private MuteCommand mMuteCommand;
	private PlayOrPauseCommand mPlayOrPauseCommand;
	private MediaSeekCommand mMediaSeekCommand;
	private VolumeCommad mVolumeCommad;
	private StopCommad mStopCommad;
	
	private Context mContext;
	
	public ScreenLockController(Context context) {
		mContext = context;
		initCommand();
	}
	
	private void initCommand() {
		mMuteCommand = MuteCommand.create();
		mPlayOrPauseCommand = PlayOrPauseCommand.create();
		mMediaSeekCommand = MediaSeekCommand.create();
		mVolumeCommad = VolumeCommad.create();
		mStopCommad = StopCommad.create();
	}

	@Override
	public void mute(boolean isMute) {
		mMuteCommand.setMute(isMute);
		mMuteCommand.excute();
	}

	@Override
	public void playOrPause() {
		mPlayOrPauseCommand.excute();
	}

	@Override
	public void seek(long seekTo, long totalTime) {
		// Both setters must come before excute, since excute reads the stored position rather than
		// taking arguments.
		mMediaSeekCommand.setSeekTo(seekTo);
		mMediaSeekCommand.setTotalTime(totalTime);
		mMediaSeekCommand.excute();
	}

	@Override
	public void seekVolume(int volume) {
		mVolumeCommad.setVolume(volume);
		mVolumeCommad.excute();
	}

	@Override
	public void stop() {
		mStopCommad.excute();
	}

}
