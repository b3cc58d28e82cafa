/*
 * Base fragment that holds one asynchronous task, so that subclasses and their hosts can cancel
 * it, interrupting it if it is running, through cancelTask.
 */
package it.seat.fe.mobile.glamoodroid.presentation.tab;

import android.support.v4.app.Fragment;

import it.seat.fe.mobile.glamoodroid.task.AbstractGlamooTask;

/**
 * Base implementation of {@link Fragment}
 */
public class FragmentWithTasks extends Fragment{
	
	protected AbstractGlamooTask task;
	
	/**
	 * Cancel the asynchronous work
	 */
	public void cancelTask(){
		if(task != null){
			task.cancel(true);
		}
	}

}
