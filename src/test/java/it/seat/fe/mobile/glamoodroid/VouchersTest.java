/*
 * Drives the vouchers and wish-list screens through Robolectric as a logged-in user would use
 * them. Most tests call vouchers() to log in and open the vouchers screen from the main menu, then
 * read a pager tab's ListView as the ordered VoucherInfo ids below its header rows. Screen changes
 * go through Host.follow or Host.start and are cast to the expected activity, so a wrong screen
 * fails with ClassCastException. Lists that fill later are awaited with Host.settle under a limit
 * of 10000. The helpers keep no state between tests.
 */
package it.seat.fe.mobile.glamoodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.VoucherInfo;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.GlamooIntentService;
import it.seat.fe.mobile.glamoodroid.stub.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Wish list, my vouchers, voucher detail. */
public class VouchersTest extends AppTestBase {

	/** Logs Mario in and opens his vouchers from the home menu. */
	private UserDealsActivity vouchers() {
		login("mario.rossi@example.com", "password1");
		MainActivity main = launch();
		shadowOf(main).clickMenuItem(R.id.user_coupon);
		// The cast fails the test at once if the menu item opens any screen other than
		// UserDealsActivity.
		return (UserDealsActivity) Host.follow(10000);
	}

	/** Rule: rebuilt after the process died, each vouchers tab asks again for its own list. */
	@Test
	public void vouchersRecreatedAfterTheProcessDiedKeepEachTabsList() {
		UserDealsActivity vouchers = vouchers();
		Bundle saved = new Bundle();
		// A second instance, built from the same intent, goes through a full lifecycle only to
		// fill saved; the activity returned by vouchers() is left alone.
		Robolectric.buildActivity(UserDealsActivity.class, vouchers.getIntent()).setup().pause().saveInstanceState(saved).stop().destroy();
		// setup(saved) hands the bundle to onCreate as a restart after process death would, so the
		// restored tabs must ask for their lists again.
		UserDealsActivity restored = Robolectric.buildActivity(UserDealsActivity.class, vouchers.getIntent()).setup(saved).get();
		// The restored list fills later, so the check waits for it instead of asserting at once.
		assertTrue(Host.settle(() -> ids(tab(restored, 0)).equals(List.of("9001", "9002", "9003")), 10000));
	}

	/** The list of a vouchers tab (0 current, 1 history). */
	private static ListView tab(UserDealsActivity vouchers, int page) {
		// Takes the page-th ListView that Host.find returns under the pager, so it relies on that
		// order matching the tab order.
		return Host.find(vouchers.findViewById(R.id.pager), ListView.class).get(page);
	}

