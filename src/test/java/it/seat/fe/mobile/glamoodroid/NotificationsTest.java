/*
 * Checks the notification settings screen, both ways the app posts location notifications, and the
 * error screen. With Play services, GeofenceService registers geofences; geofenceEventAt moves
 * into an area and hands the resulting intent back to the running service. With missingForTests
 * set, NotificationService registers proximity alerts as broadcast PendingIntents, which alert
 * finds and proximityAlert fires. move feeds GPS fixes through the shadow LocationManager, and tap
 * sends a notification's content intent and follows to the screen it opens. State shared across
 * the code includes the UserInfo preferences, the NotificationIdsFile of ids already shown, the
 * static geofence list cleared before each test, and the Play services flag reset after each one.
 */
package it.seat.fe.mobile.glamoodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationServices;

import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.NotificationList;
import it.seat.fe.mobile.glamoodroid.model.RangeSeekbar;
import it.seat.fe.mobile.glamoodroid.service.GeofenceService;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.NotificationService;
import it.seat.fe.mobile.glamoodroid.stub.Host;

import java.io.OutputStreamWriter;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Notification settings, location notifications (both branches), error screen. */
public class NotificationsTest extends AppTestBase {

	private static final double[] OUTSIDE = { 41.80, 12.60 }; // 14 km from every area of Rome
	private static final double[] AREA_4 = { 41.94, 12.45 }; // only notification 4 (deal 1005)
	private static final double[] AREA_2 = { 41.9010, 12.4920 }; // notification 2 (health), inside 4 too

	/**
	 * Elapsed-realtime nanoseconds of the last simulated fix. It is kept across moves, so each fix
	 * is later than the one before.
	 */
	private long fixTime;

