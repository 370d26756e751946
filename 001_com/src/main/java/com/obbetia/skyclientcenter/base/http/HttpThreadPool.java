/*
 * Runs tasks on one static cached thread pool and lets callers shut it down.
 */
package com.obbetia.skyclientcenter.base.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpThreadPool {

	private static int POOL_SIZE = 10;
	/**
	 * A cached pool creates threads on demand without an upper bound.
	 */
	private static ExecutorService pool = Executors.newCachedThreadPool();

	/**
	 * 停止线程池
	 */
	public static void shutDown() {
		// The pool is never recreated, so execute after shutDown has the executor reject the task.
		if(pool != null && !pool.isShutdown()) {
			pool.shutdown();
		}
	}
	
	/**
	 * 执行任务
	 * 
	 * @param task
	 */
	public static void execute(Runnable task) {
		if(task == null) return;
		pool.execute(task);//把task交给线程池执行，有空闲的就执行，没有的其它被创建
	}
}
