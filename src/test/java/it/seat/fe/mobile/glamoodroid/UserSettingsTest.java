/*
 * Checks the user settings screen when logged out and when logged in, the info screen, and the
 * friends and news tabs of the home pager. Before each test the static progressDialog is cleared
 * and the login keys are removed from UserInfo, so every test starts logged out. Robolectric does
 * not run started services, so runStartedService takes the next started intent, checks that it is
 * GlamooIntentService and calls onHandleIntent by reflection. The last test holds the server's
 * monitor, so the news request stays pending while the activity is recreated for a new
 * orientation.
 */
package it.seat.fe.mobile.glamoodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.GlamooIntentService;
import it.seat.fe.mobile.glamoodroid.stub.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** User settings, info screen, friends and news tabs. */
public class UserSettingsTest extends AppTestBase {

	private SharedPreferences prefs;

	@Before
	public void clearLogin() {
		// The field is static, so without this it would keep a value from an earlier test.
		ReflectionHelpers.setStaticField(GlamooFunctions.class, "progressDialog", null);
		prefs = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Only the login and city keys go; other stored settings, such as the environment, are
		// kept.
		prefs.edit().remove("session").remove("username").remove("userId").remove("City").remove("CityId").commit();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Where Android would run the started service, runs it. */
	private void runStartedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(GlamooIntentService.class.getName(), intent.getComponent().getClassName());
		GlamooIntentService service = Robolectric.buildService(GlamooIntentService.class, intent).create().get();
		ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
	}

	/** Logged out: the screen asks to log in; the city pick stores the city and home reloads for it. */
	@Test
	public void loggedOutSettingsOfferLoginAndCityReloadsHome() {
		MainActivity main = launch();
		shadowOf(main).clickMenuItem(R.id.options);
		Activity settings = Host.follow(5000);
		assertEquals("Effettua il login", text(settings, R.id.selection_user_name));
		for (int frame : new int[] { R.id.creditCardFrame, R.id.couponFrame, R.id.wishFrame, R.id.logoutFrame })
			assertEquals(View.GONE, settings.findViewById(frame).getVisibility());

		click(settings.findViewById(R.id.cityFrameLayout));
		Activity cities = Host.follow(10000);
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		assertEquals("Milano", Host.texts(list.getChildAt(2)));
		shadowOf(list).performItemClick(2);
		assertEquals("Milano", prefs.getString("City", null));
		assertEquals("2", prefs.getString("CityId", null));
		// Picking a city also stores its latitude, checked here only to within 0.1.
		assertEquals(45.46, prefs.getFloat("Latitude", 0), 0.1);
		assertTrue(Host.follow(5000) instanceof MainActivity);
		Intent home = null;
		// Polls for up to ten seconds, 50 ms at a time, until the reloaded home screen starts its
		// next intent.
		for (long end = System.currentTimeMillis() + 10000; home == null && System.currentTimeMillis() < end; Host.settle(50))
			home = Host.nextStarted();
		@SuppressWarnings("unchecked")
		ArrayList<Deal> deals = (ArrayList<Deal>) home.getSerializableExtra("deals");
		// Deal ids starting with 11 show that the list was fetched for the newly picked city.
		assertTrue(deals.get(0).getId().startsWith("11"));
	}

