/*
 * Deal detail screens and their five ViewPager tabs, opened either from the home list or with a
 * fetched DealDetail put in the intent. The tests cover the price block's branches, father deals
 * with their sons and recycled son rows, contact and share intents, and restoring tabs after the
 * activity is rebuilt from saved state. The static helpers openFromHome, tab and detailOf are
 * shared with other tests.
 */
package it.seat.fe.mobile.glamoodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.DetailsPagerAdapter;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.ViewFlipperFix;
import it.seat.fe.mobile.glamoodroid.stub.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Deal detail and its tabs, son deals, contact and share; the rules they rest on. */
public class DealDetailTest extends AppTestBase {

	@Test
	public void homeRowOpensDetailWithItsFiveTabs() {
		DetailActivity detail = openFromHome("1001");
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		// The detail opens on tab 1, the summary.
		assertEquals(1, pager.getCurrentItem());
		View summary = tab(detail, 1);
		assertTrue(Host.texts(summary).contains("Antipasto, due primi e dolce con vino"));
		// This deal's gallery holds two images.
		assertEquals(2, Host.find(summary, ViewFlipperFix.class).get(0).getChildCount());
		String details = Host.texts(tab(detail, 0));
		assertTrue(details.contains("Via della Scala 12, Roma") && details.contains("Cena romana per due presso Trattoria Da Nino"));
		// Conditions show for a deal that is not a father.
		assertEquals(View.VISIBLE, tab(detail, 0).findViewById(R.id.conditions_value_webview).getVisibility());
		assertTrue(Host.texts(tab(detail, 2)).contains("06 5550 2010"));
		assertTrue(Host.texts(tab(detail, 3)).contains("Trattoria Da Nino"));
		assertTrue(Host.texts(tab(detail, 4)).contains("Paolo R."));
		// Up goes back to MainActivity.
		shadowOf(detail).clickMenuItem(android.R.id.home);
		assertTrue(Host.follow(5000) instanceof MainActivity);
	}

	@Test
	public void bundledMerchantFillsTheContacts() {
		// This deal carries its merchant inside the detail, and the contacts tab must still fill
		// from it.
		DetailActivity detail = openFromHome("1070");
		assertEquals(View.VISIBLE, tab(detail, 2).getVisibility());
		assertTrue(Host.texts(tab(detail, 2)).contains("Via Roma 10, 10121 Torino"));
	}

	@Test
	public void sonOfAFatherOpensItsOwnDetail() {
		DetailActivity father = openFromHome("1020");
		GridView grid = (GridView) tab(father, 1).findViewById(R.id.othersGrid);
		// The first son is deal 1021.
		grid.performItemClick(null, 0, 0);
		DetailActivity son = (DetailActivity) Host.follow(10000);
		assertEquals("1021", detailOf(son).getId());
		assertTrue(Host.texts(tab(son, 1)).contains("Sauna, bagno turco e idromassaggio"));
	}

	@Test
	public void phoneSupportAndShare() {
		DetailActivity detail = openFromHome("1001");
		click(tab(detail, 2).findViewById(R.id.merchantPhoneNumberFrame));
		// Calling asks first; only the positive button starts ACTION_CALL.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent call = Host.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:06 5550 2010", call.getDataString());

		// The support frame opens a mail chooser rather than a call.
		click(tab(detail, 0).findViewById(R.id.glamooPhoneNumberFrame));
		Intent mail = Host.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertEquals("message/rfc822", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		tab(detail, 1);
		shadowOf(detail).clickMenuItem(R.id.share);
		Intent share = (Intent) Host.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text ends with the deal's id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/1001"));
	}

	@Test
	public void priceBlockBranches() {
		// free
		View body = tab(show(fetch("1030")), 1);
		assertEquals("GRATIS!", text(body, R.id.final_value));
		assertEquals(View.GONE, body.findViewById(R.id.price_description).getVisibility());
		// saving shown (AO deal, 60 of 100)
		body = tab(show(fetch("1011")), 1);
		// Value 100, final price 60, so the saving is 40.00.
		assertEquals("\u20ac40.00", text(body, R.id.save_value));
		assertEquals(View.VISIBLE, body.findViewById(R.id.glamoo_final_value_layout).getVisibility());
		// no saving: the final price only, as "Prezzo"
		DealDetail even = fetch("1002");
		// Zero discount and total equal to final price leave no saving, so only the price shows,
		// labelled "Prezzo".
		even.setDiscount(0f);
		even.setTotalValue(even.getFinalPrice());
		body = tab(show(even), 1);
		assertEquals("\u20ac15.00", text(body, R.id.final_value));
		assertEquals("Prezzo", text(body, R.id.final_value_label));
		assertEquals(View.GONE, body.findViewById(R.id.price_description).getVisibility());
		assertEquals(View.GONE, body.findViewById(R.id.save_percentage_layout).getVisibility());
		// DO with a partial discount
		body = tab(show(fetch("1001")), 1);
		assertEquals("Prezzo", text(body, R.id.final_value_label));
		assertEquals("\u20ac29.90", text(body, R.id.final_value));
		// 70.00 − 29.90 = 40.10 saved; 40.10 / 70.00 ≈ 0.573, shown as 57%.
		assertEquals("57%", text(body, R.id.save_percentage_value));
		assertEquals("\u20ac70.00", text(body, R.id.coupon_value));
		assertEquals("\u20ac40.10", text(body, R.id.save_value));
		// DO with a partial discount and no total value
		DealDetail noValue = fetch("1001");
		noValue.setTotalValue(null);
		body = tab(show(noValue), 1);
		// Without a total value the final price still shows.
		assertEquals("\u20ac29.90", text(body, R.id.final_value));
	}

	@Test
	public void fatherDealGetsTheSonsAndNoConditions() {
		DetailActivity father = show(fetch("1020"));
		View details = tab(father, 0);
		// A father hides the summary and the conditions and has no buy footer.
		assertEquals(View.GONE, details.findViewById(R.id.summary_value).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.conditions_value_webview).getVisibility());
		assertEquals(3, ((GridView) tab(father, 1).findViewById(R.id.othersGrid)).getAdapter().getCount());
		assertEquals(View.GONE, father.findViewById(R.id.buy_footer).getVisibility());
		// sons without images: a list under the header and the merchant image
		DealDetail plain = fetch("1020");
		for (int i = 0; i < plain.getDealSonList().getDealSon().size(); i++)
			plain.getDealSonList().getDealSon().get(i).setDealSonImgPath(null);
		ListView list = (ListView) tab(show(plain), 1);
		// One header row plus the three sons.
		assertEquals(1 + 3, list.getAdapter().getCount());
		assertTrue(list.findViewById(R.id.headerImgView) != null);
	}

