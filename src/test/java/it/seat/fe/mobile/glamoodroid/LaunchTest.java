/*
 * Starts the app from the launcher intent. With a position and a network, the splash must open the
 * home on the highlights page carrying deals measured from the default position. Without a
 * network, the splash only shows a toast and finishes. Started intents are read back from Host, so
 * each test checks where the app goes without running the whole chain.
 */
package it.seat.fe.mobile.glamoodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.stub.Host;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The launcher start. */
public class LaunchTest extends AppTestBase {

	@Test
	public void launcherOpensHomeOnHighlightsOfThePosition() {
		position(45.4642, 9.1900);
		Host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class));
		Intent home = null;
		// The splash loads its deals asynchronously, so started intents are polled every 50 ms for
		// up to 20 s.
		for (long end = System.currentTimeMillis() + 20000; home == null && System.currentTimeMillis() < end; ) {
			Host.settle(50);
			home = Host.nextStarted();
		}
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Page 1 is highlights. The 0 default would fail the test if the extra were missing.
		assertEquals(1, home.getIntExtra("page", 0));
		@SuppressWarnings("unchecked")
		ArrayList<Deal> deals = (ArrayList<Deal>) home.getSerializableExtra("deals");
		assertFalse(deals.isEmpty());
		// the first start asks before the fix arrives, from the default position in Rome: Rome's
		// nearest highlight comes first, not Milan's
		assertEquals("1001", deals.get(0).getId());
		MainActivity main = (MainActivity) Host.start(home);
		// Starting that intent must open the pager on the page it carries.
		assertEquals(1, ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void withoutNetworkTheSplashToastsAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the splash shows the connection error, finishes and starts
		// nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = Host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class));
		assertEquals(app.getString(R.string.connectionError), ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
		assertNull(Host.nextStarted());
	}
}
