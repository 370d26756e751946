/*
 * Queues tasks by priority and hands them to a fixed thread pool from a single polling thread.
 * addTask inserts under the manager's lock, so the queue stays sorted with the highest priority
 * ordinal at the head. start launches a background loop that takes the head whenever there is one,
 * records its id and submits a SkyTaskRunner for it, sleeping 200 ms when the queue is empty. stop
 * and stopNow clear the running flag to end that loop and then shut the pool down, either waiting
 * for running work or at once. The static methods all route to one lazily created shared instance.
 */
package com.obbetia.framework.skysdk.schedule;

import com.obbetia.framework.skysdk.logger.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: SkyTaskManager
 * @Description: the task manager, control all of the tasks, it uses a thread
 *               pool to execute the tasks in priority order.
 * 
 */
public class SkyTaskManager {

	public enum SkyTaskManagerCmd {
		TASK_CMD_ADD, TASK_CMD_DELETE, TASK_CMD_PAUSE, TASK_CMD_RESUME, TASK_CMD_RECOVER
	}

	// 前台任务管理器
	private static SkyTaskManager foreManager = null;

	private static final int THREAD_NUMBER = 3;// default 3 threads
	private static final int THREAD_NUMBER_MAX = 10;// max 10 threads

	// 运行主循环标记
	private volatile boolean running = true;

	// 任务线程池
	private ExecutorService service = null;

	// 任务队列
	private LinkedList<SkyTask> tasks = new LinkedList<SkyTask>();

	// 运行任务id列表
	private ArrayList<String> runningTaskIds = new ArrayList<String>();

	public SkyTaskManager() {
		this(THREAD_NUMBER);
	}

	/**
	 * Only 1 to 9 threads are accepted as given; 0, negatives and anything from 10 up fall back to
	 * 3, so a request for 10 threads yields 3.
	 */
	public SkyTaskManager(int threadNumber) {
		int thread = threadNumber;
		// 限制线程数
		if (thread <= 0 || thread >= THREAD_NUMBER_MAX) {
			thread = THREAD_NUMBER;
		}

		service = Executors.newFixedThreadPool(thread);
	}

	/**
	 * @Title: addTask
	 * @Description: 添加一个任务到任务管理器
	 */
	public static boolean addTask(SkyTask task) {
		return getForeManager().addTaskToManager(task);
	}

	/**
	 * @Title: startAll
	 * @Description: 开始执行正式任务队列
	 */
	public static void startAll() {
		getForeManager().start();
	}

	/**
	 * @Title: stopAll
	 * @Description: 停止所有任务
	 */
	public static void stopAll() {
		getForeManager().stopNow();
	}

	/**
	 * Synchronized on the class so that concurrent first callers all receive the same instance.
	 */
	public static synchronized SkyTaskManager getForeManager() {
		if (foreManager == null) {
			foreManager = new SkyTaskManager();
		}

		return foreManager;
	}

	/**
	 * @Title: addTaskToManager
	 * @Description: 添加一个任务到任务管理器
	 */
	private synchronized boolean addTaskToManager(SkyTask task) {
		boolean ret = false;

		int idx = 0;
		// Counts the leading run of queued tasks whose priority ordinal is at least the new one
		// and inserts right after it, so higher ordinals go first and equal ones keep arrival
		// order. Example: with queued ordinals [2, 1, 1], a new task of ordinal 1 gets idx 3 and
		// is appended, while one of ordinal 2 gets idx 1, ahead of both 1s.
		int priority = task.getTaskInfo().priority.ordinal();

		// 遍历队列，将任务插入到一个合适的位置
		for (SkyTask t : tasks) {
			int qpriority = t.getTaskInfo().priority.ordinal();
			if (qpriority >= priority) {
				++idx;
			} else {
				break;
			}
		}

		if (idx >= 0 && idx <= tasks.size()) {
			tasks.add(idx, task);
			ret = true;
		}

		return ret;
	}

	/**
	 * @Title: start
	 * @Description: 启动任务管理器
	 */
	public void start() {
		// Each call starts its own polling thread. The loop re-reads the volatile running flag on
		// every pass, so stop or stopNow end it within one 200 ms sleep.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (running) {
					// 取得一个任务
					SkyTask task;
					// pollFirst runs under the same lock as addTaskToManager, so an insert cannot
					// interleave with the removal; the head is always the highest-priority task.
					synchronized (SkyTaskManager.this) {
						task = tasks.pollFirst();
					}
					if (task != null) {
						Logger.i("gqw, task = " + task);
						// 添加到运行队列
						runningTaskIds.add(task.getTaskID());
						// 创建任务runner
						SkyTaskRunner runner = new SkyTaskRunner(task);
						// do it
						service.execute(runner);
					} else {
						try {
							Thread.sleep(200);// 队列为空时等待200毫秒
						} catch (InterruptedException e) {
						}
					}
				}
			}
		}).start();
	}

	/**
	 * @Title: stopNow
	 * @Description: 立即停止任务队列，尝试终止任务一切的执行
	 */
	public void stopNow() {
		// Clearing running first stops new submissions. The 300 ms sleep outlasts the loop's 200
		// ms wait, so the polling thread has exited before the pool is shut down.
		running = false;

		runningTaskIds.clear();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 停止
		List<Runnable> list = service.shutdownNow();
		Logger.i("gqw, shutdown count = " + list.size());
	}

	/**
	 * @Title: stop
	 * @Description: 停止任务队列，将等待正在运行中的任务执行完毕以后，才清除线程池
	 */
	public void stop() {
		running = false;
		runningTaskIds.clear();
		// 必须确保所有运行中的任务执行完毕后才能退出，所以用阻塞的方式
		try {
			Thread.sleep(300);
			// shutdown lets runners already submitted finish. The loop then waits in one-second
			// steps with no upper limit, so this call blocks for as long as the longest task runs.
			service.shutdown();
			while (!service.awaitTermination(1L, TimeUnit.SECONDS))
				;
		} catch (InterruptedException e) {
			Logger.e("gqw, InterruptedException msg = " + e.getMessage());
		}
		Logger.i("gqw, shutdown over");
	}

	public void onFinished(SkyTaskRunner runner) {

	}

	public void onStarted(SkyTaskRunner runner) {

	}

	public static void main(String[] args) {
		new SkyTask.SkyTaskListener() {

			@Override
			public void onFailed(SkyTask task, String errmsg) {
				System.out.println("onFailed");
				System.out.println(task.getTaskInfo().name + ":" + errmsg);
			}

			@Override
			public void onFinish(SkyTask task, String path) {
				System.out.println("onFinish");
				System.out.println(task.getTaskInfo().name + ":" + path);
			}

			@Override
			public void onPaused(SkyTask task) {
				System.out.println("onPaused");
				System.out.println(task.getTaskInfo().name + ":");
			}

			@Override
			public void onComplete(SkyTask task, double recved, double total) {
				System.out.println("onComplete");
				System.out.println(task.getTaskInfo().name + ":" + recved);
			}

			@Override
			public void onStart(SkyTask task, String msg) {
				System.out.println("onStart");
				System.out.println(task.getTaskInfo().name + " start");
			}
		};
	}

}
