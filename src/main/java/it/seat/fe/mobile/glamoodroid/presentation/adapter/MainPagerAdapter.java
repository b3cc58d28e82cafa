/*
 * Feeds the main screen's pager with three deal lists built up front, then a friends or login
 * page, then a news page. The last two are chosen by whether a session is stored in the UserInfo
 * preferences. The list passed to setDeals is handed to the deal pages, and getCount hides the
 * last page when no session exists.
 */
package it.seat.fe.mobile.glamoodroid.presentation.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import it.seat.fe.mobile.glamoodroid.MainActivity;
import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.presentation.tab.DealsListFragment;
import it.seat.fe.mobile.glamoodroid.presentation.tab.FriendsFragment;
import it.seat.fe.mobile.glamoodroid.presentation.tab.LoginTab;
import it.seat.fe.mobile.glamoodroid.presentation.tab.NewsFragment;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter {
	private Fragment[] fragments;
	/**
	 * Null until setDeals is called, and getItem dereferences it for pages 0 to 2, so setDeals
	 * must be called first.
	 */
	private ArrayList<Deal> defaultDeals;
	private SharedPreferences sharedPref;

	public MainPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		sharedPref = context.getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
		fragments = new Fragment[5];
		fragments[0] = DealsListFragment.newInstance("top10");
		fragments[1] = DealsListFragment.newInstance("highlights");
		fragments[2] = DealsListFragment.newInstance("near");
	}

	public void setDeals(ArrayList<Deal> deals) {
		this.defaultDeals = deals;
	}

	
	@Override
	public Fragment getItem(int page) {

		switch (page) {
		case 0:
		case 1:
		case 2:
			DealsListFragment f = ((DealsListFragment) fragments[page]);
			f.setDeals(defaultDeals);
			// The list is cleared after the hand-off, so the next deal page served finds it empty
			// and starts its own search with an empty query.
			if (!defaultDeals.isEmpty()) {
				defaultDeals.clear();
			} else if (defaultDeals.isEmpty()) {
				f.searchDeals("");
			}
			return f;
		case 3:
			// A new fragment is built on each call, so a login or logout between calls changes
			// which page is returned.
			if (sharedPref.getString("session", null) != null) {
				fragments[3] = FriendsFragment.newInstance("friends");
				return fragments[3];
			} else {
				fragments[3] = LoginTab.newInstance();
				return fragments[3];
			}
		case 4:
			if (sharedPref.getString("session", null) != null) {
				// Created once while a session exists, then reused.
				if(fragments[4] == null){
					fragments[4] = NewsFragment.newInstance("news");
				}
				return fragments[4];
			} else {
				return null;
			}
		}
		return null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return MainActivity.TABTITLES[position % MainActivity.TABTITLES.length];
	}

	@Override
	public int getCount() {
		// Slots 3 and 4 start null and are filled by getItem. Without a session the count is 4,
		// which hides the news page; with a session it is 5.
		return sharedPref.getString("session", null) == null ? (fragments.length-1) : fragments.length;
	}

	public static String makeFragmentName(int viewPagerId, int index) {
		return "android:switcher:" + viewPagerId + ":" + index;
	}
}
