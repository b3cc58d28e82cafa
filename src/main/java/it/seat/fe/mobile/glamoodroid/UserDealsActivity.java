/*
 * Shows the user's vouchers in a two-tab pager and opens a voucher's detail when a task started
 * from a tab completes. onCreate sets up the analytics tracker, fills TABTITLES and reads the
 * PerUserFeed extra. It then gives the feed's voucher infos to a UserDealsPagerAdapter before
 * attaching the adapter to the pager. The adapter gets this activity as its TaskListener, so task
 * results come back to onTaskCompleted or onTaskFailed. onStart reports a page view each time the
 * screen becomes visible and uses the tracker built in onCreate.
 */
package it.seat.fe.mobile.glamoodroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.PerUserFeed;
import it.seat.fe.mobile.glamoodroid.model.VoucherDetail;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.UserDealsPagerAdapter;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

/**
 * The user's vouchers: a two-tab pager (current vouchers and history) built from the "perUserFeed"
 * extra. It receives the "voucherDetail" task started by a tab and opens the voucher's detail.
 */
public class UserDealsActivity extends CoreActivity implements TaskListener {

	/**
	 * Shared by every instance and refilled in onCreate, in pager order.
	 */
	public static final String[] TABTITLES = new String[2];
	private PerUserFeed perUserFeed;
	private ViewPager pager;
	private PagerTabStrip indicator;
	private UserDealsPagerAdapter adapter;
	private GoogleAnalytics gaInstance;
	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gaInstance = GoogleAnalytics.getInstance(this);
		tracker = gaInstance.getTracker("UA-XXXXXXXX-X");
		TABTITLES[0] = getString(R.string.tabUserDealsVouchers).toUpperCase();
		TABTITLES[1] = getString(R.string.tabUserDealsHistory).toUpperCase();

		setContentView(R.layout.title_pager);

		// A missing extra gives null, which the guard below accepts.
		perUserFeed = (PerUserFeed) getIntent().getSerializableExtra("perUserFeed");

		// Passing this makes the activity the listener for tasks the pages start.
		adapter = new UserDealsPagerAdapter(getSupportFragmentManager(), this);
		// The vouchers must reach the adapter before the pager builds page 0. A feed without a
		// voucher list leaves the first tab empty.
		if (perUserFeed != null && perUserFeed.getVoucher() != null && perUserFeed.getVoucher().getVoucherList() != null)
			adapter.setVoucherInfo(perUserFeed.getVoucher().getVoucherList().getVoucherInfos());

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (PagerTabStrip) findViewById(R.id.indicator);
		indicator.setDrawFullUnderline(true);
		indicator.setTabIndicatorColor(getResources().getColor(R.color.yellow));
	}

	/**
	 * Result of the "voucherDetail" task started by a tab: opens the voucher, or the error screen.
	 */
	@Override
	public void onTaskCompleted(String name, Object results) {
		if (name.equalsIgnoreCase("voucherDetail")) {
			VoucherDetail voucherDetail = (VoucherDetail) results;
			// An error element without an id counts as success, which matches replies that always
			// carry <error/>. Only an error with an id goes to the error screen, and that id is
			// passed on.
			if (voucherDetail.getError() == null || voucherDetail.getError().getId() == null) {
				Intent intent = new Intent(this, VoucherDetailActivity.class);
				intent.putExtra("voucherDetail", voucherDetail);
				startActivity(intent);
			} else
				GlamooFunctions.startErrorActivity(this, voucherDetail.getError().getId(), null);
		}
	}

	@Override
	public void onTaskFailed(String taskName) {
		// Any failed task, whatever its name, opens the generic error screen with neither an id
		// nor a message.
		GlamooFunctions.startErrorActivity(this, null, null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			// Only CLEAR_TOP is set here: the activities above an existing MainActivity are
			// finished, but SINGLE_TOP is not added as it is on the login screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sent on every onStart, so returning from the voucher detail counts as another view.
		tracker.sendView("/User Deals");
	}
}
