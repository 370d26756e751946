/*
 * Keeps a small pool of worker threads, each parked on its own lock until it is handed one task.
 * getExecutor removes an idle worker from the shared queue, starts a new one while fewer than the
 * maximum exist, or else waits on the queue's monitor; the caller must then call setTask and
 * startTask in that order. After its task a worker either puts itself back and wakes any waiters,
 * or ends when the pool is above its default size. destroy sets the shared stop flag, wakes
 * waiters and interrupts every queued worker.
 */
package com.obbetia.webSDK.thread;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ThreadPool { // NO_UCD (use default)
	//最大线程数
	private static int MAX_THREAD_NUM = 10;
	//默认线程数
	private static int DEFAULT_THREAD_NUM = 3;
	//当前线程的数量
	private int poolSize = 0;
	//线程队列
	private ConcurrentLinkedQueue<WorkThread> threadPool = null;
	//标记线程池是否已经停用
	private boolean isStop = false;
	
	/**
	* 功能：初始化线程池（启动默认的线程数量） 
	*/
	public ThreadPool()
	{
		//初始化线程队列
		threadPool = new ConcurrentLinkedQueue<WorkThread>();
		// Three workers are created and started up front, and each one parks in run until
		// startTask notifies it.
		for(int i = 0; i < DEFAULT_THREAD_NUM; i++) 
		{
			WorkThread thread = new WorkThread();
			threadPool.add(thread);
			//启动线程准备就绪
			thread.start();
		}
		//默认线程数量
		poolSize = DEFAULT_THREAD_NUM;
	}

	/**
	* 功能：销毁线程池
	*/
	public void destroy() 
	{
		// The flag is set under the queue's monitor so that getExecutor waiters see isStop once
		// they are woken.
		synchronized(threadPool) 
		{
			//标志线程池已经停用
			isStop = true;
			//唤醒全部等待线程（因为这些线程可能处于无限等待）
			threadPool.notifyAll();
			//约定池中所有线程停止任务的方式为中断
			for(WorkThread thread : threadPool) 
				thread.interrupt();
			threadPool.clear();
		}
	}

	/**
	* 功能：取得可用线程
	*/
	public WorkThread getExecutor() 
	{
		WorkThread thread = null;
		synchronized(threadPool) 
		{
			//如果队列有可用线程，直接取走
			if(threadPool.size() > 0)
			{
				// A worker taken here stays out of the queue until its task finishes and run adds
				// it back.
				thread = threadPool.poll();
			}
			else 
			{
				if(poolSize < MAX_THREAD_NUM)
				{
					//如果没有可用线程，并且没有超过最大线程数，则创建一个新的线程
					thread = new WorkThread();
					// A worker made here is not queued yet; it joins the queue only after its
					// first task, and only if the pool does not shrink.
					poolSize++;//当前数量 + 1
					thread.start();
				}
				else
				{
					//若超过最大线程数，则只有等待线程释放的空闲
					while(threadPool.isEmpty() && !isStop)
					{
						try 
						{
							// If the pool has been stopped, the loop exits with an empty queue and
							// the poll below returns null.
							threadPool.wait();
						}
						catch(InterruptedException e) 
						{
							e.printStackTrace();
						}
					}
					//并从线程池中再取一次。
					thread = threadPool.poll();
				}
			}
			return thread;
		}
	}

	/**
	* 功能：测试
	*/
	public static void main()
	{
		final ThreadPool pool = new ThreadPool();
		WorkThread executor = pool.getExecutor();
		executor.setTask(new ITask() 
		{
			@Override
			public void execute() throws Exception 
			{
				System.out.println("task...");
			}
		});
		executor.startTask();
		pool.destroy();
	}

	/**
	* 功能：内部工作线程类（用于执行任务）
	*/
	public class WorkThread extends Thread
	{
		//工作线程当前执行任务
		private ITask task;
		//标记当前线程是否要销毁
		private boolean isDestroy = false;
		//在wait状态使用的锁
		private Object lock = new Object();
		//使用该变量记录线程是否进入wait状态
		private boolean isWaiting = false;

		/**
		* 功能：获取当前线程对应的任务
		*/
		public ITask getTask() 
		{
			return task;
		}

		/**
		* 功能：指定工作线程要处理的任务
		*/
		public void setTask(ITask task) 
		{
			this.task = task;
		}

		/**
		* 必须在setTask之后使用
		* 功能：启动执行收到的任务
		*/
		public void startTask()
		{
			// Polls every 10 ms until run has set isWaiting, so the notify below is not sent
			// before the worker waits.
			while(!isWaiting)//如果线程还没有进入wait状态，等待10毫秒
			{
				try 
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e) { }
			}

			synchronized (lock)
			{
				//当线程进入wait状态后，通知该线程
				lock.notify();
				//这里不能使用notifyAll()，不然多个线程可能同时来运行一个ITask
			}
		}

		public void run()
		{
			//判断是否要销毁线程池、销毁该线程，如果都是否，继续做线程工作
			while(!isStop && !isDestroy)
			{
				synchronized (lock)
				{
					try 
					{
						isWaiting = true;
						lock.wait();//进入wait状态，等待任务启动
					}
					catch (InterruptedException e) { }
				}

				//离开wait
				isWaiting = false;

				//方法只有彻底执行完成才会返回线程池，因此，该方法不允许被中断
				try {
					// The task is cleared before it runs, so a later spurious wake-up or interrupt
					// finds nothing to execute.
					ITask task = this.getTask();
					this.setTask(null);
					if(task != null)
						task.execute();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				//任务执行完毕，返回线程池
				synchronized(threadPool) 
				{
					// With a default of three, a pool that grew to five shrinks as workers finish:
					// the first two to return end (5→4→3), and later ones are requeued.
					if(poolSize > DEFAULT_THREAD_NUM) 
					{
						//线程池的数量超过默认值，销毁一些线程
						poolSize--;
						isDestroy = true;
					}
					else 
					{
						threadPool.add(this);
						//通知在getExecutor()中等待的线程到线程池中获取线程对象
						threadPool.notifyAll();
					}
				}
			}
		}
		
	}
	
}
