/*
 * Callback for a task to report a result or a failure, tagged with a string.
 */
package it.seat.fe.mobile.glamoodroid.listener;

public interface TaskListener {
	
	public abstract void onTaskCompleted(String fromTask, Object result);

	public abstract void onTaskFailed(String fromTask);
	
}