	@Test
	public void recycledSonRowsShowTheirOwnSon() {
		DealDetail father = fetch("1020");
		// Son 1 gets no image and no discount, so its row differs from the others.
		father.getDealSonList().getDealSon().get(1).setDealSonImgPath(null);
		father.getDealSonList().getDealSon().get(1).setDealSonDiscount(null);
		GridView grid = (GridView) tab(show(father), 1).findViewById(R.id.othersGrid);
		ListAdapter sons = grid.getAdapter();
		assertEquals("Percorso di coppia", text(sons.getView(1, null, grid), R.id.son_description));
		// a row with the red stripe, reused for the sold-out son
		View row = sons.getView(0, null, grid);
		ImageView red = (ImageView) row.findViewById(R.id.redStripe);
		// The stripe image loads asynchronously, so this waits up to 10 s.
		assertTrue(Host.settle(() -> red.getDrawable() != null, 10000));
		sons.getView(2, row, grid);
		// Reusing the row for the sold-out son must clear the stripe.
		assertEquals(null, red.getDrawable());
		// the row of the son without an image, reused for a son with one
		sons.getView(0, sons.getView(1, row, grid), grid);
		assertEquals(View.VISIBLE, row.findViewById(R.id.son_picture_frame).getVisibility());
	}

	@Test
	public void tabsComeBackAfterTheProcessIsKilled() {
		Intent open = new Intent(app, DetailActivity.class).putExtra("dealDetail", fetch("1001"));
		ActivityController<DetailActivity> first = Robolectric.buildActivity(DetailActivity.class, open).setup();
		// Tabs 2 and 4 are visited so their fragments exist when the state is saved.
		tab(first.get(), 2);
		tab(first.get(), 4);
		Bundle saved = new Bundle();
		// Destroying after saving mimics the process being killed.
		first.saveInstanceState(saved).pause().stop().destroy();
		// Rebuilt from the same intent and the saved bundle, every tab must fill again.
		DetailActivity again = Robolectric.buildActivity(DetailActivity.class, open).setup(saved).get();
		assertTrue(Host.texts(tab(again, 4)).contains("Paolo R."));
		assertTrue(Host.texts(tab(again, 1)).contains("Antipasto, due primi e dolce con vino"));
		assertTrue(Host.texts(tab(again, 2)).contains("06 5550 2010"));
		assertTrue(Host.texts(tab(again, 0)).contains("Via della Scala 12, Roma"));
	}

	/** Launches the app and taps the home row of the deal, following to its detail. */
	static DetailActivity openFromHome(AppTestBase test, String dealId) {
		MainActivity main = test.launch();
		ListView list = null;
		// Of all the list views, the last one visible on screen is taken.
		for (ListView l : Host.find(main.getWindow().getDecorView(), ListView.class))
			if (l.getGlobalVisibleRect(new Rect()))
				list = l;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof Deal && dealId.equals(((Deal) row).getId())) {
				// The row's own position is the item clicked.
				list.performItemClick(list.getChildAt(i), i, i);
				return (DetailActivity) Host.follow(10000);
			}
		}
		throw new AssertionError("no home row for " + dealId);
	}

	private DetailActivity openFromHome(String dealId) {
		return openFromHome(this, dealId);
	}

	/** Shows a tab as a tap on its title does, once its content is there. */
	static View tab(final FragmentActivity detail, final int index) {
		((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(index);
		// A one-element array lets the lambda keep the fragment it found.
		final Fragment[] f = new Fragment[1];
		// Waits up to 10 s for the fragment, found by its pager tag, to exist and show some text.
		Host.settle(() -> (f[0] = detail.getSupportFragmentManager().findFragmentByTag(DetailsPagerAdapter.makeFragmentName(R.id.pager, index))) != null
				&& f[0].getView() != null && Host.texts(f[0].getView()).length() > 0, 10000);
		return f[0].getView();
	}

	static DealDetail detailOf(Activity detail) {
		return (DealDetail) detail.getIntent().getSerializableExtra("dealDetail");
	}

	private DealDetail fetch(String dealId) {
		Parameters p = new Parameters();
		// No session is set, so the deal is fetched as by a user not logged in.
		p.set("dealId", dealId);
		return new GlamooConnector().getDealDetail(p);
	}

	private DetailActivity show(DealDetail deal) {
		return (DetailActivity) Host.start(new Intent(app, DetailActivity.class).putExtra("dealDetail", deal));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
