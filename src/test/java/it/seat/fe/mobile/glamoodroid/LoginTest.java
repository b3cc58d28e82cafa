/*
 * Exercises login, logout, registration and social login against the test's server through the
 * UserInfo preferences. Each test clears every stored login key and the static progress dialog
 * first. It then fills forms with setText, submits, and follows the activity the app opens next
 * through Host. The origin extra passed to each form decides where it returns, so most tests read
 * the resulting intent's class, flags and page extra. Social-login tests drive the Facebook
 * Session directly, including its stored token's age and its status callback.
 */
package it.seat.fe.mobile.glamoodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;

import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.stub.Host;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Login, registration and social login, with the rules they rest on. */
public class LoginTest extends AppTestBase {

	private SharedPreferences prefs;

	@Before
	public void clearLogin() {
		// progressDialog is a static field of GlamooFunctions, so a dialog left by an earlier test
		// would outlive its activity. It is reset before each test.
		ReflectionHelpers.setStaticField(GlamooFunctions.class, "progressDialog", null);
		prefs = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Removes every key the login flows write, so no test starts with a session, a stored
		// token or a registration city.
		prefs.edit().remove("session").remove("username").remove("password").remove("userId").remove("sharingObj")
				.remove("facebookToken").remove("facebookTimestamp").remove("registrationCity").remove("registrationCityId").commit();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The home menu's coupons open the login form; bad e-mail, wrong password, then a good login back home. */
	@Test
	public void loginFromHomeChecksFieldsAndReturnsHome() {
		MainActivity main = launch();
		shadowOf(main).clickMenuItem(R.id.user_coupon);
		Activity login = Host.follow(5000);
		assertEquals("MainActivity", login.getIntent().getStringExtra("origin"));
		// An address with no @ domain leaves an error on the e-mail field and starts nothing.
		type(login, R.id.email, "mario.rossi");
		type(login, R.id.password, "password1");
		click(login.findViewById(R.id.submit));
		assertNotNull(((EditText) login.findViewById(R.id.email)).getError());
		assertNull(Host.nextStarted());

		type(login, R.id.email, "mario.rossi@example.com");
		// A wrong password opens the error screen with the authentication message.
		type(login, R.id.password, "wrong");
		click(login.findViewById(R.id.submit));
		Activity error = Host.follow(10000);
		assertEquals(app.getString(R.string.errorAuthFailed), ((TextView) error.findViewById(R.id.errorMessage)).getText().toString());
		// Back returns to the same form, which keeps the e-mail already typed.
		login = Host.back();

		type(login, R.id.password, "password1");
		((android.widget.CheckBox) login.findViewById(R.id.rememberMe)).setChecked(true);
		click(login.findViewById(R.id.submit));
		assertTrue(Host.settle(() -> prefs.contains("session"), 10000));
		assertEquals("mario.rossi@example.com", prefs.getString("username", null));
		assertEquals("1", prefs.getString("userId", null));
		assertEquals("password1", prefs.getString("password", null));
		assertTrue(Host.follow(5000) instanceof MainActivity);
		// After a good login the form is closed and the home is opened.
		assertTrue(login.isFinishing() || login.isDestroyed());
	}

	/** Rule: a login that gets no reply shows the error screen and stores nothing. */
	@Test
	public void loginWithoutReplyShowsTheErrorScreen() {
		Activity login = Host.start(new Intent(app, LoginActivity.class));
		Host.settle(() -> login.findViewById(R.id.submit) != null, 5000);
		type(login, R.id.email, "mario.rossi@example.com");
		type(login, R.id.password, "password1");
		// Closing the server before submitting means the request gets no reply.
		server.close();
		click(login.findViewById(R.id.submit));
		assertTrue(Host.follow(10000) instanceof ErrorActivity);
		assertFalse(prefs.contains("session"));
	}

	/** Rule: with a session stored the form logs out back to the open home, and then logs in again. */
	@Test
	public void storedSessionTurnsTheFormIntoLogout() {
		// The session is stored before the home opens, so the form below shows as a logout.
		login("mario.rossi@example.com", "password1");
		MainActivity main = launch();
		// the home has loaded its lists, as a user sees them before opening the form
		Host.settle(AppTestBase::requestsEnded, 20000);
		// The origin is DetailActivity, yet logout still returns home.
		Activity login = Host.start(new Intent(app, LoginActivity.class).putExtra("origin", "DetailActivity"));
		Button submit = (Button) login.findViewById(R.id.submit);
		assertEquals(app.getString(R.string.logout), submit.getText().toString());
		click(submit);
		assertFalse(prefs.contains("session") || prefs.contains("username") || prefs.contains("userId"));
		assertTrue(login.isFinishing());
		// back to the open home: a new one would have no deals to show
		Intent home = Host.nextStarted();
		// CLEAR_TOP brings the existing home to the front. assertSame checks that the same
		// instance comes back, not a new one.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertSame(main, Host.start(home));
		Activity again = Host.start(new Intent(app, LoginActivity.class));
		// With the session removed, the form offers login again.
		assertEquals(app.getString(R.string.enter), ((Button) again.findViewById(R.id.submit)).getText().toString());
	}

	/** Rule: the origin decides where a login returns (through LoginActivity_old and GlamooLoginActivity). */
	@Test
	public void originDecidesWhereLoginReturns() {
		Activity old = Host.start(new Intent(app, LoginActivity_old.class).putExtra("origin", "DetailActivity"));
		click(old.findViewById(R.id.glamoo_login));
		Activity tabs = Host.follow(5000);
		// The description must list the login tab in brackets, then registration, both
		// upper-cased.
		assertTrue(Host.describe(tabs), Host.describe(tabs).contains("tabs: [" + app.getString(R.string.tabLoginLogin).toUpperCase() + "] "
				+ app.getString(R.string.tabLoginRegistration).toUpperCase()));
		type(tabs, R.id.email, "mario.rossi@example.com");
		type(tabs, R.id.password, "password1");
		click(tabs.findViewById(R.id.submit));
		// another origin: the form just closes back to its caller
		assertTrue(Host.settle(() -> tabs.isFinishing(), 10000));
		assertNull(Host.nextStarted());

		// Removes the session stored above, so the next form offers login and not logout.
		prefs.edit().remove("session").commit();
		// Origin UserSettingsActivity sends the login to the home with CLEAR_TOP.
		Activity login = Host.start(new Intent(app, LoginActivity.class).putExtra("origin", "UserSettingsActivity"));
		type(login, R.id.email, "mario.rossi@example.com");
		type(login, R.id.password, "password1");
		click(login.findViewById(R.id.submit));
		Intent home = null;
		// The login is asynchronous, so started intents are polled every 50 ms for up to 10 s.
		for (long end = System.currentTimeMillis() + 10000; home == null && System.currentTimeMillis() < end; Host.settle(50))
			home = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	/** Registration: the city from the list, the password twice, then home on page 1; an e-mail already used shows the error. */
	@Test
	public void registrationPicksCityAndOpensHome() {
		Activity reg = Host.start(new Intent(app, RegistrationActivity.class).putExtra("origin", "MainActivity"));
		click(reg.findViewById(R.id.city));
		Activity cities = Host.follow(10000);
		// The city list learns it was opened from registration through its origin extra.
		assertEquals("registration", cities.getIntent().getStringExtra("origin"));
		ListView list = (ListView) cities.findViewById(R.id.city_list);
		type(cities, R.id.search_city_box, "tor");
		// Typing "tor" filters the list down to one city. Tapping that row closes the list and
		// fills the form's city field.
		Host.settle(() -> list.getAdapter().getCount() == 1, 5000);
		shadowOf(list).performItemClick(0);
		assertTrue(cities.isFinishing());
		reg = Host.current();
		assertEquals("Torino", ((TextView) reg.findViewById(R.id.city)).getText().toString());

		type(reg, R.id.email, "nuovo@example.com");
		type(reg, R.id.password, "segreta");
		// A confirmation that differs from the password leaves an error on the confirmation field.
		type(reg, R.id.confermaPassword, "altra");
		click(reg.findViewById(R.id.submit));
		assertNotNull(((EditText) reg.findViewById(R.id.confermaPassword)).getError());
		type(reg, R.id.confermaPassword, "segreta");
		click(reg.findViewById(R.id.submit));
		Intent home = null;
		for (long end = System.currentTimeMillis() + 10000; home == null && System.currentTimeMillis() < end; Host.settle(50))
			home = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// A successful registration opens the home on page 1 and stores the new user's session.
		assertEquals(1, home.getIntExtra("page", 0));
		assertEquals("nuovo@example.com", prefs.getString("username", null));
		assertNotNull(prefs.getString("session", null));

		reg = Host.start(new Intent(app, RegistrationActivity.class).putExtra("origin", "MainActivity"));
		// An address already registered opens the error screen with the e-mail-in-use message.
		type(reg, R.id.email, "mario.rossi@example.com");
		type(reg, R.id.password, "segreta");
		type(reg, R.id.confermaPassword, "segreta");
		click(reg.findViewById(R.id.submit));
		Activity error = Host.follow(10000);
		assertEquals(app.getString(R.string.errorEmailAlreadyUsed), ((TextView) error.findViewById(R.id.errorMessage)).getText().toString());
	}

	/** Social login: the sign-in button opens the session, the app logs in with the token and returns to the origin. */
	@Test
	public void socialLoginStoresSessionAndReturns() {
		Activity fb = Host.start(new Intent(app, FacebookLoginActivity.class).putExtra("origin", "DetailActivity"));
		// the sign-in button (the fragment's own id replaces the button's)
		click(Host.find(fb.findViewById(R.id.login_fragment), Button.class).get(0));
		assertTrue(Host.settle(() -> fb.isFinishing(), 10000));
		// The access token is stored as the session returned it.
		assertEquals("STAND-IN-ACCESS-TOKEN", prefs.getString("facebookToken", null));
		// The stored timestamp must fall within the last minute.
		assertTrue(prefs.getLong("facebookTimestamp", 0) > System.currentTimeMillis() - 60000);
		assertNotNull(prefs.getString("session", null));
		assertNotNull(prefs.getString("username", null));
		assertNotNull(prefs.getString("userId", null));
		// sharingObj is set to true by the social login.
		assertTrue(prefs.getBoolean("sharingObj", false));
		assertTrue(Session.getActiveSession().isOpened());
	}

	/** Rule: a stored token older than 30 days is dropped before the login is offered; a newer one stays. */
	@Test
	public void socialTokenExpiresAfterThirtyDays() {
		// One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
		long day = 86400000L;
		// A token 29 days old is kept when the screen starts.
		prefs.edit().putString("facebookToken", "T").putLong("facebookTimestamp", System.currentTimeMillis() - 29 * day).commit();
		Host.start(new Intent(app, FacebookLoginActivity.class));
		assertEquals("T", prefs.getString("facebookToken", null));

		// 30 days and 1 s old drops the token and its timestamp. It also leaves unopened the
		// active session that was set just before.
		prefs.edit().putLong("facebookTimestamp", System.currentTimeMillis() - 30 * day - 1000).commit();
		Session session = new Session(app);
		Session.setActiveSession(session);
		Host.start(new Intent(app, FacebookLoginActivity.class));
		assertFalse(prefs.contains("facebookToken") || prefs.contains("facebookTimestamp"));
		assertFalse(session.isOpened());
	}

	/** Rule: once the social session is reported closed (the user logged out there), back leaves the screen. */
	@Test
	public void closedSocialSessionLetsBackLeave() {
		Activity fb = Host.start(new Intent(app, FacebookLoginActivity.class));
		// The private status callback is read by reflection and told the session is CLOSED. After
		// that, back finishes the screen.
		Session.StatusCallback callback = ReflectionHelpers.getField(fb, "callback");
		callback.call(Session.getActiveSession(), SessionState.CLOSED, null);
		Host.back();
		assertTrue(fb.isFinishing());
	}
}
