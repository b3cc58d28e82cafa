/*
 * Pages two voucher lists, current vouchers and history, both built once in the constructor. The
 * first tab receives whatever list setVoucherInfo last stored. The history tab starts a voucher
 * search each time getItem serves it, using the session and username saved in the UserInfo
 * preferences.
 */
package it.seat.fe.mobile.glamoodroid.presentation.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import it.seat.fe.mobile.glamoodroid.UserDealsActivity;
import it.seat.fe.mobile.glamoodroid.model.VoucherInfo;
import it.seat.fe.mobile.glamoodroid.presentation.tab.UserDealsListFragment;

import java.util.List;

public class UserDealsPagerAdapter extends FragmentPagerAdapter {

	private Fragment[] fragments;
	/**
	 * May still be null if getItem runs before setVoucherInfo; it is passed on to the tab
	 * unchanged.
	 */
	private List<VoucherInfo> voucherInfo;
	private SharedPreferences sharedP;


	public UserDealsPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		sharedP = context.getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
		fragments = new Fragment[2];
		fragments[0] = UserDealsListFragment.newInstance("voucher");
		fragments[1] = UserDealsListFragment.newInstance("history");
	}

	public void setVoucherInfo(List<VoucherInfo> infos) {
		this.voucherInfo = infos;
	}


	@Override
	public Fragment getItem(int page) {

		switch (page) {
		case 0:
			UserDealsListFragment voucherTab = ((UserDealsListFragment) fragments[page]);
			voucherTab.setVoucherInfo(voucherInfo);
			return voucherTab;
		case 1:
			UserDealsListFragment historyTab = ((UserDealsListFragment) fragments[page]);

			// A missing value falls back to the literal string "null", not to a null reference.
			String session = sharedP.getString("session", "null");
			String user = sharedP.getString("username", "null");
			historyTab.searchVouchers(session,user);
			return historyTab;
		}
		return null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return UserDealsActivity.TABTITLES[position % UserDealsActivity.TABTITLES.length];
	}

	@Override
	public int getCount() {
		// Always two pages, matching the two fragments built in the constructor.
		return fragments.length;
	}



}
