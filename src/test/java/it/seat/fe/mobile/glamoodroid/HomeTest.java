/*
 * Drives the home screen under Robolectric against the test's server. Each test launches
 * MainActivity, waits for its tab fragments to load deals, and then checks rows, paging, menus,
 * dialogs or incoming links. Tabs are found by the fragment tag the pager adapter gives each page,
 * and their lists by the shared othersList id, so the private helpers at the bottom carry most
 * tests. The shared UserInfo preferences start every test logged out with no chosen city.
 * GlamooConnector is also called directly to check which list each search type yields.
 */
package it.seat.fe.mobile.glamoodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.DealsList;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.DealsAdapter;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.MainPagerAdapter;
import it.seat.fe.mobile.glamoodroid.presentation.tab.DealsListFragment;
import it.seat.fe.mobile.glamoodroid.presentation.tab.FriendsFragment;
import it.seat.fe.mobile.glamoodroid.presentation.tab.LoginTab;
import it.seat.fe.mobile.glamoodroid.presentation.tab.NewsFragment;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.MyLocation;
import it.seat.fe.mobile.glamoodroid.stub.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home tabs, category filter and paging, home menu and dialogs, links. */
public class HomeTest extends AppTestBase {

	/**
	 * The app's UserInfo preferences, the same store the activities read for the session and the
	 * city.
	 */
	private SharedPreferences prefs;

	@Before
	public void loggedOut() {
		prefs = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// Removing the session, user and city makes every test start logged out with no chosen
		// city. commit() writes synchronously, so the activity launched next already sees it.
		prefs.edit().remove("session").remove("username").remove("CityId").remove("City").commit();
		// Tracker.HITS is static and collects across tests, so it is emptied here for the hit
		// check in the link test.
		Tracker.HITS.clear();
	}

	@Test
	public void homeTabsFillFromTheServer() {
		// Milano chosen as city, as CitySelectionActivity stores it; the device is in Rome
		prefs.edit().putString("City", "Milano").putString("CityId", "2").putFloat("Latitude", 45.4642f).putFloat("Longitude", 9.19f).commit();
		// Logged out, the pager has four pages, and page 3 is the login tab.
		MainActivity main = launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		List<Deal> first = new ArrayList<Deal>();
		// Only the three deal tabs are visited. Selecting each page lets the pager build its
		// fragment before list() looks for it.
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(i);
			ListView list = list(main, i);
			// Waits for both data and laid-out rows, because the regex below reads the texts of
			// child 0.
			assertTrue(Host.settle(() -> !deals(list).isEmpty() && list.getChildCount() > 0, 10000));
			first.add(deals(list).get(0));
			// a row: distance, merchant, title, discount, price
			assertTrue(Host.texts(list.getChildAt(0)).matches("(?s).*\\d+[.,]\\d km \\| .+ \\| .+ \\| € \\d+[.,]\\d\\d"));
		}
		// top 10 from Milano's coordinates, highlights and near from the device's
		assertTrue(first.get(0).getDistance() > 400);
		// Highlights and near measure from the device, so their first deals lie within 10 km. Top
		// 10 measures from Milano's stored coordinates, so its first deal is over 400 km away.
		assertTrue(first.get(1).getDistance() < 10);
		assertTrue(first.get(2).getDistance() < 10);
		// a row shows its deal's price: 29.90 for deal 1001 in the seed
		assertEquals("1001", first.get(1).getId());
		// Commas become dots so the check holds in locales that print 29,90.
		assertTrue(Host.texts(list(main, 1).getChildAt(0)).replace(',', '.').endsWith("€ 29.90"));
		pager.setCurrentItem(3);
		assertTrue(tab(main, 3) instanceof LoginTab);