	/** The voucher ids a list shows, in order. */
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		// getItemAtPosition counts header rows, so the loop starts after them; with the sort
		// header and three vouchers, getCount is 4 and i runs from 1 to 3.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			ids.add(((VoucherInfo) list.getItemAtPosition(i)).getId());
		}
		return ids;
	}

	/** Picks a sort and waits for the list to show the ids expected. */
	private static boolean sorted(ListView list, int position, String... expected) {
		((Spinner) list.findViewById(R.id.sort_spinner)).setSelection(position);
		// The new order can appear later, so this waits and returns false on timeout; callers must
		// assert the result.
		return Host.settle(() -> ids(list).equals(List.of(expected)), 10000);
	}

	/** Taps a voucher of a list and follows to its detail. */
	private static VoucherDetailActivity open(ListView list, int row) {
		// performItemClick also counts header rows, so row 0 is the first voucher, not the sort
		// row.
		shadowOf(list).performItemClick(list.getHeaderViewsCount() + row);
		return (VoucherDetailActivity) Host.follow(10000);
	}

	/** The bookmark icon the menu shows, as the action bar builds it again after an invalidate. */
	private int heart(DetailActivity detail) {
		// A fresh menu is built because the menu already on screen keeps its old icon until the
		// action bar builds it again.
		RoboMenu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		// getCreatedFromResId gives the drawable resource the icon was loaded from, which the
		// tests compare with the on and off heart drawables.
		return shadowOf(menu.findItem(R.id.bookmark).getIcon()).getCreatedFromResId();
	}

	/**
	 * Clicks one button, such as AlertDialog.BUTTON_POSITIVE, of the dialog shown most recently.
	 */
	private static void answer(int button) {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
	}

	@Test
	public void bookmarkTogglesTheHeartAndSettingsOpenTheWishList() {
		Parameters p = new Parameters();
		p.set("session", "");
		p.set("username", "");
		p.set("dealId", "1050");
		// The deal is fetched with an empty session and username, so the detail opens before
		// anyone is logged in.
		DealDetail deal = new GlamooConnector().getDealDetail(p);
		DetailActivity detail = (DetailActivity) Host.start(new Intent(app, DetailActivity.class).putExtra("dealDetail", deal));
		shadowOf(detail).clickMenuItem(R.id.bookmark);
		// With no login yet, the bookmark starts LoginActivity instead of hearting the deal.
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		login("mario.rossi@example.com", "password1");
		shadowOf(detail).clickMenuItem(R.id.bookmark);
		// The wait result is not asserted; the icon check on the next line decides the outcome.
		Host.settle(() -> app.getString(R.string.hearted).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(R.drawable.icon_favorites_top_bar_on, heart(detail));
		shadowOf(detail).clickMenuItem(R.id.bookmark);
		Host.settle(() -> app.getString(R.string.unHearted).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(R.drawable.icon_favorites_top_bar, heart(detail));

		UserSettingsActivity settings = (UserSettingsActivity) Host.start(new Intent(app, UserSettingsActivity.class));
		// Robolectric records a started service but does not run it, so the test builds and runs
		// GlamooIntentService itself with the recorded intent.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(GlamooIntentService.class, service).create().startCommand(0, 1);
		View wish = settings.findViewById(R.id.wishFrame);
		// Until a click listener is set, click(wish) would do nothing, so the test waits for one.
		Host.settle(wish::hasOnClickListeners, 10000);
		click(wish);
		WishListActivity list = (WishListActivity) Host.follow(10000);
		ListView rows = (ListView) list.findViewById(R.id.othersList);
		assertEquals(2, rows.getCount());
		// Position 1 is the second row, whose deal must be 1005.
		shadowOf(rows).performItemClick(1);
		DetailActivity wished = (DetailActivity) Host.follow(10000);
		assertEquals("1005", ((DealDetail) wished.getIntent().getSerializableExtra("dealDetail")).getId());
	}

	@Test
	public void vouchersShowCurrentAndHistoryAndOpenTheDetail() {
		UserDealsActivity vouchers = vouchers();
		assertEquals(List.of("9001", "9002", "9003"), ids(tab(vouchers, 0)));
		// a tap on the sort row heading the list opens nothing
		shadowOf(tab(vouchers, 0)).performItemClick(0);
		assertNull(Host.nextStarted());
		((ViewPager) vouchers.findViewById(R.id.pager)).setCurrentItem(1);
		assertTrue(Host.settle(() -> ids(tab(vouchers, 1)).equals(List.of("9004", "9005")), 10000));
		// Row 2 of the current tab is the third voucher, 9003.
		VoucherDetailActivity detail = open(tab(vouchers, 0), 2);
		String shown = Host.texts(detail.getWindow().getDecorView());
		// The prefix checks the title, then the coupon-code label and its value, in screen order.
		assertTrue(shown, shown.startsWith("Maglione in lana merino | Codice coupon | DA9003 |") && shown.contains("Taglia: M | Colore: Blu"));
	}

	@Test
	public void voucherDetailCallsOpensTheDealAndIsUsed() {
		// Row 1 is the second current voucher, 9002.
		VoucherDetailActivity detail = open(tab(vouchers(), 0), 1);
		assertEquals("Due coppette di gelato", ((TextView) detail.findViewById(R.id.voucherTitle)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.voucherDeadline)).getText().toString().matches("\\d\\d/\\d\\d/20\\d\\d"));
		// The QR code shows only after a later load, so its visibility is awaited.
		assertTrue(Host.settle(() -> detail.findViewById(R.id.voucherQRCode).getVisibility() == View.VISIBLE, 10000));
		click(detail.findViewById(R.id.voucherButtonCall));
		answer(AlertDialog.BUTTON_POSITIVE);
		// The call button asks for confirmation first; only the confirmed answer starts the tel:
		// intent.
		assertEquals("tel:06 5550 2092", Host.nextStarted().getDataString());
		click(detail.findViewById(R.id.voucherDetails));
		DetailActivity deal = (DetailActivity) Host.follow(10000);
		assertEquals("1050", ((DealDetail) deal.getIntent().getSerializableExtra("dealDetail")).getId());
		// Returns to the voucher detail, so the use-now button below is clicked there.
		Host.back();
		click(detail.findViewById(R.id.voucherButtonUseNow));
		answer(AlertDialog.BUTTON_POSITIVE);
		// Confirming the use leads to MainActivity, shows the success toast and finishes the
		// detail.
		assertTrue(Host.follow(10000) instanceof MainActivity);
		assertEquals("Coupon usato correttamente", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void descendingSortsReverseTheList() {
		ListView current = tab(vouchers(), 0);
		// Each spinner position is checked against an order fixed by the test data; position 1
		// reverses the default 9001, 9002, 9003.
		assertTrue(sorted(current, 1, "9003", "9002", "9001"));
		assertTrue(sorted(current, 2, "9002", "9001", "9003"));
		assertTrue(sorted(current, 3, "9003", "9001", "9002"));
	}

	@Test
	public void aBurntVoucherCannotBeUsedAgain() {
		UserDealsActivity vouchers = vouchers();
		VoucherDetailActivity detail = open(tab(vouchers, 0), 0);
		click(detail.findViewById(R.id.voucherButtonUseNow));
		answer(AlertDialog.BUTTON_POSITIVE);
		// Reopening the vouchers from the main menu reloads the lists after the use.
		shadowOf(Host.follow(10000)).clickMenuItem(R.id.user_coupon);
		UserDealsActivity shown = (UserDealsActivity) Host.follow(10000);
		assertEquals(List.of("9002", "9003"), ids(tab(shown, 0)));
		((ViewPager) shown.findViewById(R.id.pager)).setCurrentItem(1);
		// The used voucher 9001 leaves the current tab and heads the history tab.
		assertTrue(Host.settle(() -> ids(tab(shown, 1)).equals(List.of("9001", "9004", "9005")), 10000));
		detail = open(tab(shown, 1), 0);
		// A voucher already used shows no use-now button at all.
		assertEquals(View.GONE, detail.findViewById(R.id.voucherButtonUseNow).getVisibility());
	}
}