	/** Logged in: the service's details fill the screen; the frames open their targets; sharing and logout. */
	@Test
	public void loggedInSettingsShowDetailsAndOpenTargets() {
		login("mario.rossi@example.com", "password1");
		Activity settings = Host.start(new Intent(app, UserSettingsActivity.class));
		// The screen asks GlamooIntentService for the user's details; running it is what fills in
		// the name and counts.
		runStartedService();
		assertTrue(Host.settle(() -> text(settings, R.id.selection_user_name).equals("Mario Rossi"), 5000));
		assertEquals("2 memorizzate", text(settings, R.id.creditCardNumber));
		ToggleButton share = (ToggleButton) settings.findViewById(R.id.friends_notifications);
		assertTrue(share.isChecked());
		// The coupon count comes from a later load, so it needs its own wait.
		assertTrue(Host.settle(() -> text(settings, R.id.couponsNumber).equals("3 memorizzati"), 10000));

		click(settings.findViewById(R.id.creditCardFrame));
		// The credit card frame opens a web page under the server's /index.php/carte path.
		assertTrue(Host.nextStarted().getStringExtra("url").startsWith(server.url() + "/index.php/carte?"));
		click(settings.findViewById(R.id.couponFrame));
		assertEquals(UserDealsActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		click(settings.findViewById(R.id.wishFrame));
		// The wish frame loads its deals first and starts the list only when they arrive, hence
		// the wait.
		assertTrue(Host.settle(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		assertEquals(2, ((ArrayList<?>) Host.nextStarted().getSerializableExtra("deals")).size());
		click(settings.findViewById(R.id.notifications_label));
		assertEquals(NotificationSettingsActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		click(settings.findViewById(R.id.emailFrame));
		// The email frame starts a chooser wrapping a send intent in EXTRA_INTENT.
		assertEquals(Intent.ACTION_SEND, ((Intent) Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		click(settings.findViewById(R.id.privacyFrame));
		assertEquals(GlamooInfo.class.getName(), Host.nextStarted().getComponent().getClassName());
		click(settings.findViewById(R.id.telNumberFrame));
		assertEquals("clienti@dealsapp.example", ((Intent) Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		click(settings.findViewById(R.id.glamooFanPageFrame));
		assertEquals(Intent.ACTION_VIEW, Host.nextStarted().getAction());

		click(share);
		Parameters params = new Parameters();
		params.set("session", prefs.getString("session", null));
		params.set("username", "mario.rossi@example.com");
		// The toggle changes the setting on the server. The server's details are polled until
		// sharing reads false, and the preference must follow.
		assertTrue(Host.settle(() -> !new GlamooConnector().getUserDetails(params).getSharingObj(), 10000));
		assertFalse(prefs.getBoolean("sharingObj", true));

		click(settings.findViewById(R.id.logoutFrame));
		// Logging out removes all three login keys and returns to the home screen.
		assertFalse(prefs.contains("session") || prefs.contains("username") || prefs.contains("userId"));
		assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/** Info screen: version, legal link in the web view, six taps open the environment picker. */
	@Test
	public void infoScreenShowsVersionLinksAndEnvironmentPicker() {
		// A fake session lets the test check that picking an environment logs the user out.
		prefs.edit().putString("session", "abc").putString("username", "mario.rossi@example.com").commit();
		// Sets the device id that the hidden panel must show.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		Activity info = Host.start(new Intent(app, GlamooInfo.class));
		assertEquals("1.0", text(info, R.id.app_version));
		click(info.findViewById(R.id.legal_notes));
		Intent web = Host.nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.deals.example/it/mobile/cond", web.getStringExtra("url"));

		for (int i = 0; i < 5; i++)
			click(info.findViewById(R.id.env_switcher));
		// Five taps are not enough: no dialog may be showing yet.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		click(info.findViewById(R.id.env_switcher));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The sixth tap opens the environment picker.
		assertTrue(picker.isShowing());
		shadowOf(picker).clickOnItem(1);
		// the picked host is only stored here: the app is not let talk to it
		assertEquals("test-m.deals.example", prefs.getString("environment", null));
		assertFalse(prefs.contains("session") || prefs.contains("username"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.hidden_setting).getVisibility());
		assertEquals("test-m.deals.example", text(info, R.id.env));
		assertEquals("a1b2c3d4", text(info, R.id.android_id));
		// Points the environment back at the test server, so that tests run later still reach it.
		prefs.edit().putString("environment", server.host()).commit();
	}

	/** Friends and news tabs from the stand-in; a news tap opens its deal; without any, the message. */
	@Test
	public void friendsAndNewsTabsListAndOpenTheDeal() {
		login("mario.rossi@example.com", "password1");
		MainActivity main = launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		pager.setCurrentItem(3);
		ListView friends = (ListView) main.findViewById(R.id.friendsList);
		// Page 3 of the pager holds the friends list, page 4 the news list.
		assertTrue(Host.settle(() -> friends.getChildCount() == 3, 10000));
		assertTrue(Host.texts(friends), Host.texts(friends).contains("Luigi"));
		pager.setCurrentItem(4);
		ListView news = (ListView) main.findViewById(R.id.updatesList);
		assertTrue(Host.settle(() -> news.getChildCount() == 2, 10000));
		assertTrue(Host.texts(news.getChildAt(0)).contains("Cena romana"));
		shadowOf(news).performItemClick(0);
		assertTrue(Host.settle(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		// Tapping the first news item opens the detail of its deal.
		assertEquals("1001", ((DealDetail) Host.nextStarted().getSerializableExtra("dealDetail")).getId());

		// Without this removal, login would keep the first user's session.
		prefs.edit().remove("session").commit();
		login("giulia.bianchi@example.com", "password2");
		main = launch();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
		View root = main.findViewById(R.id.pager);
		// The second user has no friends and no news, so both empty-state messages appear.
		assertTrue(Host.settle(() -> Host.texts(root).contains("Non sono presenti aggiornamenti")
				&& Host.texts(root).contains("Non sono presenti amici"), 10000));
	}

	/** A device turned while friends and news load shows each of them once. */
	@Test
	public void friendsAndNewsLoadingOverATurnShowEachOnce() {
		login("mario.rossi@example.com", "password1");
		MainActivity main = launch();
		// Reads Host's private stack to get the controller of the top activity, which
		// configurationChange needs to recreate it.
		List<ActivityController<?>> stack = ReflectionHelpers.getStaticField(Host.class, "stack");
		ActivityController<?> home = stack.get(stack.size() - 1);
		Configuration landscape = new Configuration(main.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// the stand-in answers one request at a time: held, the news load runs over the turn
		synchronized (server) {
			((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
			// Runs while the server's monitor is held, so the news load that has just started is
			// still pending during the turn.
			home.configurationChange(landscape);
		}
		// The controller now holds the recreated activity; the old one is no longer shown.
		MainActivity turned = (MainActivity) home.get();
		((ViewPager) turned.findViewById(R.id.pager)).setCurrentItem(4);
		ListView friends = (ListView) turned.findViewById(R.id.friendsList);
		ListView news = (ListView) turned.findViewById(R.id.updatesList);
		assertTrue(Host.settle(() -> news.getAdapter() != null && requestsEnded(), 20000));
		Host.settle(() -> true, 0);
		// The same counts as on an unturned screen: three friends and two news items, with no rows
		// doubled by the load started before the turn.
		assertEquals(3, friends.getAdapter().getCount());
		assertEquals(2, news.getAdapter().getCount());
	}
}
