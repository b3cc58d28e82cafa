/*
 * Pages a login tab and a registration tab, both built once in the constructor and returned
 * unchanged by getItem.
 */
package it.seat.fe.mobile.glamoodroid.presentation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import it.seat.fe.mobile.glamoodroid.GlamooLoginActivity;
import it.seat.fe.mobile.glamoodroid.presentation.tab.LoginTab;
import it.seat.fe.mobile.glamoodroid.presentation.tab.RegistrationTab;

public class LoginPagerAdapter extends FragmentPagerAdapter {

	private Fragment[] fragments = new Fragment[2];

	
	public LoginPagerAdapter(FragmentManager fm) {
		super(fm);
		fragments[0] = LoginTab.newInstance();
		fragments[1] = RegistrationTab.newInstance();
	}

	@Override
	public Fragment getItem(int page) {
		switch (page) {
		case 0:
			return fragments[page];
		case 1:
			return fragments[page];
		}
		return null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return GlamooLoginActivity.TABTITLES[position % GlamooLoginActivity.TABTITLES.length];
	}

	@Override
	public int getCount() {
		// The count comes from the title array, not from the fragments; with more than two titles,
		// getItem returns null for the extra pages.
		return GlamooLoginActivity.TABTITLES.length;
	}

}
