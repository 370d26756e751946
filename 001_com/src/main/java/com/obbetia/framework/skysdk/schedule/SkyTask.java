/*
 * Base for upload and download jobs that keeps a task's status, its info record, a random id and a
 * list of listeners. Callers drive it through run, pause, resume and cancel, each of which sets
 * the status first and then calls the matching abstract hook a subclass supplies. Subclasses
 * report progress through the protected notify methods, which pass each event to every registered
 * listener; notifyPaused, notifyFinish and notifyFailed also set the status. Serialization covers
 * only the info record, not the id or the status.
 */
package com.obbetia.framework.skysdk.schedule;

import com.obbetia.framework.skysdk.net.SkyDownloadErrorMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * @ClassName: SkyTask
 * @Description: the task super class
 * 
 */
public abstract class SkyTask {

	public interface SkyTaskListener {
		public void onStart(SkyTask task, String msg);

		public void onPaused(SkyTask task);

		public void onFinish(SkyTask task, String path);

		public void onFailed(SkyTask task, String errmsg);

		public void onComplete(SkyTask task, double recved, double total);
	}

	// The Type of a task
	public enum TaskType {
		UPLOAD/* upload */, DOWNLOAD/* download */
	};

	// The Status of a task
	public enum TaskStatus {
		WAIT_START, PAUSED, WAIT_RESUME, RUNNING, FINISHED, FAILED, CANCELED
	};

	/**
	 * Replaced outright by either deserialize method, so the priority and foreground flag set in
	 * the constructor are lost unless the new record carries them.
	 */
	protected SkyTaskInfo taskInfo;// task info
	protected List<SkyTaskListener> taskListeners;// task listeners
	private TaskStatus curStatus;// 当前状态
	private TaskType taskType;// 任务类型
	private String taskID;// the unique id of a task

	/**
	 * Status starts at WAIT_START and the id is drawn fresh here, so two instances built from the
	 * same serialized info still get different ids.
	 */
	public SkyTask(SkyTaskInfo.TaskPriority pri, TaskType Type, boolean isforeground) {
		curStatus = TaskStatus.WAIT_START;
		taskInfo = new SkyTaskInfo();
		taskListeners = new ArrayList<SkyTaskListener>();
		taskType = Type;
		taskInfo.foreground = isforeground;
		setPriority(pri);

		initTaskId();
	}

	public TaskType getType() {
		return taskType;
	}

	public SkyTaskInfo getTaskInfo() {
		return taskInfo;
	}

	public void setPriority(SkyTaskInfo.TaskPriority pri) {
		taskInfo.priority = pri;
	}

	public void setStatus(TaskStatus statu) {
		curStatus = statu;
	}

	public TaskStatus getStatus() {
		return curStatus;
	}

	// Get Task ID
	public String getTaskID() {
		return taskID;
	}

	public void addListener(SkyTaskListener lis) {
		taskListeners.add(lis);
	}

	public void removeListener(SkyTaskListener lis) {
		taskListeners.remove(lis);
	}

	/**
	 * Reports progress only and, unlike the pause, finish and fail notifiers, leaves the status
	 * unchanged. Listeners are called in the order they were added; a listener that adds or
	 * removes a listener from inside its callback makes the ArrayList iteration throw
	 * ConcurrentModificationException.
	 */
	protected void notifyComplete(double complete, double total) {
		for (SkyTaskListener lis : taskListeners) {
			lis.onComplete(this, complete, total);
		}
	}

	protected void notifyStart(String msg) {
		for (SkyTaskListener lis : taskListeners) {
			lis.onStart(this, msg);
		}
	}

	protected void notifyPaused() {
		setStatus(TaskStatus.PAUSED);

		for (SkyTaskListener lis : taskListeners) {
			lis.onPaused(this);
		}
	}

	/**
	 * 任务完成
	 * 
	 * @param msg
	 */
	protected void notifyFinish(String msg) {
		setStatus(TaskStatus.FINISHED);

		for (SkyTaskListener lis : taskListeners) {
			lis.onFinish(this, msg);
		}
	}

	/**
	 * 任务失败
	 * 
	 * @param msg
	 */
	protected void notifyFailed(String msg) {
		// msg must be non-null. A message containing the cancel error text records CANCELED; any
		// other message records FAILED, and listeners get onFailed in both cases.
		if (msg.contains(SkyDownloadErrorMessage.CancelError))
			setStatus(TaskStatus.CANCELED);
		else
			setStatus(TaskStatus.FAILED);

		for (SkyTaskListener lis : taskListeners) {
			lis.onFailed(this, msg);
		}
	}

	/**
	 * The status is set before runTask, so a listener or another thread that checks it during the
	 * run already sees RUNNING.
	 */
	public void run() {
		setStatus(TaskStatus.RUNNING);
		runTask();
	}

	public void pause() {
		setStatus(TaskStatus.PAUSED);
		pauseTask();
	}

	public void resume() {
		setStatus(TaskStatus.RUNNING);
		resumeTask();
	}

	public void cancel() {
		setStatus(TaskStatus.CANCELED);
		cancelTask();
	}

	public String serialize() {
		return taskInfo.serialize();
	}

	/**
	 * Only the info record is restored; taskID keeps the value generated in the constructor.
	 */
	public void deserialize(String data) {
		taskInfo = new SkyTaskInfo(data);
	}

	public void deserialize(SkyTaskInfo taskInfo) {
		this.taskInfo = taskInfo;
	}

	@Override
	public String toString() {
		return "SkyTask [curStatus=" + curStatus + ", taskType=" + taskType
				+ ", taskID=" + taskID + ", taskInfo=" + taskInfo.serialize() + ']';
	}

	private void initTaskId() {
		taskID = UUID.randomUUID().toString();
	}

	protected abstract void runTask();

	protected abstract void pauseTask();

	protected abstract void resumeTask();

	protected abstract void cancelTask();
}
