package it.seat.fe.mobile.glamoodroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.MainPagerAdapter;
import it.seat.fe.mobile.glamoodroid.presentation.tab.DealsListFragment;
import it.seat.fe.mobile.glamoodroid.presentation.tab.FriendsFragment;
import it.seat.fe.mobile.glamoodroid.presentation.tab.LoginTab;
import it.seat.fe.mobile.glamoodroid.presentation.tab.NewsFragment;
import it.seat.fe.mobile.glamoodroid.stub.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J2-J5: home tabs, category filter and paging, home menu and dialogs, links. */
public class HomeJobsTest extends AppTestBase {

	private SharedPreferences prefs;

	@Before
	public void loggedOut() {
		prefs = app.getSharedPreferences("UserInfo", 0);
		prefs.edit().remove("session").remove("username").remove("CityId").remove("City").commit();
		Tracker.HITS.clear();
	}

	@Test
	public void j2HomeTabsFillFromTheServer() {
		// Milano chosen as city, as CitySelectionActivity stores it; the device is in Rome
		prefs.edit().putString("City", "Milano").putString("CityId", "2").putFloat("Latitude", 45.4642f).putFloat("Longitude", 9.19f).commit();
		MainActivity main = launch();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		List<Deal> first = new ArrayList<Deal>();
		for (int i = 0; i < 3; i++) {
			pager.setCurrentItem(i);
			ListView list = list(main, i);
			assertTrue(Host.settle(() -> !deals(list).isEmpty() && list.getChildCount() > 0, 10000));
			first.add(deals(list).get(0));
			// a row: distance, merchant, title, discount, price
			assertTrue(Host.texts(list.getChildAt(0)).matches("(?s).*\\d+[.,]\\d km \\| .+ \\| .+ \\| € \\d+[.,]\\d\\d"));
		}
		// top 10 from Milano's coordinates, highlights and near from the device's
		assertTrue(first.get(0).getDistance() > 400);
		assertTrue(first.get(1).getDistance() < 10);
		assertTrue(first.get(2).getDistance() < 10);
		pager.setCurrentItem(3);
		assertTrue(tab(main, 3) instanceof LoginTab);

		login("mario.rossi@example.com", "password1");
		main = launch();
		pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4);
		Host.settle(200);
		assertTrue(tab(main, 3) instanceof FriendsFragment);
		assertTrue(tab(main, 4) instanceof NewsFragment);
	}

	private static Fragment tab(MainActivity main, int i) {
		return main.getSupportFragmentManager().findFragmentByTag(MainPagerAdapter.makeFragmentName(R.id.pager, i));
	}

	private static ListView list(MainActivity main, int i) {
		Host.settle(() -> tab(main, i) != null && tab(main, i).getView() != null, 5000);
		return (ListView) tab(main, i).getView().findViewById(R.id.othersList);
	}

	private static List<Deal> deals(ListView list) {
		List<Deal> deals = new ArrayList<Deal>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof Deal) {
				deals.add((Deal) list.getItemAtPosition(i));
			}
		}
		return deals;
	}
}
