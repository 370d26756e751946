/*
 * A unit of work run on the thread pool; execute may throw any exception.
 */
package com.obbetia.webSDK.thread;

/**
 * 功能：线程池中执行的任务
 */
public interface ITask {

	void execute() throws Exception;
}
