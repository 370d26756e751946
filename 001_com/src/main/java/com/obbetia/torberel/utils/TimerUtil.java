/*
 * Runs a task once or repeatedly on a fresh daemon Timer for each call; the returned Timer is how
 * the task is cancelled.
 */
package com.obbetia.torberel.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时任务工具：每个任务一个守护 Timer，调用者用返回的 Timer 取消
 */
public class TimerUtil {

	public static Timer schedule(TimerTask task, long delay) {
		Timer timer = new Timer(true);
		timer.schedule(task, delay);
		return timer;
	}

	public static Timer schedule(TimerTask task, long delay, long period) {
		Timer timer = new Timer(true);
		timer.schedule(task, delay, period);
		return timer;
	}
}