		login("mario.rossi@example.com", "password1");
		// Login rebuilds the home, so the old MainActivity and its pager are replaced by the one
		// followed here.
		main = (MainActivity) Host.follow(10000);
		pager = (ViewPager) main.findViewById(R.id.pager);
		// Logged in, the pager has five pages: the login tab at 3 gives way to friends at 3 and
		// news at 4.
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4);
		// Moving to page 4 and settling briefly lets the pager create both new fragments before
		// they are looked up.
		Host.settle(200);
		assertTrue(tab(main, 3) instanceof FriendsFragment);
		assertTrue(tab(main, 4) instanceof NewsFragment);
	}

	@Test
	public void categoryReloadsTheList() {
		MainActivity main = launch();
		// Page 1 holds highlights. Before the filter its deals must be mixed, or the later check
		// would pass without a reload.
		ListView highlights = list(main, 1);
		assertTrue(Host.settle(() -> !deals(highlights).isEmpty(), 5000));
		assertFalse(onlyFood(deals(highlights)));
		// Taps the food radio button in the highlights fragment. The list must refill with only
		// restaurant or food deals within 10 s.
		click(tab(main, 1).getView().findViewById(R.id.food_category_rb));
		assertTrue(Host.settle(() -> !deals(highlights).isEmpty() && onlyFood(deals(highlights)), 10000));
	}

	@Test
	public void nearPagesFrom16To30AndStopsAtTheEndMarker() {
		MainActivity main = launch();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		ListView near = list(main, 2);
		// The first near page holds 15 deals.
		assertTrue(Host.settle(() -> deals(near).size() == 15, 10000));
		scrollToEnd(main, near);
		// Scrolling to the end loads the next page: 15 + 11 deals + 1 end marker = 27 items.
		assertTrue(Host.settle(() -> deals(near).size() == 27, 10000));
		List<Deal> all = deals(near);
		// rows 16 to 26 follow the first 15 by distance, then the end marker
		for (int i = 1; i < 26; i++) {
			// Distances never decrease and no two neighbouring rows repeat an id. This runs over
			// items 0 to 25, so the marker is left out.
			assertTrue(all.get(i).getDistance() >= all.get(i - 1).getDistance());
			assertFalse(all.get(i).getId().equals(all.get(i - 1).getId()));
		}
		// The end marker is a Deal item with a null id.
		assertNull(all.get(26).getId());
		scrollToEnd(main, near);
		Host.settle(1000);
		// A second scroll past the marker loads nothing more, and the loading footer is gone.
		assertEquals(27, deals(near).size());
		assertEquals(0, near.getFooterViewsCount());
	}

	@Test
	public void eachRowShowsOnlyItsOwnDealsTexts() {
		// Three parsed deals, one each of types DO, AO and PR, all with no convertView, so each
		// row is built fresh.
		List<Deal> rows = DealsList.fromXml("<deals-list>"
				+ "<deal><id>1</id><distance>1</distance><type>DO</type><claim>Cena per due</claim><is-father>0</is-father><price>30</price><discount>50</discount></deal>"
				+ "<deal><id>2</id><distance>1</distance><type>AO</type><claim>Sconto sui trattamenti</claim><is-father>0</is-father><price>60</price><discount>0</discount></deal>"
				+ "<deal><id>3</id><distance>1</distance><type>PR</type><deal-title>Prodotto</deal-title><is-father>0</is-father><price>10</price><discount>0</discount></deal>"
				+ "</deals-list>").getDeals();
		DealsAdapter adapter = new DealsAdapter(app, R.layout.deal_row, "near", rows);
		ListView parent = new ListView(app);
		View first = adapter.getView(0, null, parent);
		// DO deal: price 30 with discount 50 shows 30 × 50% = 15, printed with two decimals as "€
		// 15.00".
		assertEquals("€ 15.00", ((TextView) first.findViewById(R.id.deal_price)).getText().toString().replace(',', '.'));
		// an AO deal with no discount shows no price, and a deal of another type none of the row above
		View ao = adapter.getView(1, null, parent);
		assertEquals("", ((TextView) ao.findViewById(R.id.deal_price)).getText().toString());
		View other = adapter.getView(2, null, parent);
		assertEquals("", ((TextView) other.findViewById(R.id.deal_description)).getText().toString());
		assertEquals("", ((TextView) other.findViewById(R.id.deal_discount)).getText().toString());
		assertEquals("", ((TextView) other.findViewById(R.id.deal_price)).getText().toString());
	}

	@Test
	public void homeRecreatedAfterTheProcessDiedKeepsEachTabsAction() {
		MainActivity main = launch();
		// the system saves the home's state, the process dies, and the home is rebuilt from that state
		Bundle saved = new Bundle();
		// A second home is built from the same intent and run through pause, save and stop, so the
		// Bundle is filled at the point the framework saves it.
		ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		before.pause().saveInstanceState(saved).stop().destroy();
		// setup(saved) creates the activity from that Bundle, as the system does after the process
		// died.
		MainActivity restored = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(saved).get();
		list(restored, 0);
		// Tab 0 is top 10, where the category filter stays hidden after the restore.
		assertEquals(View.GONE, tab(restored, 0).getView().findViewById(R.id.category_radio_group).getVisibility());
		// no deals yet: the map item opens nothing
		shadowOf(restored).clickMenuItem(R.id.listing_on_map);
		assertNull(Host.nextStarted());
	}

	@Test
	public void homeMenu() {
		MainActivity main = launch();
		// Options always opens the user settings.
		shadowOf(main).clickMenuItem(R.id.options);
		assertEquals(UserSettingsActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.user_coupon);
		Intent login = Host.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Logged out, the coupons item opens the login form and passes "MainActivity" as its
		// origin.
		assertEquals("MainActivity", login.getStringExtra("origin"));

		login("mario.rossi@example.com", "password1");
		// home reloads after the login
		main = (MainActivity) Host.follow(10000);
		ListView top10 = list(main, 0), near = list(main, 2);
		// no request in flight when the picker below changes the host
		assertTrue(Host.settle(() -> !deals(top10).isEmpty() && !deals(near).isEmpty(), 10000));
		shadowOf(main).clickMenuItem(R.id.user_coupon);
		// Logged in, the same item opens the user's deals instead.
		assertTrue(Host.follow(10000) instanceof UserDealsActivity);

		// the picker stores a real host: the test puts the stand-in's back before the reload asks
		String[] stored = new String[1];
		// Runs on every write to UserInfo. When "environment" changes to anything other than the
		// test server's host, it records the written value and puts the server's host back. The
		// write-back fires the listener again, but that value equals server.host() and is ignored.
		SharedPreferences.OnSharedPreferenceChangeListener keepStandIn = (p, key) -> {
			if ("environment".equals(key) && !server.host().equals(p.getString(key, null))) {
				stored[0] = p.getString(key, null);
				p.edit().putString("environment", server.host()).commit();
			}
		};
		prefs.registerOnSharedPreferenceChangeListener(keepStandIn);
		// Back returns from the user's deals to the home.
		Host.back();
		// the action bar's home button, as a finger finds it
		View home = null;
		// The home button is the shown ImageButton whose parent is the Toolbar. The last match
		// wins.
		for (ImageButton button : Host.find(main.getWindow().getDecorView(), ImageButton.class)) {
			if (button.getParent() instanceof Toolbar && button.isShown()) {
				home = button;
			}
		}
		// Ten taps on it open the host picker dialog.
		for (int i = 0; i < 10; i++) {
			home.performClick();
		}
		// Item 1 is chosen. The assertions then require that its host was recorded and that the
		// session and username were cleared.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("test-m.shop.example", stored[0]);
		assertNull(prefs.getString("session", null));
		assertNull(prefs.getString("username", null));
		// Changing the host restarts the home.
		assertTrue(Host.follow(10000) instanceof MainActivity);
		prefs.unregisterOnSharedPreferenceChangeListener(keepStandIn);
	}

	@Test
	public void backAndGpsDialogs() {
		LocationManager manager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		// With both GPS and network providers off, the home asks to enable location.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity main = launch();
		// Counts the GPS dialogs still showing, so a second copy would fail the test.
		int gpsDialogs = 0;
		for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			if (dialog.isShowing() && Host.texts(dialog.getWindow().getDecorView()).contains("GPS")) {
				gpsDialogs++;
			}
		}
		assertEquals(1, gpsDialogs);
		AlertDialog gps = lastAlert();
		assertTrue(Host.texts(gps.getWindow().getDecorView()).contains("GPS"));
		// The positive button opens the system location settings and stores GPSSetting as true.
		click(gps.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Host.nextStarted().getAction());
		assertTrue(prefs.getBoolean("GPSSetting", false));

		// Back on the home shows the exit confirmation. Its negative button closes it, and the
		// home stays open.
		Host.back();
		AlertDialog exit = lastAlert();
		assertTrue(exit.isShowing());
		click(exit.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void linksOpenTheDealOrHome() {
		// A deal link with an id opens the detail directly. The origine extra marks it as coming
		// from a link.
		Activity detail = openLink(SplashActivity.class, "https://m.deals.example/deal?id=1001");
		assertTrue(detail instanceof DetailActivity);
		assertEquals("link", detail.getIntent().getStringExtra("origine"));
		assertEquals("1001", ((DealDetail) detail.getIntent().getSerializableExtra("dealDetail")).getId());
		// Without an id, the same link falls back to the home.
		assertTrue(openLink(SplashActivity.class, "https://m.deals.example/deal") instanceof MainActivity);
		// The other splash class opens the home instead of the detail. Its highlights must have a
		// red stripe on the first deal.
		MainActivity home = (MainActivity) openLink(DetailSplashActivity.class, "https://m.deals.example/offerta?id=1001");
		ListView highlights = list(home, 1);
		assertTrue(Host.settle(() -> !deals(highlights).isEmpty(), 5000));
		assertTrue(deals(highlights).get(0).getRedStripe() != null);
	}

	@Test
	public void linkIdIsTheDigitsAfterIdAndTheAppLinkIsTracked() {
		// Only the digits after id= make the deal id. The fromapp parameter appears in the tracked
		// event.
		Activity detail = openLink(SplashActivity.class, "https://m.deals.example/deal?city=2&id=1004&fromapp=pgapp");
		assertEquals("1004", ((DealDetail) detail.getIntent().getSerializableExtra("dealDetail")).getId());
		assertTrue(Tracker.HITS.contains("event Origine: fromapp=pgapp / Deal ID: 1004 / da link / null"));
		// another key ending in "id" comes first
		detail = openLink(SplashActivity.class, "https://m.deals.example/deal?cityid=2&id=1004");
		assertEquals("1004", ((DealDetail) detail.getIntent().getSerializableExtra("dealDetail")).getId());
	}

	@Test
	public void connectorPicksTheDealListBySearchType() {
		// Top 10 always yields exactly 10 deals.
		assertEquals(10, connectorDeals("top10", "41.89", "12.46", null).size());
		// a search type built at runtime, as one read from data
		assertEquals(10, connectorDeals(new String("top10"), "41.89", "12.46", null).size());
		for (Deal deal : connectorDeals("highlights", "41.89", "12.46", null)) {
			assertTrue(deal.getRedStripe() != null);
		}
		assertEquals(15, connectorDeals("near", "41.89", "12.46", null).size());
		// merchantDetail also needs merchantId. For 5162 it yields one deal, 1070.
		List<Deal> merchant = connectorDeals("merchantDetail", "41.89", "12.46", "5162");
		assertEquals(1, merchant.size());
		assertEquals("1070", merchant.get(0).getId());
		// An unknown search type makes getDeals return null. It is called directly because
		// connectorDeals would throw on that null.
		assertNull(new GlamooConnector().getDeals(params("other", "41.89", "12.46", null)));
	}

	@Test
	public void highlightsAskFromTheDefaultPositionInsteadOf00() {
		// Coordinates 0.0, 0.0 must give the same deals, in the same order and at the same
		// distances, as MyLocation's default position.
		List<Deal> fromZero = connectorDeals("highlights", "0.0", "0.0", null);
		List<Deal> fromDefault = connectorDeals("highlights", "" + MyLocation.DEFAULT_LAT, "" + MyLocation.DEFAULT_LON, null);
		assertEquals(fromDefault.size(), fromZero.size());
		for (int i = 0; i < fromZero.size(); i++) {
			assertEquals(fromDefault.get(i).getId(), fromZero.get(i).getId());
			assertEquals(fromDefault.get(i).getDistance(), fromZero.get(i).getDistance());
		}
		// The first distance under 10 km shows the list was measured from the default position,
		// not from 0, 0.
		assertTrue(fromZero.get(0).getDistance() < 10);
	}

	private static Parameters params(String searchType, String lat, String lon, String merchantId) {
		Parameters params = new Parameters();
		params.set("searchtype", searchType);
		params.set("lat", lat);
		params.set("lon", lon);
		// The merchantId key is set only when given, so other searches carry just searchtype, lat
		// and lon.
		if (merchantId != null) {
			params.set("merchantId", merchantId);
		}
		return params;
	}

	private static List<Deal> connectorDeals(String searchType, String lat, String lon, String merchantId) {
		// A new connector per call. getDeals returning null makes this throw, so it suits only
		// search types that have a list.
		return new GlamooConnector().getDeals(params(searchType, lat, lon, merchantId)).getDeals();
	}

	private Activity openLink(Class<? extends Activity> screen, String link) {
		// An explicit VIEW intent goes to the chosen splash class. follow then waits up to 20 s
		// for the screen it opens.
		Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, screen));
		return Host.follow(20000);
	}

	/** The last alert shown, not counting the loading dialogs. */
	private static AlertDialog lastAlert() {
		AlertDialog last = null;
		for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			// ProgressDialog extends AlertDialog, so the second check drops loading dialogs.
			// Iterating in the order shown keeps the last match.
			if (dialog instanceof AlertDialog && !(dialog instanceof android.app.ProgressDialog)) {
				last = (AlertDialog) dialog;
			}
		}
		return last;
	}

	/** Scrolls the list to its last row and lets the scroll come to rest, as a fling does. */
	private static void scrollToEnd(MainActivity main, ListView list) {
		// Selects the last row. Settling 200 ms lets the list lay out at that position.
		list.setSelection(list.getCount() - 1);
		Host.settle(200);
		((AbsListView.OnScrollListener) tab(main, 2)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static boolean onlyFood(List<Deal> deals) {
		for (Deal deal : deals) {
			// Restaurants count as food. An empty list returns true, so callers also check that it
			// is not empty.
			if (!deal.getCategory().equals("restaurants") && !deal.getCategory().equals("food")) {
				return false;
			}
		}
		return true;
	}

	private static Fragment tab(MainActivity main, int i) {
		// Looks up the fragment by the tag the pager adapter gives page i. It is null until the
		// pager has created that page.
		return main.getSupportFragmentManager().findFragmentByTag(MainPagerAdapter.makeFragmentName(R.id.pager, i));
	}

	private static ListView list(MainActivity main, int i) {
		// Waits up to 5 s for the fragment and its view. If they never come, the next line throws
		// a NullPointerException.
		Host.settle(() -> tab(main, i) != null && tab(main, i).getView() != null, 5000);
		return (ListView) tab(main, i).getView().findViewById(R.id.othersList);
	}

	private static List<Deal> deals(ListView list) {
		List<Deal> deals = new ArrayList<Deal>();
		// A null adapter gives an empty list. Items that are not Deals, such as footers, are
		// skipped, while the end marker, being a Deal, is kept.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Deal) {
				deals.add((Deal) list.getItemAtPosition(i));
			}
		}
		return deals;
	}
}
