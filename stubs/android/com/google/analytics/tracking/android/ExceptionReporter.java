// Stand-in for the Google Analytics v2 ExceptionReporter: records an uncaught exception as a hit,
// then passes it on to the handler it wraps.
package com.google.analytics.tracking.android;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Tracker tracker;
	private final Thread.UncaughtExceptionHandler original;

	/**
	 * serviceManager is ignored; the library dispatches queued hits through it before passing the
	 * exception on.
	 */
	public ExceptionReporter(Tracker tracker, ServiceManager serviceManager, Thread.UncaughtExceptionHandler original) {
		this.tracker = tracker;
		this.original = original;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		tracker.hit("exception " + (thread == null ? null : thread.getName()) + ": " + throwable);
		if (original != null)
			original.uncaughtException(thread, throwable);
	}
}
