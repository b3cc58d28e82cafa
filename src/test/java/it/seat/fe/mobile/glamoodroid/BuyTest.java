/*
 * Buying and gifting from a deal's detail, driven by taps. Deals come from GlamooConnector against
 * DealsServer: 1050 priced with several locations, 1030 free, 1040 with variants, 1001 priced. The
 * tests read the URL each payment WebViewActivity gets, then check the vouchers list, toasts,
 * dialogs, and the shares the server records as "user dealId token".
 */
package it.seat.fe.mobile.glamoodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.VoucherInfo;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.stub.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying, free deals, variants and gifts, from a deal's detail. */
public class BuyTest extends AppTestBase {

	/**
	 * Users known to the server; the two last addresses carry a plus sign to test how the query
	 * string is encoded.
	 */
	private static final String MARIO = "mario.rossi@example.com";
	private static final String ANNA = "anna+regali@example.com";
	private static final String LUCA = "luca+casa@example.com";

	/** The deal as "get_deal_detail" gives it, for the user logged in. */
	private DealDetail deal(String id) {
		Parameters p = new Parameters();
		// Session and username are read when called, so the deal is fetched as the user logged in
		// at that moment.
		p.set("session", app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("session", ""));
		p.set("username", app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("username", ""));
		p.set("dealId", id);
		return new GlamooConnector().getDealDetail(p);
	}

	/** Opens the detail with the intent the lists build for a tapped deal. */
	private DetailActivity detail(DealDetail deal) {
		// Same extra as the lists use, so the detail needs no request of its own.
		return (DetailActivity) Host.start(new Intent(app, DetailActivity.class).putExtra("dealDetail", deal));
	}

	/** Opens the deal's detail, accepts the conditions and taps "Regala". */
	private void giftFrom(String id) {
		DetailActivity detail = detail(deal(id));
		click(detail.findViewById(R.id.checkInformativa));
		// The conditions must be accepted before the gift action is tapped.
		shadowOf(detail).clickMenuItem(R.id.gift);
	}

	/** Taps a button of the dialog shown last. */
	private static void answer(int button) {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
	}

