/*
 * Drives the app through Robolectric to check the map screens reached from a deal and the deal's
 * review tab. Each test starts from the AppTestBase helpers (launch, login, click) and the
 * DealDetailTest helpers that open a deal and pick one of its tabs. Host calls move between
 * screens and wait for asynchronous work. The private map helper reaches the GoogleMap inside a
 * screen's SupportMapFragment, so the tests can read its markers and camera. The review tests need
 * a logged-in session, and they pass the form's result back to the detail activity themselves.
 */
package it.seat.fe.mobile.glamoodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.Review;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.MarkerInfoWindowAdapter;
import it.seat.fe.mobile.glamoodroid.stub.Host;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Maps and reviews; the marker cap. */
public class MapAndReviewTest extends AppTestBase {

	@Test
	public void addressFrameOpensTheMapAndItsDirections() {
		// Tab 0 holds the deal's address frame; tab 2 further down holds the merchant's.
		DetailActivity detail = DealDetailTest.openFromHome(this, "1001");
		click(DealDetailTest.tab(detail, 0).findViewById(R.id.dealAddressFrame));
		Activity map = Host.follow(5000);
		assertTrue(map instanceof DetailMapActivity);
		// A single deal gives exactly one marker, whose position is the merchant's location.
		GoogleMap google = map(map);
		assertEquals(1, google.getMarkers().size());
		LatLng merchant = google.getMarkers().get(0).getPosition();
		// The first camera move arrives asynchronously, so the bounds are read only once an update
		// exists. They must cover the merchant and also the fixed point that the directions URL
		// below uses as its start address.
		Host.settle(() -> google.getCameraUpdate() != null, 5000);
		LatLngBounds bounds = google.getCameraUpdate().getBounds();
		assertTrue(bounds.contains(merchant) && bounds.contains(new LatLng(41.8933f, 12.4829f)));
		// the user moves the map; a later layout pass keeps it where the user put it
		CameraUpdate moved = CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(merchant).build(), 0);
		google.moveCamera(moved);
		map.findViewById(R.id.map).requestLayout();
		Host.settle(100);
		// This is an identity check. A later layout pass must leave the user's own update in place
		// and must not replace it with newly computed bounds.
		assertTrue(google.getCameraUpdate() == moved);
		// The adapter is built directly on the map activity, which checks the info window's
		// content without a tap on the marker.
		View window = new MarkerInfoWindowAdapter(map).getInfoContents(google.getMarkers().get(0));
		assertEquals("Trattoria Da Nino", ((TextView) window.findViewById(R.id.markerMerchantName)).getText().toString());
		shadowOf(map).clickMenuItem(R.id.locator);
		// The locator item starts a Google Maps directions URL: saddr is the same fixed point, and
		// daddr begins with the merchant's latitude. startsWith keeps the check independent of how
		// the longitude is formatted.
		assertTrue(Host.nextStarted().getDataString().startsWith("http://maps.google.com/maps?saddr=41.8933,12.4829&daddr=" + merchant.latitude));

