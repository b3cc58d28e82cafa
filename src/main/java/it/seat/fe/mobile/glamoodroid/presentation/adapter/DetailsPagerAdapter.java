/*
 * Supplies the five tabs of a deal's detail screen to a ViewPager, building all five fragments up
 * front from one DealDetail. Most pages come back exactly as built. The contact page and the
 * merchant-deals page start loading their data the first time getItem reaches them, and reuse what
 * they already hold on later calls. Two static helpers read a raw resource into a string and build
 * the tag under which a pager-attached fragment is stored.
 */
package it.seat.fe.mobile.glamoodroid.presentation.adapter;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import it.seat.fe.mobile.glamoodroid.DetailActivity;
import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.MerchantDetail;
import it.seat.fe.mobile.glamoodroid.presentation.tab.ContactTab;
import it.seat.fe.mobile.glamoodroid.presentation.tab.DealsListFragment;
import it.seat.fe.mobile.glamoodroid.presentation.tab.DetailTab;
import it.seat.fe.mobile.glamoodroid.presentation.tab.ReviewTab;
import it.seat.fe.mobile.glamoodroid.presentation.tab.SummaryTab;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DetailsPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Fixed at five slots, and getCount returns this length, so the page indices 0 to 4 handled in
	 * getItem must match these slots.
	 */
	private Fragment[] fragments;
	private DealDetail dealDetail;
	/**
	 * Handed to the deals page when that page has no list yet, just before its search starts.
	 */
	private ArrayList<Deal> defaultDeals = new ArrayList<Deal>();

	public DetailsPagerAdapter(FragmentManager fm, DealDetail dealDetail) {
		super(fm);
		this.dealDetail = dealDetail;
		fragments = new Fragment[5];
		fragments[0] = DetailTab.newInstance(dealDetail);
		fragments[1] = SummaryTab.newInstance(dealDetail);
		fragments[2] = ContactTab.newInstance();
		fragments[3] = DealsListFragment.newInstance("merchantDetail");
		fragments[4] = ReviewTab.newInstance(dealDetail);
	}

	@Override
	public Fragment getItem(int page) {

		switch (page) {
		case 0:
			return fragments[page];
		case 1:
			return fragments[page];
		case 2:
			ContactTab contactTab = ((ContactTab) fragments[page]);
			// On the first visit the merchant data is loaded; on later visits the stored detail is
			// shown again without another lookup.
			if (contactTab.getMerchantDetail() == null) {
				// GLAMOO MERCHANT
				if (dealDetail.getIdMerchant() == 5162) {
					String xml = "";
					// This merchant's details are read from a bundled raw XML resource instead of
					// being searched. If reading fails, xml stays empty and is still passed to
					// fromXml.
					try {
						xml = DetailsPagerAdapter.convertStreamToString(GlamooApplication.getContext().getResources().openRawResource(R.raw.glamoomerchant));
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					MerchantDetail merch = MerchantDetail.fromXml(xml);
					merch.setMerchantRetinaImage(dealDetail.getMerchantRetinaImage());
					contactTab.setMerchantDetail(merch);
				} else {
					// Any other merchant is looked up by merchant id together with deal id.
					contactTab.searchMerchant(dealDetail.getIdMerchant(), dealDetail.getId());
				}
			} else {
				contactTab.showMerchantDetail(contactTab.getMerchantDetail());
			}
			return contactTab;
		case 3:
			DealsListFragment dealListFragment = ((DealsListFragment) fragments[page]);
			// The search runs only while the page has no list, so returning to the tab does not
			// fetch again.
			if (dealListFragment.getDeals() == null) {
				dealListFragment.setDeals(defaultDeals);
				dealListFragment.searchDeals(dealDetail.getIdMerchant().intValue());
			}
			return dealListFragment;
		case 4:
			return fragments[page];
		}
		return null;

	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo wraps positions past the end of the title array; with three titles, position
		// 4 gets title 1.
		return DetailActivity.TABTITLES[position % DetailActivity.TABTITLES.length];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	/**
	 * Reads the stream line by line and joins the lines with no separator, so line breaks are
	 * dropped. Read errors propagate to the caller, and the stream is closed after a full read.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		is.close();
		return sb.toString();
	}

	/**
	 * Builds the tag that FragmentPagerAdapter gives the fragments it attaches, so callers can
	 * find one with findFragmentByTag; pager id 7 and index 2 give android:switcher:7:2.
	 */
	public static String makeFragmentName(int viewPagerId, int index) {
		return "android:switcher:" + viewPagerId + ":" + index;
	}
}
