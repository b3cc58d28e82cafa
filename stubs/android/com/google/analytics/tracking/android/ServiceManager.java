// Stand-in for the Google Analytics v2 ServiceManager interface (only a type here).
package com.google.analytics.tracking.android;

public interface ServiceManager {
}