	/** Picks an item of the list dialog shown last, once it shows. */
	private static void pick(int item) {
		// The list dialog may not show at once, so this waits up to 10 s before clicking the item.
		Host.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 10000);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(item);
		Host.settle(100);
	}

	private String payment(String action) {
		// URL prefix up to the deal id: payment("gift") followed by "1040&" matches a gift of deal
		// 1040.
		return "https://" + server.host() + "/index.php/pagamento?action=" + action + "&caller=android&dealID=";
	}

	@Test
	public void buyAsksConditionsAndLoginThenOpensThePaymentPage() {
		DetailActivity detail = detail(deal("1050"));
		click(detail.findViewById(R.id.buy_button));
		// The first tap only asks for the conditions; accepting them lets the second tap go on to
		// the login check.
		answer(AlertDialog.BUTTON_POSITIVE);
		click(detail.findViewById(R.id.buy_button));
		// Not logged in yet, so the buy starts LoginActivity instead of the payment page.
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		login(MARIO, "password1");
		((Spinner) detail.findViewById(R.id.sedi)).setSelection(2);
		Host.settle(100);
		click(detail.findViewById(R.id.buy_button));
		Intent pay = Host.nextStarted();
		String url = pay.getStringExtra("url");
		// After login the URL carries the session the login stored.
		assertTrue(url, url.startsWith(payment("index") + "1050&sessionID=" + app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("session", "")));
		// The username is URL-encoded, and location is the fix set in startServer.
		assertTrue(url, url.endsWith("&username=" + Uri.encode(MARIO) + "&location=41.8933,12.4829&sedeID=703&variantID="));
		WebViewActivity web = (WebViewActivity) Host.start(pay);
		WebView view = (WebView) web.findViewById(R.id.webView);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// the billing stand-in never pays: the test goes on to the page of a paid deal
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.url() + "/index.php/coupon");
		// The coupon page sends the app to the user's vouchers and closes the web view.
		UserDealsActivity vouchers = (UserDealsActivity) Host.follow(10000);
		assertTrue(web.isFinishing());
		assertTrue(Host.describe(vouchers), Host.describe(vouchers).contains("Due coppette di gelato"));
	}

	@Test
	public void freeDealIsSavedSharedAndShownInTheVouchers() {
		login(MARIO, "password1");
		// With a Facebook token the free deal is also shared, recorded by the server as "user 1030
		// token".
		app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("facebookToken", "token-100001").commit();
		DetailActivity detail = detail(deal("1030"));
		Button buy = (Button) detail.findViewById(R.id.buy_button);
		// A zero price labels the buy button "GRATIS!".
		assertEquals("GRATIS!", buy.getText().toString());
		click(detail.findViewById(R.id.checkInformativa));
		click(buy);
		// A free deal needs no payment page: the buy goes straight to the vouchers.
		UserDealsActivity vouchers = (UserDealsActivity) Host.follow(10000);
		assertEquals(app.getString(R.string.dealAdded), ShadowToast.getTextOfLatestToast());
		ListView list = Host.find(vouchers.getWindow().getDecorView(), ListView.class).get(0);
		// The new voucher is the last row.
		assertEquals("Caffe in omaggio", ((VoucherInfo) list.getItemAtPosition(list.getCount() - 1)).getDealTitle());
		assertTrue(server.shares().toString(), server.shares().contains(MARIO + " 1030 token-100001"));
	}

	@Test
	public void variantIsBoughtAndGiftedWithItsId() {
		login(MARIO, "password1");
		DetailActivity detail = detail(deal("1040"));
		assertEquals("Personalizza l'offerta", ((Button) detail.findViewById(R.id.buy_button)).getText().toString());
		click(detail.findViewById(R.id.checkInformativa));
		click(detail.findViewById(R.id.buy_button));
		VariantActivity variants = (VariantActivity) Host.follow(5000);
		((Spinner) variants.findViewById(R.id.variant1)).setSelection(1);
		Host.settle(100);
		click(variants.findViewById(R.id.checkInformativa));
		click(variants.findViewById(R.id.buy_button));
		// The variant deal has no locations, so sedeID is empty.
		assertTrue(Host.nextStarted().getStringExtra("url").endsWith("&sedeID=&variantID=603"));
		shadowOf(variants).clickMenuItem(R.id.gift);
		// The first gift option leads to a payment URL with the same variant and a recipient.
		pick(0);
		Intent gift = Host.nextStarted();
		assertTrue(gift.getStringExtra("url"), gift.getStringExtra("url").startsWith(payment("gift") + "1040&"));
		assertTrue(gift.getStringExtra("url"), gift.getStringExtra("url").contains("&variantID=603&recipientEmailAddress="));
		// the gift page goes back to the friends page when done, which closes the web view
		WebViewActivity web = (WebViewActivity) Host.start(gift);
		WebView view = (WebView) web.findViewById(R.id.webView);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.url() + "/index.php/amici?giftDealId=1040");
		assertTrue(web.isFinishing());
	}

	@Test
	public void pricedGiftIsSharedWithItsDeal() {
		login(MARIO, "password1");
		// "sharingObj" true makes a paid gift be shared as well.
		app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("facebookToken", "token-100001").putBoolean("sharingObj", true).commit();
		giftFrom("1001");
		pick(0);
		WebViewActivity web = (WebViewActivity) Host.follow(5000);
		WebView view = (WebView) web.findViewById(R.id.webView);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.url() + "/index.php/coupon");
		// Waits for the share request to finish before reading what the server recorded.
		Host.settle(AppTestBase::requestsEnded, 10000);
		assertTrue(server.shares().toString(), server.shares().contains(MARIO + " 1001 token-100001"));
	}

	@Test
	public void giftOfAFreeDealGoesThroughTheFriendsList() {
		login(MARIO, "password1");
		giftFrom("1030");
		// For a free deal the second gift option opens GiftFreeDealActivity with a friend's
		// address filled in.
		pick(1);
		GiftFreeDealActivity gift = (GiftFreeDealActivity) Host.follow(5000);
		String friend = ((EditText) gift.findViewById(R.id.gift_recipient)).getText().toString();
		assertTrue(friend, friend.contains("@"));
		((EditText) gift.findViewById(R.id.gift_message)).setText("Buona colazione!");
		click(gift.findViewById(R.id.giftButton));
		// The gift screen finishes once the gift is sent.
		Host.settle(gift::isFinishing, 10000);
		assertEquals(app.getString(R.string.giftCompleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withNoFriendsTheGiftWarns() {
		// This user has no friends on the server.
		login("giulia.bianchi@example.com", "password2");
		giftFrom("1050");
		String warning = app.getString(R.string.noFacebookFriendUsingGlamoo);
		// The warning is searched in the dialog's view texts, since the dialog may show before its
		// text does.
		assertTrue(Host.settle(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() != null
				&& Host.texts(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).contains(warning), 10000));
	}

	@Test
	public void buyButtonChecksFreeFirstThenVariantsThenPrice() {
		DealDetail variants = deal("1040");
		// A zero price wins over variants.
		variants.setPrice(0f);
		assertEquals("GRATIS!", ((Button) detail(variants).findViewById(R.id.buy_button)).getText().toString());
		variants.setPrice(39f);
		// With a price, variants win over the plain buy.
		assertEquals("Personalizza l'offerta", ((Button) detail(variants).findViewById(R.id.buy_button)).getText().toString());
		variants.setHasVariants(false);
		DetailActivity priced = detail(variants);
		click(priced.findViewById(R.id.checkInformativa));
		click(priced.findViewById(R.id.buy_button));
		// Priced, with no variants and no login: the buy asks for login.
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void variantWithoutStockHidesBuyAndConditions() {
		login(MARIO, "password1");
		DetailActivity detail = detail(deal("1040"));
		click(detail.findViewById(R.id.checkInformativa));
		click(detail.findViewById(R.id.buy_button));
		VariantActivity variants = (VariantActivity) Host.follow(5000);
		Spinner second = (Spinner) variants.findViewById(R.id.variant2);
		assertEquals(View.VISIBLE, second.getVisibility());
		// The first size offers two colours.
		assertEquals(2, second.getAdapter().getCount());
		// A choice without stock hides both the buy button and the conditions.
		second.setSelection(1);
		Host.settle(100);
		assertEquals(View.GONE, variants.findViewById(R.id.buy_button).getVisibility());
		assertEquals(View.GONE, variants.findViewById(R.id.checkInformativa).getVisibility());
		second.setSelection(0);
		Host.settle(100);
		assertEquals(View.VISIBLE, variants.findViewById(R.id.buy_button).getVisibility());
		assertEquals(View.VISIBLE, variants.findViewById(R.id.checkInformativa).getVisibility());
		// M lists a colour never stocked; L has no second choice, so S's list must not stay
		Spinner first = (Spinner) variants.findViewById(R.id.variant1);
		first.setSelection(1);
		Host.settle(100);
		second.setSelection(2);
		Host.settle(100);
		assertEquals(View.GONE, variants.findViewById(R.id.buy_button).getVisibility());
		first.setSelection(2);
		Host.settle(100);
		// A size with no second choice hides the second spinner and its label.
		assertEquals(View.GONE, second.getVisibility());
		assertEquals(View.GONE, variants.findViewById(R.id.variant2Label).getVisibility());
		click(variants.findViewById(R.id.checkInformativa));
		click(variants.findViewById(R.id.buy_button));
		// The last size alone is variant 606.
		assertTrue(Host.nextStarted().getStringExtra("url").endsWith("&variantID=606"));
	}

	@Test
	public void giftOfADealWithoutPriceOpensThePaymentPage() {
		login(MARIO, "password1");
		DealDetail deal = deal("1001");
		// A gift of a deal with a null price still goes to the payment page.
		deal.setPrice(null);
		DetailActivity detail = detail(deal);
		click(detail.findViewById(R.id.checkInformativa));
		shadowOf(detail).clickMenuItem(R.id.gift);
		pick(0);
		assertTrue(Host.nextStarted().getStringExtra("url").startsWith(payment("gift") + "1001&"));
	}

	/** A username and a friend's address with a plus sign reach the payment page as they are, from the detail and from the variants. */
	@Test
	public void addressesWithAPlusReachThePaymentPage() {
		login(ANNA, "password3");
		buyAndGiftFrom(detail(deal("1001")));
		DetailActivity detail = detail(deal("1040"));
		click(detail.findViewById(R.id.checkInformativa));
		click(detail.findViewById(R.id.buy_button));
		// The same checks on VariantActivity, opened from the variant deal 1040.
		buyAndGiftFrom(Host.follow(5000));
	}

	/** Accepts the conditions, buys, then gifts to the first friend, reading the addresses each payment page gets. */
	private static void buyAndGiftFrom(Activity screen) {
		click(screen.findViewById(R.id.checkInformativa));
		click(screen.findViewById(R.id.buy_button));
		// getQueryParameter decodes the query, so a raw plus sign would come back as a space and
		// fail this equality.
		assertEquals(ANNA, Uri.parse(Host.nextStarted().getStringExtra("url")).getQueryParameter("username"));
		shadowOf(screen).clickMenuItem(R.id.gift);
		pick(0);
		Uri gift = Uri.parse(Host.nextStarted().getStringExtra("url"));
		assertEquals(ANNA, gift.getQueryParameter("username"));
		assertEquals(LUCA, gift.getQueryParameter("recipientEmailAddress"));
	}
}
