/*
 * Hosts a JavaScript-enabled WebView that opens the page given in the url extra and watches where
 * it navigates. Reaching a coupon page stops the web flow and calls searchUserDeals. That method
 * may first start the share task, then runs SearchUserDealsTask with the stored session and the
 * device position. The voucher result opens UserDealsActivity with the PerUserFeed, or the error
 * screen. Detail, gift and settings pages simply close this screen.
 */
package it.seat.fe.mobile.glamoodroid;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.PerUserFeed;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.MyLocation;
import it.seat.fe.mobile.glamoodroid.task.SearchUserDealsTask;
import it.seat.fe.mobile.glamoodroid.task.ShareDealonFBTask;

public class WebViewActivity extends Activity implements TaskListener {
	private WebView webView;
	SharedPreferences settings;
	private String sessionId;
	private String username;
	private String facebookToken;
	private GoogleAnalytics gaInstance;
	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_view);
		gaInstance = GoogleAnalytics.getInstance(this);
		tracker = gaInstance.getTracker("UA-00000000-0");
		webView = (WebView) findViewById(R.id.webView);

		webView.setWebChromeClient(new WebChromeClient());
		// Every navigation is consumed by returning true. Coupon pages trigger the deal search,
		// detail, gift and settings pages close the screen, and any other URL loads in the same
		// view.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView v, String url) {
				if (url.contains("/index.php/coupon")) {
					searchUserDeals();
				} else if (url.contains("/index.php/dettaglio")
						|| url.contains("/index.php/amici?giftDealId")
						|| url.contains("/index.php/impostazioni")) {
					finish();
				} else {
					v.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Loads started by loadUrl, including the first one and those from the branch
				// above, skip shouldOverrideUrlLoading, so coupon pages are also stopped and
				// handled here.
				if (url.contains("/index.php/coupon")) {
					view.stopLoading();
					searchUserDeals();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Load errors only show a short toast with the description, and the page stays
				// open.
				Toast.makeText(getApplicationContext(), "Oh no! " + description,
						Toast.LENGTH_SHORT).show();
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	// gestisco il tasto back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back steps through the web history first; the default handling runs only when there is
		// no history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	private void searchUserDeals() {
		settings = getSharedPreferences("UserInfo",
				MODE_PRIVATE);
		sessionId = settings.getString("session", "null");
		username = settings.getString("username", "null");
		facebookToken = settings.getString("facebookToken", "null");
		// Sharing starts only when the sharingObj flag is set and a non-empty token is stored. The
		// search below runs either way.
		if(settings.getBoolean("sharingObj", false) && !settings.getString("facebookToken", "").equalsIgnoreCase(""))
			share(sessionId, username, facebookToken);
		// trovo la mia posizione
		MyLocation location = MyLocation.getInstance();
		location.buildGoogleApiClient();
		location.connect();
		// The coordinates are read right after connect and passed as text built by string
		// concatenation.
		float latitude = location.getLatitude();
		float longitude = location.getLongitude();
		SearchUserDealsTask searchUserDealsTask = new SearchUserDealsTask(
				"voucher", WebViewActivity.this);
		searchUserDealsTask.addListener(this);
		// The voucher tag is what onTaskCompleted matches. The arguments are session, username,
		// voucher, latitude, longitude and id.
		searchUserDealsTask.execute(sessionId, username, "voucher", ""
				+ latitude, "" + longitude, "id");
	}
	
	private void share(String sessionId, String username, String token){
		ShareDealonFBTask sharedDealOnFB = new ShareDealonFBTask(
				"shareOnFB", null);
		sharedDealOnFB.addListener(this);
		// The deal to share comes from the dealId extra of the intent that opened this screen.
		sharedDealOnFB.execute(sessionId, username, getIntent().getStringExtra("dealId"), token);
	}

	@Override
	public void onTaskCompleted(String task, Object o) {
		if (task == "voucher") {
			// This screen is finished before the results open, so back does not return to the web
			// page.
			finish();
			PerUserFeed result = (PerUserFeed) o;
			if (result.getError().getId() == null) {
				Intent intent = new Intent(this, UserDealsActivity.class);
				intent.putExtra("perUserFeed", result);
				startActivity(intent);
			} else {
				GlamooFunctions.startErrorActivity(WebViewActivity.this, result
						.getError().getId(), null);
			}
		}
	}

	@Override
	public void onTaskFailed(String task) {
		// Applies to every task, the share task included, and passes no error id.
		GlamooFunctions.startErrorActivity(WebViewActivity.this,
				null, null);
	}

	@Override
	public void onStart() {
		super.onStart();
		tracker.sendView("/Web View");
	}

}