	@Before
	public void forgetGeofences() {
		// the stand-in's geofences are static; those of an earlier test belong to its application
		ReflectionHelpers.setField(LocationServices.GeofencingApi, "entries", new ArrayList<Object>());
		// With the entries, the watching flag is reset as well, so this test's service starts from
		// an unregistered state.
		ReflectionHelpers.setField(LocationServices.GeofencingApi, "watching", false);
		// the daily windows of the seed end at 23:59:00
		Host.settle(() -> Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE) != 23 * 60 + 59, 61000);
	}

	@After
	public void playServicesBack() {
		// The flag is static; left set, it would send later tests down the path without Play
		// services.
		GooglePlayServicesUtil.missingForTests = false;
	}

	// ---- notification settings ----

	@Test
	public void settingsShowStoredValuesDragHoursSaveAndSwitch() {
		// Seeded before the screen opens, so the screen has to read these values back. The hours
		// are stored as the milliseconds that Time.valueOf gives.
		prefs().edit().putFloat("notificationRange", 1500f).putInt("notificationNumber", 5).putBoolean("healthCategory", false)
				.putLong("startHour", Time.valueOf("08:00:00").getTime()).putLong("endHour", Time.valueOf("22:00:00").getTime()).commit();
		Activity a = openSettings();
		// The four fields are joined into one string, so a single assertion shows every wrong
		// value at once.
		assertEquals("1500 5 08:00 22:00", text(a, R.id.meters_value) + " " + text(a, R.id.quantity_value) + " " + text(a, R.id.start_hour) + " " + text(a, R.id.end_hour));
		assertFalse(toggle(a, R.id.health).isChecked());
		// the thumbs to a quarter and three quarters of the day
		RangeSeekbar<?> hours = Host.find(a.findViewById(R.id.seccalo), RangeSeekbar.class).get(0);
		drag(hours, 0.3336f, 0.25f);
		drag(hours, 0.917f, 0.75f);
		assertEquals("05:59 17:59", text(a, R.id.start_hour) + " " + text(a, R.id.end_hour));
		click(a.findViewById(R.id.submitSettings));
		assertEquals("Impostazioni modificate correttamente", ShadowToast.getTextOfLatestToast());
		// The stored start hour is the seek bar's raw selected value, with no conversion.
		assertEquals(hours.getSelectedMinValue(), prefs().getLong("startHour", 0));
		// Saving broadcasts a refresh. Only the last broadcast is checked, because earlier ones
		// may already be in the list.
		assertEquals("GLAMOO_REFRESH_INTENT", last(shadowOf(app).getBroadcastIntents()).getAction());
		// none chosen: nothing stored
		for (int id : new int[] { R.id.eat, R.id.shopping, R.id.travel, R.id.leisure })
			click(a.findViewById(id));
		// All four remaining categories are now off and health was already off, so the save is
		// refused.
		click(a.findViewById(R.id.submitSettings));
		assertEquals("Selezionare almeno una categoria", ShadowToast.getTextOfLatestToast());
		// The stored list is still the one the first save wrote, without health because health was
		// unchecked.
		assertEquals("mangiare_bene:shopping:viaggi_weekend:tempo_libero", prefs().getString("notificationCategories", ""));
		// the switch stops the service at once, and starts it again
		click(a.findViewById(R.id.notifications));
		// Switching off stops GeofenceService immediately and hides the rest of the settings.
		assertEquals(GeofenceService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(View.GONE, a.findViewById(R.id.settings_layout).getVisibility());
		click(a.findViewById(R.id.notifications));
		// Switching on stores notify as true again.
		assertTrue(prefs().getBoolean("notify", false));
		// the "Attivazione in corso" wait ends once the service is active
		startService(GeofenceService.class);
		// startService runs the service that the switch asked for; the activation dialog must
		// close once that service is running.
		assertTrue(Host.settle(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));
	}

	// ---- location notifications, Play services ----

	@Test
	public void geofenceNotificationOpensItsDeal() {
		Notification posted = geofenceEventAt(AREA_4);
		// At AREA_4 only notification 4 matches, so the posted text is the one for deal 1005.
		assertEquals("Weekend a Firenze in offerta", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Activity detail = tap(posted);
		assertEquals("1005", ((DealDetail) detail.getIntent().getSerializableExtra("dealDetail")).getId());
		// Once shown, the notification's id is appended to NotificationIdsFile, which is what
		// stops it from being posted again.
		assertTrue(GlamooFunctions.readDealIdsFile("NotificationIdsFile").contains("4"));
		// Opening the deal from the notification leaves none posted.
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void aNotificationAlreadyShownIsNotNotifiedAgain() throws Exception {
		// MODE_APPEND keeps ids written earlier. "4 " marks notification 4 as already shown, so at
		// AREA_2, which lies in both areas, the post must be notification 2's.
		try (OutputStreamWriter out = new OutputStreamWriter(app.openFileOutput("NotificationIdsFile", Context.MODE_APPEND))) {
			out.write("4 ");
		}
		Notification posted = geofenceEventAt(AREA_2);
		assertEquals("Offerte di benessere vicino a te", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	// ---- location notifications, without Play services ----

	@Test
	public void proximityAlertNotificationOpensTheNearList() {
		GooglePlayServicesUtil.missingForTests = true;
		// Only the health category is chosen, so only notification 2 can be posted.
		prefs().edit().putString("notificationCategories", "salute_bellezza").commit();
		// The position is set before launch, so the first search runs from outside every area and
		// registers the alerts without firing any.
		position(OUTSIDE[0], OUTSIDE[1]);
		launch();
		startService(NotificationService.class);
		move(AREA_2);
		Notification posted = proximityAlert("2");
		assertEquals("Offerte di benessere vicino a te", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		tap(posted);
		// the open home is handed the near list: it shows it on the near page
		Intent handed = Host.nextStarted();
		// The first deal of the list handed to the home screen is the nearest one; the checks
		// below look for it in the first shown row.
		Deal nearest = ((List<Deal>) handed.getSerializableExtra("deals")).get(0);
		MainActivity home = (MainActivity) Host.start(handed);
		// The description is read only once a row is shown. It must show the near tab selected and
		// the distance with one decimal, for example 0.43 shown as "0.4 km", followed by the
		// merchant's name.
		assertTrue(Host.settle(() -> Host.describe(home).contains("row: "), 5000));
		String shown = Host.describe(home);
		assertTrue(shown, shown.contains("[" + app.getString(R.string.tabMainActivityNear).toUpperCase() + "]"));
		assertTrue(shown, shown.contains("row: " + String.format("%.1f", nearest.getDistance()) + " km | " + nearest.getMerchantName()));
		assertTrue(GlamooFunctions.readDealIdsFile("NotificationIdsFile").contains("2"));
	}

	@Test
	public void alertOutsideItsDailyHoursIsNotNotified() {
		GooglePlayServicesUtil.missingForTests = true;
		launch();
		startService(NotificationService.class);
		alert("2");
		// The round trip through Time's string drops the date and the milliseconds. now is then
		// today's time of day on the same base as the hours in the alert. The window from one hour
		// later to two hours later does not contain now.
		long hour = 3600000L, now = Time.valueOf(new Time(System.currentTimeMillis()).toString()).getTime();
		app.sendBroadcast(alertIntent("2", new Time(now + hour) + "", new Time(now + 2 * hour) + ""));
		Host.settle(500);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		// A window covering the whole day lets the same alert post a notification.
		app.sendBroadcast(alertIntent("2", "00:00:00", "23:59:59"));
		assertTrue(Host.settle(() -> !shadowOf(notifications()).getAllNotifications().isEmpty(), 5000));
	}

	@Test
	public void searchIsRefreshedAfterALongMoveOrEightHours() {
		GooglePlayServicesUtil.missingForTests = true;
		position(OUTSIDE[0], OUTSIDE[1]);
		launch();
		NotificationService service = startService(NotificationService.class);
		// Waits until the first search has registered notification 1's alert.
		PendingIntent first = alert("1");
		// A move of 0.01 degrees of latitude, about 1.1 km, is too short to search again, so the
		// alert stays registered.
		move(new double[] { OUTSIDE[0] + 0.01, OUTSIDE[1] });
		Host.settle(1000);
		assertFalse(shadowOf(first).isCanceled());
		// eight hours later a short move searches again, and the alerts are made anew
		ReflectionHelpers.setField(service, "lastUpdateInMs", System.currentTimeMillis() - GlamooFunctions.EIGHT_HOURS_IN_MS);
		move(OUTSIDE);
		assertTrue(Host.settle(() -> shadowOf(first).isCanceled(), 20000));
		// a move to Milan searches there
		move(new double[] { 45.4642, 9.1900 });
		// After the search at the new position, the alert for notification 6 must be registered.
		alert("6");
	}

	@Test
	public void aSearchThatGetsNoReplyChangesNothing() {
		GooglePlayServicesUtil.missingForTests = true;
		launch();
		// With the server closed before the service starts, its search cannot get a reply.
		server.close();
		startService(NotificationService.class);
		assertTrue(Host.settle(AppTestBase::requestsEnded, 20000));
		// runs the search's result, posted before its task ended
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	// ---- error screen ----

	@Test
	public void errorScreenShowsTheMessageOfTheError() {
		// Each row holds the errorId, the message and the expected text. Known ids show their own
		// string even when a message is given. Without an id the message is shown. Id 103, or
		// neither value, falls back to serviceError.
		String[][] cases = { { "102", null, app.getString(R.string.errorEmailAlreadyUsed) }, { "105", null, app.getString(R.string.errorCityNotFound) },
				{ "111", null, app.getString(R.string.errorUserNotFound) }, { "120", "x", app.getString(R.string.errorFacebookConnection) },
				{ null, "Errore nel servizio", "Errore nel servizio" }, { "103", null, app.getString(R.string.serviceError) },
				{ null, null, app.getString(R.string.serviceError) } };
		for (String[] c : cases) {
			Intent intent = new Intent(app, ErrorActivity.class).putExtra("errorId", c[0]).putExtra("message", c[1]);
			// A new ErrorActivity is started for each case, so no case reads text left by another.
			assertEquals(c[2], text(Host.start(intent), R.id.errorMessage));
		}
	}

	// ---- helpers ----

	private SharedPreferences prefs() {
		// The same preferences file the app reads and writes its settings in.
		return app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	private Activity openSettings() {
		Activity user = Host.start(new Intent(app, UserSettingsActivity.class));
		click(user.findViewById(R.id.notifications_label));
		// The settings screen is reached through the user settings label, as a user would reach
		// it, rather than started directly.
		return Host.follow(5000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static android.widget.ToggleButton toggle(Activity a, int id) {
		return (android.widget.ToggleButton) a.findViewById(id);
	}

	private static <T> T last(List<T> list) {
		// Fails with an exception on an empty list.
		return list.get(list.size() - 1);
	}

	/** Drags a thumb from one fraction of the bar to another, as a finger does. */
	private static void drag(View bar, float from, float to) {
		// The 12 dp inset at each end is assumed to be the thumb's half-width. A fraction f of the
		// usable width w lands at x = r + f·w: at density 1 with a 300 px bar, r is 12, w is 276,
		// and f = 0.25 gives x = 81.
		float r = 12 * bar.getResources().getDisplayMetrics().density;
		float w = bar.getWidth() - 2 * r;
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r + from * w, y, 0));
		// Events share one down time and are 50 ms apart, so the bar sees one continuous gesture.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, r + to * w, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, r + to * w, y, 0));
	}

	private List<Intent> started() {
		List<Intent> all = new ArrayList<Intent>();
		// Each call removes one intent from the queue, so after this loop no started service is
		// left to read.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			all.add(i);
		return all;
	}

	/** Runs the service the splash started, as Android would. */
	private <T extends android.app.Service> T startService(Class<T> type) {
		Intent intent = null;
		// The last matching intent wins. Services of other types are drained and dropped by
		// started.
		for (Intent i : started())
			if (i.getComponent().getClassName().equals(type.getName()))
				intent = i;
		assertNotNull(type.getSimpleName() + " not started", intent);
		// Flags 0 and startId 1, so a later onStartCommand in the same test uses startId 2.
		ServiceController<T> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
		return controller.get();
	}

	/** A new GPS fix, five minutes after the last one. */
	private void move(double[] where) {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(where[0]);
		fix.setLongitude(where[1]);
		fix.setTime(System.currentTimeMillis());
		// Taking the larger value keeps the fix ahead of the clock. Each fix is then 301000 ms ×
		// 10^6, which is 301 s, after the previous one, just over five minutes.
		fixTime = Math.max(fixTime, SystemClock.elapsedRealtimeNanos()) + 301000L * 1000000L;
		fix.setElapsedRealtimeNanos(fixTime);
		shadowOf(manager).simulateLocation(fix);
	}

	/**
	 * Launches outside every area, starts the service and moves into the given one; the geofence's
	 * intent is delivered to the running service as Android does. Returns what it posted.
	 */
	private Notification geofenceEventAt(double[] area) {
		position(OUTSIDE[0], OUTSIDE[1]);
		launch();
		GeofenceService service = startService(GeofenceService.class);
		move(area);
		Intent[] event = new Intent[1];
		// A one-element array holds the intent because the lambda cannot assign a local. The
		// geofence event arrives as a started service intent.
		assertTrue(Host.settle(() -> (event[0] = shadowOf(app).getNextStartedService()) != null, 20000));
		// The event goes to the same service instance that registered the geofences. startId 2
		// follows the 1 used when the service was started.
		service.onStartCommand(event[0], 0, 2);
		// get(0) fails when the event posted nothing.
		return shadowOf(notifications()).getAllNotifications().get(0);
	}

	/** What Android does when the device is inside a proximity alert's area: sends its broadcast. */
	private Notification proximityAlert(String id) {
		try {
			// The fill-in intent adds KEY_PROXIMITY_ENTERING to the alert's broadcast, as an entry
			// into the area does.
			alert(id).send(app, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true));
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		// The wait's result is not checked; get(0) below fails if nothing was posted.
		Host.settle(() -> !shadowOf(notifications()).getAllNotifications().isEmpty(), 5000);
		return shadowOf(notifications()).getAllNotifications().get(0);
	}

	/** The proximity alert of a notification, once the service has registered it. */
	private PendingIntent alert(String id) {
		PendingIntent[] alert = new PendingIntent[1];
		Intent registered = new Intent("GLAMOO_ALERT_INTENT");
		// FLAG_NO_CREATE gives null until the service has registered a broadcast with action
		// GLAMOO_ALERT_INTENT and a request code equal to the notification id. An id that is not
		// numeric throws here.
		assertTrue(Host.settle(() -> (alert[0] = PendingIntent.getBroadcast(app, Integer.valueOf(id), registered, PendingIntent.FLAG_NO_CREATE)) != null, 20000));
		return alert[0];
	}

	/** The broadcast of an alert for a notification with these daily hours. */
	private static Intent alertIntent(String id, String start, String end) {
		// A list with a single health notification whose daily window is start to end; the other
		// fields only need to be present.
		NotificationList list = NotificationList.fromXml("<notification-list><id>1</id><notification><id>" + id + "</id><category>salute_bellezza</category>"
				+ "<text>t</text><start-time>" + start + "</start-time><end-time>" + end + "</end-time></notification></notification-list>");
		return new Intent("GLAMOO_ALERT_INTENT").putExtra("notification", list.getNotification().get(0))
				.putExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Taps the notification and follows the splash to the screen it opens. */
	private Activity tap(Notification posted) {
		try {
			posted.contentIntent.send();
		} catch (PendingIntent.CanceledException e) {
			throw new AssertionError(e);
		}
		// The first follow lands on the splash, the second on the screen the splash opens, which
		// may need a slower load.
		Host.follow(5000);
		return Host.follow(20000);
	}
}
