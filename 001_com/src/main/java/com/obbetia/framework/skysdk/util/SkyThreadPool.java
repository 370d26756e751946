/*
 * Wraps one executor whose size comes from a per-core multiplier and runs handlers on it until it
 * is shut down.
 */
package com.obbetia.framework.skysdk.util;

import com.obbetia.framework.skysdk.logger.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SkyThreadPool {
	// 默认线程池大小
	private final int DEFAULT_POOL_SIZE = 10;

	// 线程池
	private ExecutorService executorService;

	// 当前线程池大小
	private int threadPoolSize = DEFAULT_POOL_SIZE;

	public SkyThreadPool(int poolSize) {
		// Negative sizes are clamped to 0 here, so they also get a cached pool.
		if (poolSize < 0) {
			poolSize = 0;
		}

		threadPoolSize = poolSize;
		// poolSize为0表示不限制线程池的大小,poolSize大于0表示线程池的大小为CPU核数乘以poolSize
		if (poolSize == 0) {
			executorService = Executors.newCachedThreadPool();
		} else if (poolSize > 0) {
			// With 4 cores and poolSize 2, for example, the pool gets 8 threads.
			executorService = Executors.newFixedThreadPool(Runtime.getRuntime()
					.availableProcessors() * threadPoolSize);
		} else {
			Logger.i("poolSize error");
		}
	}

	public void addHandler(SkyThreadHandler handler) {
		executorService.execute(handler);
	}

	public void shutdown() {
		// Stops accepting new handlers while letting those already queued run to completion.
		executorService.shutdown();
	}
}
