/*
 * Callback contract for a task's start, finish (with its result and a cache flag) and cancel.
 */
package com.model;

public interface TaskListener {
	void taskStarted(TaskType type);

	void taskFinished(TaskType type, Object result, boolean onCache);

	void taskIsCanceled(TaskType type);
}
