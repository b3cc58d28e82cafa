/*
 * Base for the app's Robolectric tests. Before each test it resets static state (the connector's
 * context, the Facebook session, Host), starts DealsServer and gives the device a GPS fix. After
 * each test it waits for running AsyncTasks, then closes the server. The helpers drive screens
 * through Host: launch follows the launcher to MainActivity, login fills and submits the login
 * form, click lets what a tap started settle.
 */
package it.seat.fe.mobile.glamoodroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.facebook.Session;

import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.stub.DealsServer;
import it.seat.fe.mobile.glamoodroid.stub.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test runs the app as its users do: against the stand-in deals server, with the device in
 * Rome, screens started by Host with the intents the app builds.
 */
@RunWith(GlamooTestRunner.class)
public abstract class AppTestBase {

	protected Application app;
	protected DealsServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The connector keeps the application of the first test in a static field; on a phone
		// there is only one.
		ReflectionHelpers.setStaticField(GlamooConnector.class, "context", app);
		// Drops any Facebook session left by an earlier test, so each test starts logged out of
		// Facebook.
		Session.setActiveSession(null);
		Host.reset();
		server = DealsServer.start(app);
		// The payment URL tests expect exactly this fix as "location=41.8933,12.4829".
		position(41.8933, 12.4829);
	}

	@After
	public void stopServer() {
		// the app's requests end while the server answers, so none fails into the next test
		Host.settle(AppTestBase::requestsEnded, 20000);
		// Closed only after the wait, so no request is cut off mid-answer.
		server.close();
	}

	/** True when the app has no request running (its tasks run one at a time). */
	protected static boolean requestsEnded() {
		// AsyncTask.SERIAL_EXECUTOR keeps its running task in mActive, so null means no serial
		// task runs; tasks on other executors are not seen.
		return ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") == null;
	}

	/** Gives the device a GPS fix, as its receiver would. */
	protected void position(double lat, double lon) {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
	}

	/** Starts the app from its launcher and follows it to the home screen. */
	protected MainActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
		Host.launch(launcher);
		// Waits up to 20 s for the splash screen to hand over.
		return (MainActivity) Host.follow(20000);
	}

	/** Logs in through the login form against the stand-in, as a user does. */
	protected void login(String email, String password) {
		Activity login = Host.start(new Intent(app, LoginActivity.class).putExtra("origin", "DetailActivity"));
		// Waits for the form to be inflated before filling it.
		Host.settle(() -> login.findViewById(R.id.submit) != null, 5000);
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.submit).performClick();
		// The login screen finishes once the login has gone through; up to 20 s.
		Host.settle(() -> login.isFinishing(), 20000);
		Host.current();
	}

	/** Clicks a view and lets what it started settle. */
	protected static void click(View view) {
		view.performClick();
		// A short 100 ms settle, for work started without a request.
		Host.settle(100);
	}
}
