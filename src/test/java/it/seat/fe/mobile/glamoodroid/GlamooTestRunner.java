/*
 * Gives each test's Robolectric sandbox the inherited class-loader configuration plus one package
 * exclusion, so the runner otherwise behaves like the stock one.
 */
package it.seat.fe.mobile.glamoodroid;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all carries legacy copies of a few org.apache.http classes, and Robolectric's sandbox
 * class loader prefers them. Not acquiring org.apache.http makes GlamooConnector's HttpClient come
 * whole from httpclient/httpcore on the class path. Every Robolectric test of the app uses it.
 */
public class GlamooTestRunner extends RobolectricTestRunner {
    public GlamooTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Wrapping the superclass's configuration keeps Robolectric's own instrumentation rules.
        // Only the exclusion is added, and it is rebuilt for every test method.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .build();
    }
}
