package com.obbetia.webSDK.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

/** A task handed to a pooled thread runs once, also when the pool is destroyed afterwards. */
public class ThreadPoolTest {
	@Test
	public void finishedTaskIsNotRunAgainAtDestroy() throws Exception {
		ThreadPool pool = new ThreadPool();
		ThreadPool.WorkThread worker = pool.getExecutor();
		final AtomicInteger runs = new AtomicInteger();
		worker.setTask(new ITask() {
			@Override
			public void execute() {
				runs.incrementAndGet();
			}
		});
		worker.startTask();
		long end = System.currentTimeMillis() + 3000;
		// the task has run and the worker waits for the next one
		while (!(runs.get() == 1 && worker.getState() == Thread.State.WAITING) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(worker.getState() == Thread.State.WAITING);

		pool.destroy();
		worker.join(3000);
		assertEquals(1, runs.get());
	}
}
