// Stand-in for the Google Analytics v2 GAServiceManager: nothing is dispatched, so it only
// exists to be handed to ExceptionReporter.
package com.google.analytics.tracking.android;

public class GAServiceManager implements ServiceManager {

	private static final GAServiceManager instance = new GAServiceManager();

	private GAServiceManager() {
	}

	public static GAServiceManager getInstance() {
		return instance;
	}
}
