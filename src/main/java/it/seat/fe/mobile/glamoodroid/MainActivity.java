/*
 * Main screen: a five-tab ViewPager whose adapter gets the deals passed in the intent, opening on
 * the "page" extra. Changes to the "UserInfo" preferences for session, City, environment or
 * GPSSetting set justchanged. The next onResume then reloads highlights with a "dealslist" task,
 * and on completion the activity finishes and restarts itself with the new deals. Background task
 * results are routed by task name in onTaskCompleted. showAlertDialog serves the exit, GPS and
 * environment dialogs, the last opened by ten taps on the home button.
 */
package it.seat.fe.mobile.glamoodroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.facebook.Session;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.DealsList;
import it.seat.fe.mobile.glamoodroid.model.PerUserFeed;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.MainPagerAdapter;
import it.seat.fe.mobile.glamoodroid.service.AlertDialogBuilder;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.MyLocation;
import it.seat.fe.mobile.glamoodroid.task.SearchDealsTask;
import it.seat.fe.mobile.glamoodroid.task.SearchUserDealsTask;

import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class MainActivity extends CoreActivity implements TaskListener, SharedPreferences.OnSharedPreferenceChangeListener {
	private ViewPager									pager;
	private ArrayList<Deal>						deals;
	/**
	 * Static and shared across instances; every onCreate overwrites all five titles. toUpperCase
	 * without a locale uses the device default, which is what the class-level lint suppression
	 * covers.
	 */
	public static final String[]			TABTITLES	= new String[5];
	private FragmentManager						fm;
	private PagerTabStrip							indicator;
	private int												page;
	private MainPagerAdapter					adapter;
	private GoogleAnalytics						gaInstance;
	private Tracker										tracker;
	/**
	 * Static count of home taps. It resets on the tenth tap, in onResume and in onStop, so the ten
	 * taps must come within one visible period.
	 */
	private static int								tapCounter	= 0;
	private SharedPreferences					settings;
	/**
	 * Set in each onCreate to the newest instance and returned by getMainActivityReference. It is
	 * null before the first onCreate.
	 */
	private static MainActivity				mainPointer;
	/**
	 * Set by the preference listener or the GPS dialog, then cleared and acted on in the next
	 * onResume.
	 */
	private boolean										justchanged	= false;
	private Menu											customMenu;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.tutte_offerte_bottom_bar_on);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		gaInstance = GoogleAnalytics.getInstance(this);
		tracker = gaInstance.getTracker("UA-XXXXXXXX-X");
		// The analytics exception reporter wraps the current default handler, so uncaught
		// exceptions are reported and then still passed to the previous handler.
		final Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(tracker, GAServiceManager.getInstance(),
				Thread.getDefaultUncaughtExceptionHandler());
		Thread.setDefaultUncaughtExceptionHandler(myHandler);

		// The GPS prompt appears only on a fresh start, not when the activity is recreated from
		// saved state.
		if (savedInstanceState == null) {

			MyLocation.getInstance();
			if (!MyLocation.isEnabled()) {
				showAlertDialog(getString(R.string.warning), getString(R.string.gpsNoActiveError),
						getString(R.string.gpsNoActivePositiveButton), getString(R.string.gpsNoActiveNegativeButton), "GPS");
			}
		}
		TABTITLES[0] = getString(R.string.tabMainActivityTop10).toUpperCase();
		TABTITLES[1] = getString(R.string.tabMainActivityHighlighted).toUpperCase();
		TABTITLES[2] = getString(R.string.tabMainActivityNear).toUpperCase();
		TABTITLES[3] = getString(R.string.tabMainActivityFriends).toUpperCase();
		TABTITLES[4] = getString(R.string.tabMainActivityNews).toUpperCase();

		setContentView(R.layout.title_pager);

		deals = (ArrayList<Deal>) getIntent().getSerializableExtra("deals");
		// Defaults to page 1, the second tab, whose title is TABTITLES[1].
		page = getIntent().getExtras().getInt("page", 1);
		// Forces ViewConfiguration's private sHasPermanentMenuKey flag to false through
		// reflection, so the action bar shows its overflow menu even on devices with a hardware
		// menu key. Any failure is ignored.
		try {
			final ViewConfiguration config = ViewConfiguration.get(this);
			final Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
		}

		pager = (ViewPager) findViewById(R.id.pager);
		fm = getSupportFragmentManager();
		mainPointer = this;
		adapter = new MainPagerAdapter(fm, getApplicationContext());
		adapter.setDeals(deals);
		pager.setAdapter(adapter);
		pager.setCurrentItem(page);
		indicator = (PagerTabStrip) findViewById(R.id.indicator);
		indicator.setDrawFullUnderline(true);
		indicator.setTabIndicatorColor(getResources().getColor(R.color.yellow));

		// Assigned last in onCreate, but every later reader (menu handling, onResume, the
		// environment dialog) runs after onCreate.
		settings = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// An open home handed new deals is replaced by a fresh one that shows them, as in
		// onTaskCompleted.
		if (intent.hasExtra("deals")) {
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		customMenu = menu;

		getMenuInflater().inflate(R.menu.glamoo_main_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean result = true;
		// The stored string "null" is the default meaning "no value". The user_coupon case
		// compares against it ignoring case.
		final String sessionId = settings.getString("session", "null");
		final String username = settings.getString("username", "null");

		switch (item.getItemId()) {

		case R.id.options:
			final Intent intent = new Intent(this, UserSettingsActivity.class);
			startActivity(intent);
			break;
		case android.R.id.home:
			// On the tenth consecutive tap the environment chooser opens. The ENV branch uses only
			// the title from these arguments and shows its own three-item list.
			tapCounter++;
			if (tapCounter == 10) {
				showAlertDialog(getString(R.string.warning), getString(R.string.linkToEnvinronment), "PROD", "TEST", "ENV");
				tapCounter = 0;
			}
			break;
		case R.id.user_coupon:
			if (sessionId.equalsIgnoreCase("null")) {
				showLogin();
				result = true;
			} else {
				searchUserDeals(sessionId, username);
				result = true;
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Coordinates are turned into strings by concatenation, for example 45.07 becomes "45.07". The
	 * "voucher" result is handled in onTaskCompleted, which opens UserDealsActivity.
	 */
	private void searchUserDeals(final String session, final String user) {

		final MyLocation gps = MyLocation.getInstance();
		final float latitude = gps.getLatitude();
		final float longitude = gps.getLongitude();
		final SearchUserDealsTask task = new SearchUserDealsTask("voucher",this);
		task.addListener(this);
		task.execute(
				session,
				user,
				"voucher", "" + latitude, "" + longitude, "id");
	}

	/**
	 * Marks MainActivity as the origin so the login flow knows where it was started from.
	 */
	public void showLogin() {
		final Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("origin", "MainActivity");
		startActivity(intent);
	}

	@Override
	public void onTaskCompleted(final String name, final Object results) {
		if (name.equalsIgnoreCase("dealdetail")) {
			final DealDetail dealDetail = (DealDetail) results;
			if (dealDetail.getError().getId() == null) {
				GlamooFunctions.dismissProgressDialog();
				final Intent intent = new Intent(this, DetailActivity.class);
				intent.putExtra("dealDetail", dealDetail);
				startActivity(intent);
			} else
				GlamooFunctions.startErrorActivity(this, dealDetail.getError().getId(), null);

		} else if (name.equalsIgnoreCase("dealslist")) {
			final DealsList list = (DealsList) results;
			// For the deals list, success means there is no error object at all. The other
			// branches instead check for an error id of null.
			if (list.getError() == null) {
				final ArrayList<Deal> deals = (ArrayList<Deal>) list.getDeals();
				// Finishes this instance and starts a fresh one carrying the new deals, so
				// onCreate rebuilds the pager and adapter from them. The progress dialog is
				// dismissed before the new instance starts.
				finish();

				final Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("deals", deals);
				GlamooFunctions.dismissProgressDialog();
				startActivity(intent);
			} else
				GlamooFunctions.startErrorActivity(this, list.getError().getId(), null);
		} else if (name.equalsIgnoreCase("voucher")) {
			final PerUserFeed perUserFeed = (PerUserFeed) results;
			if (perUserFeed.getError().getId() == null) {
				final Intent intent = new Intent(this, UserDealsActivity.class);
				intent.putExtra("perUserFeed", perUserFeed);
				startActivity(intent);
			} else
				GlamooFunctions.startErrorActivity(this, perUserFeed.getError().getId(), null);
		} else if (name.equalsIgnoreCase("test")) {
			Toast.makeText(getApplicationContext(), "Chiamate extra per reperimento voucher terminata", Toast.LENGTH_LONG)
					.show();
			// Uses customMenu, which is only set once onCreateOptionsMenu has run.
			customMenu.findItem(R.id.user_coupon).setTitle("Jappone");
		}
	}

	@Override
	public void onTaskFailed(final String taskName) {
		GlamooFunctions.startErrorActivity(this, null, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume so that preference edits made on other screens, such as
		// settings or login, set justchanged.
		settings.registerOnSharedPreferenceChangeListener(this);
		adapter.notifyDataSetChanged();
		tapCounter = 0;
		// Example: after the user logs in elsewhere, "session" changes, justchanged becomes true,
		// and returning here reloads highlights with the stored CityId ("-1" when none is stored).
		// When the "dealslist" result arrives, the activity restarts.
		if (justchanged) {
			justchanged = false;
			final MyLocation gps = MyLocation.getInstance();
			Toast.makeText(getApplicationContext(), "Caricamento ...", Toast.LENGTH_LONG).show();
			GlamooFunctions.setProgressDialog(this, getResources().getString(R.string.wait), getResources()
					.getString(R.string.loadingInProgress), false);
			// The task gets the static reference to the newest instance as its context and this
			// instance as its listener.
			final SearchDealsTask task = new SearchDealsTask("dealslist", getMainActivityReference());
			task.addListener(this);
			final SharedPreferences settings = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			task.execute("highlights", "", ("" + gps.getLatitude()), ("" + gps.getLongitude()), "", "",
					settings.getString("CityId", "-1"));
		}
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// Once justchanged is true, later keys cannot clear it; only onResume resets it. A change
		// to session followed by one to username still leaves it true.
		if (!justchanged) {
			if (key.equalsIgnoreCase("session") || key.equalsIgnoreCase("City")
					|| key.equalsIgnoreCase("environment") || key.equalsIgnoreCase("GPSSetting"))
				justchanged = true;
			else
				justchanged = false;
		}
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour with a confirmation dialog; only "yes" leaves the
		// app.
		showAlertDialog(getString(R.string.warning), getString(R.string.exitFromApp), getString(R.string.yes),
				getString(R.string.no), "EXIT");
	}

	public static MainActivity getMainActivityReference() {
		return mainPointer;
	}

	@Override
	public void onStart() {
		super.onStart();
		tracker.sendView("/MainActivity");
	}

	@Override
	protected void onStop() {
		super.onStop();
		tapCounter = 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Requests garbage collection and finalization and passes the cache directory to
		// deleteDir, as the exit dialog does.
		MyLocation.getInstance();
		Runtime.getRuntime().gc();
		Runtime.getRuntime().runFinalization();
		GlamooFunctions.deleteDir(getCacheDir());
	}

	@SuppressLint("NewApi")
	private void showAlertDialog(final String... parameters) {
		if (parameters[4].equalsIgnoreCase("EXIT")) {
			
			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						// Confirming exit finishes the activity, clears the cache, and ends the
						// whole process with System.exit(0).
						finish();
						Runtime.getRuntime().gc();
						Runtime.getRuntime().runFinalization();
						GlamooFunctions.deleteDir(getCacheDir());
						System.exit(0);
					} else if (which == DialogInterface.BUTTON_NEGATIVE)
						dialog.cancel();
				}
			};
			
			final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this, R.drawable.tutte_offerte_bottom_bar_on, parameters[0],parameters[1]);
			
			dialogBuilder.setPositiveButton(parameters[2], listener).setNegativeButton(parameters[3], listener).show();
		} else if (parameters[4].equalsIgnoreCase("ENV")) {
			final String env[] = { "PROD", "TEST", "DEV" };

			// Turns the stored host into the list index to preselect. The default host when
			// nothing is stored gives 0, "test-m.shop.example" gives 1, and any other value gives
			// 2.
			final String selected = settings.getString("environment", "m.shop.example");
			int environmentId;
			if (selected.compareTo("m.shop.example") == 0)
				environmentId = 0;
			else if (selected.compareTo("test-m.shop.example") == 0)
				environmentId = 1;
			else
				environmentId = 2;

			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					String url = null;
					// which is the index of the chosen list item, in the same order as env. Any
					// other value leaves url null, and null is what gets stored.
					switch (which) {
					case 0:
						url = "m.shop.example";
						break;
					case 1:
						url = "test-m.shop.example";
						break;
					case 2:
						url = "dev-m.shop.example";
						break;
					}
					// Switching environment removes the stored credentials and session and clears
					// the Facebook session token, so the user has to log in again against the new
					// host.
					final SharedPreferences.Editor editor = getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit();
					editor.putString("environment", url);
					editor.remove("username");
					editor.remove("password");
					editor.remove("session");
					editor.remove("userId");
					editor.remove("creditCardNumber");
					editor.remove("userNameSurname");
					// commit writes synchronously and notifies the listener for each key whose
					// value actually changed. Picking the current environment while logged out
					// changes nothing, so justchanged stays false.
					editor.commit();
					if (Session.getActiveSession() != null)
						Session.getActiveSession().closeAndClearTokenInformation();
					dialog.cancel();
					// onResume is called directly so that any pending reload runs at once without
					// leaving the screen.
					onResume();
				}
			};

			final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this, R.drawable.tutte_offerte_bottom_bar_on, parameters[0],env, environmentId,listener);
			
			dialogBuilder.show();
		} else if (parameters[4].equalsIgnoreCase("GPS")) {
			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						final Intent callGPS = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// A reload is marked for when the user comes back from the location
						// settings; writing an unchanged GPSSetting fires no change event.
						getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean("GPSSetting", true).commit();
						justchanged = true;
						startActivity(callGPS);
					} else if (which == DialogInterface.BUTTON_NEGATIVE)
						dialog.cancel();
				}
			};
			
			final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this, R.drawable.tutte_offerte_bottom_bar_on, parameters[0],parameters[1]);
			
			dialogBuilder.setPositiveButton(parameters[2], listener).setNegativeButton(parameters[3], listener).show();
		}
	}

	/**
	 * Keeps one fragment per tab. The fragment is created and added under the tag on first
	 * selection, then only detached and reattached, so its instance is reused.
	 */
	public static class MyTabListener<T extends Fragment> implements ActionBar.TabListener {
		private Fragment						mFragment;
		private final Activity			mActivity;
		private final String				mTag;
		private final Class<T>			mClass;

		public MyTabListener(final Activity activity, final String tag, final Class<T> clz) {
			mActivity = activity;
			mTag = tag;
			mClass = clz;
		}

		/* The following are each of the ActionBar.TabListener callbacks */

		public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
			// Check if the fragment is already initialized
			if (mFragment == null) {
				// If not, instantiate and add it to the activity
				mFragment = Fragment.instantiate(mActivity, mClass.getName());
				ft.add(android.R.id.content, mFragment, mTag);
			} else
				// If it exists, simply attach it in order to show it
				ft.attach(mFragment);
		}

		public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
			if (mFragment != null)
				// Detach the fragment, because another one is being attached
				ft.detach(mFragment);
		}

		/**
		 * Reselecting the current tab does nothing.
		 */
		public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {

		}
	}
}
