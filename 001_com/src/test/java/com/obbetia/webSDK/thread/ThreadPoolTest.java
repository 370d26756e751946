package com.obbetia.webSDK.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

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

	@Test
	public void twoCallersWaitingOnAFullPoolBothGetAThread() throws Exception {
		final ThreadPool pool = new ThreadPool();
		final Semaphore done = new Semaphore(0);
		for (int i = 0; i < 10; i++) {
			ThreadPool.WorkThread worker = pool.getExecutor();
			worker.setTask(new ITask() {
				@Override
				public void execute() throws Exception {
					done.acquire();
				}
			});
			worker.startTask();
		}
		final AtomicReferenceArray<ThreadPool.WorkThread> got = new AtomicReferenceArray<ThreadPool.WorkThread>(2);
		Thread[] callers = new Thread[2];
		for (int i = 0; i < 2; i++) {
			final int n = i;
			callers[i] = new Thread(() -> got.set(n, pool.getExecutor()));
			callers[i].start();
		}
		long end = System.currentTimeMillis() + 3000;
		while (!(callers[0].getState() == Thread.State.WAITING && callers[1].getState() == Thread.State.WAITING)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		// eight tasks end: seven threads above the default count go, the eighth comes back to the pool
		done.release(8);
		Thread.sleep(300);
		// a ninth comes back for the second caller
		done.release(1);
		callers[0].join(3000);
		callers[1].join(3000);
		pool.destroy();
		done.release(1);
		assertTrue(got.get(0) != null && got.get(1) != null);
	}
}