		Host.back();
		click(DealDetailTest.tab(detail, 2).findViewById(R.id.merchantAddressFrame));
		// The merchant frame on tab 2 opens the same kind of map, with the single marker titled
		// with the merchant's name.
		assertEquals("Trattoria Da Nino", map(Host.follow(5000)).getMarkers().get(0).getTitle());
	}

	@Test
	public void dealListOnMapOpensADealFromItsMarker() {
		MainActivity main = launch();
		shadowOf(main).clickMenuItem(R.id.listing_on_map);
		Intent open = Host.nextStarted();
		@SuppressWarnings("unchecked")
		ArrayList<Deal> deals = (ArrayList<Deal>) open.getSerializableExtra("deals");
		GoogleMap google = map(Host.start(open));
		assertEquals(deals.size(), google.getMarkers().size());
		// The listener is called directly on the second marker. The detail opened must belong to
		// deals.get(1), so markers follow the list's order.
		google.getOnInfoWindowClickListener().onInfoWindowClick(google.getMarkers().get(1));
		Activity detail = Host.follow(10000);
		assertEquals(deals.get(1).getId(), DealDetailTest.detailOf(detail).getId());
	}

	@Test
	public void atMostFiftyMarkers() {
		MainActivity main = launch();
		shadowOf(main).clickMenuItem(R.id.listing_on_map);
		@SuppressWarnings("unchecked")
		ArrayList<Deal> deals = (ArrayList<Deal>) Host.nextStarted().getSerializableExtra("deals");
		ArrayList<Deal> many = new ArrayList<Deal>();
		// Copies are added until the list passes 50: with 12 deals it grows 12, 24, 36, 48, 60 and
		// stops at 60, which the screen must cut to 50 with the maxMarker toast.
		while (many.size() <= 50)
			many.addAll(deals);
		// Clears earlier toasts, so the latest one comes from this map screen.
		ShadowToast.reset();
		GoogleMap google = map(Host.start(new Intent(app, ListingOnMapActivity.class).putExtra("deals", many)));
		assertEquals(50, google.getMarkers().size());
		assertEquals(app.getString(R.string.maxMarker), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void writtenReviewShowsOnTheTab() {
		login("mario.rossi@example.com", "password1");
		DetailActivity detail = DealDetailTest.openFromHome(this, "1001");
		View tab = DealDetailTest.tab(detail, 4);
		// Before the new review is written, the tab shows a rating of 4 and two reviews.
		assertEquals(4, (int) ((RatingBar) tab.findViewById(R.id.numberLikeRating)).getRating());
		ListView reviews = (ListView) tab.findViewById(R.id.reviewList);
		assertEquals(2, reviews.getAdapter().getCount());
		click(tab.findViewById(R.id.submitReview));
		Intent write = Host.nextStarted();
		Activity form = Host.start(write);
		((EditText) form.findViewById(R.id.userReviewText)).setText("Tutto perfetto, consigliato.");
		click(form.findViewById(R.id.submitUserReview));
		// Without a rating the form refuses the review with a toast and stays open.
		assertEquals("Inserire l'indice di gradimento", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		((RatingBar) form.findViewById(R.id.userReviewRating)).setRating(5);
		click(form.findViewById(R.id.submitUserReview));
		Host.settle(() -> form.isFinishing(), 10000);
		// Robolectric does not pass results between activities by itself, so the form's result
		// code and intent are handed to the detail activity.
		shadowOf(detail).receiveResult(write, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Host.current();
		Host.settle(() -> reviews.getAdapter().getCount() == 3, 10000);
		// The new review is appended as the third item, after the two existing ones.
		assertEquals("Tutto perfetto, consigliato.", ((Review) reviews.getAdapter().getItem(2)).getTextReview());
	}

	@Test
	public void firstReviewStaysWhenTheTabIsShownAgain() {
		login("mario.rossi@example.com", "password1");
		DetailActivity detail = DealDetailTest.openFromHome(this, "1002");
		click(DealDetailTest.tab(detail, 4).findViewById(R.id.submitReview));
		Intent write = Host.nextStarted();
		Activity form = Host.start(write);
		((EditText) form.findViewById(R.id.userReviewText)).setText("Pizza ottima.");
		((RatingBar) form.findViewById(R.id.userReviewRating)).setRating(5);
		click(form.findViewById(R.id.submitUserReview));
		Host.settle(() -> form.isFinishing(), 10000);
		shadowOf(detail).receiveResult(write, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		Host.current();
		ListView reviews = (ListView) DealDetailTest.tab(detail, 4).findViewById(R.id.reviewList);
		// For this deal the list becomes visible only once the first review has been loaded.
		assertTrue(Host.settle(() -> reviews.getVisibility() == View.VISIBLE, 10000));
		// away to the summary and back: the tab's view is built again
		DealDetailTest.tab(detail, 1);
		// This tab view is built again. The review text and the rating of 5 must therefore come
		// from data the activity kept, not from the discarded view.
		View tab = DealDetailTest.tab(detail, 4);
		assertTrue(Host.texts(tab).contains("Pizza ottima."));
		assertEquals(5, (int) ((RatingBar) tab.findViewById(R.id.numberLikeRating)).getRating());
	}

	@Test
	public void writingAReviewLoggedOutAsksToLogIn() {
		DetailActivity detail = DealDetailTest.openFromHome(this, "1001");
		click(DealDetailTest.tab(detail, 4).findViewById(R.id.submitReview));
		// When logged out, the review button starts LoginActivity instead of the review form.
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	private static GoogleMap map(Activity map) {
		// Works only for map screens that are FragmentActivity instances holding a
		// SupportMapFragment with the id map; any other screen fails the casts.
		return ((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}
}
