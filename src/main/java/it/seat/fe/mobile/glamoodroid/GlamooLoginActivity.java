/*
 * Hosts a two-page pager for login and registration. onCreate fills the shared tab titles,
 * inflates the pager layout, attaches a LoginPagerAdapter and styles the tab strip. The titles
 * must be written before setAdapter, because the adapter reads TABTITLES whenever the pager asks
 * for a page title. The Up button returns to MainActivity.
 */
package it.seat.fe.mobile.glamoodroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import it.seat.fe.mobile.glamoodroid.presentation.adapter.LoginPagerAdapter;

/**
 * Login and registration tabs. The caller's "origin" extra stays on this activity's intent, where
 * both tabs read it.
 */
public class GlamooLoginActivity extends CoreActivity {

	/**
	 * Shared by every instance and refilled in onCreate. LoginPagerAdapter counts its pages from
	 * this array, so it must keep two entries.
	 */
	public static final String[] TABTITLES = new String[2];
	private ViewPager pager;
	private PagerTabStrip indicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The titles are set before setContentView and setAdapter, so the pager never reads an
		// empty slot.
		TABTITLES[0] = getString(R.string.tabLoginLogin).toUpperCase();
		TABTITLES[1] = getString(R.string.tabLoginRegistration).toUpperCase();

		setContentView(R.layout.title_pager);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new LoginPagerAdapter(getSupportFragmentManager()));

		indicator = (PagerTabStrip) findViewById(R.id.indicator);
		indicator.setDrawFullUnderline(true);
		indicator.setTabIndicatorColor(getResources().getColor(R.color.yellow));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only Up is consumed here; every other item goes to CoreActivity, whose answer is
		// returned.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity and
			// hands it this intent instead of creating a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
