/*
 * Lists deals in a ListView and runs the searches that fill it: a category search from the radio
 * buttons, a next-page search triggered by scrolling, and a search by merchant. Each search starts
 * a SearchDealsTask with this fragment as listener and sets loading. onTaskCompleted then replaces
 * or extends totalDeals according to the task name, copies the new deals into the adapter and
 * clears loading. The scroll callbacks record whether the end of the list is visible. A next page
 * is fetched only when scrolling stops, no search is pending, the action is "near" and no end
 * marker (a deal with a null id) has arrived. Tapping a deal that has an id starts a
 * DealDetailTask whose result goes to the hosting activity.
 */
package it.seat.fe.mobile.glamoodroid.presentation.tab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.ListingOnMapActivity;
import it.seat.fe.mobile.glamoodroid.MainActivity;
import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.DealsList;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.DealsAdapter;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.MyLocation;
import it.seat.fe.mobile.glamoodroid.task.DealDetailTask;
import it.seat.fe.mobile.glamoodroid.task.SearchDealsTask;

import java.util.ArrayList;

public class DealsListFragment extends FragmentWithTasks  implements TaskListener, AbsListView.OnScrollListener {

	ListView list;
	private ArrayList<Deal> totalDeals;
	private ArrayList<Deal> deals;
	/**
	 * This is the listing mode. The values the code tests are "top10", "merchantDetail" and
	 * "near".
	 */
	private String action = "";
	private DealsAdapter adapter;
	ViewGroup root;
	private static Tracker tracker;
	private static GoogleAnalytics gaInstance;
	/**
	 * Set by onScroll; it is true while the last row is visible.
	 */
	private boolean loadable = false;
	/**
	 * Set by every searchDeals overload and cleared only at the end of a successful
	 * onTaskCompleted. It blocks a second page request while one is pending.
	 */
	private boolean loading = false;
	View spinner;
	/**
	 * Holds the item count when the end of the list was last reached; the next page starts right
	 * after it.
	 */
	private int currentLastItem;
	private String category;
	/**
	 * Set once a deal with a null id arrives, marking the end of the category, and reset on each
	 * category change.
	 */
	private boolean lastCategoryItem = false;
	private String trackCategory = "Tutte le Offerte";

	public static DealsListFragment newInstance(String action)
	{
		DealsListFragment dealsTab = new DealsListFragment();

		Bundle args = new Bundle();

		// action is kept in args too, so a fragment the system recreates gets it back in onCreate.
		dealsTab.action = action;
		args.putString("action", action);

		dealsTab.setArguments(args);
		return dealsTab;
	}

	public void setDeals(ArrayList<Deal> deals) {
		// The list is copied, so later changes made by the caller to its own list do not reach
		// totalDeals.
		this.totalDeals = new ArrayList<Deal>(deals);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		setRetainInstance(true);
		// action is read back from the arguments, which also covers a fragment the system
		// re-creates. A missing key gives an empty string.
		action = getArguments().getString("action", "");



		gaInstance = GoogleAnalytics.getInstance(getActivity());
		// The tracker is a static field shared by all instances, and each onCreate replaces it.
		tracker = gaInstance.getTracker("UA-00000000-0");

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// In merchant-detail mode, items from the activity and other fragments are removed first,
		// so only this menu shows.
		if (action.equalsIgnoreCase("merchantDetail")) {
			menu.clear();
		}
		inflater.inflate(R.menu.deals_list_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.listing_on_map:
			// The map opens only when there are deals and the first has an id; a null id marks an
			// end or empty entry.
			if (totalDeals!=null && !totalDeals.isEmpty() && totalDeals.get(0).getId()!=null) {
				showListingOnMap(totalDeals);
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Maps a radio button id to a colon-separated category list for the search, and sets
	 * trackCategory as a side effect. An unknown id returns null and leaves trackCategory
	 * unchanged. Every call clears lastCategoryItem so paging can resume for the new category.
	 */
	private String getCategory(int radioButtonId) {
		String category = null;

		switch (radioButtonId) {
		case R.id.everything_category_rb:
			category = "fashion:gadgets:home:health:hotelstravel:restaurants:food:events:experiences:club:services:wear:technology:brand";
			trackCategory = "Tutte le offerte";
			break;
		case R.id.food_category_rb:
			category = "restaurants:food";
			trackCategory = "Mangiare Bene";
			break;
		case R.id.shopping_category_rb:
			category = "fashion:gadgets:home:wear:technology:brand";
			trackCategory = "Shopping";
			break;
		case R.id.healthBeauty_category_rb:
			category = "health";
			trackCategory = "Salute e Bellezza";
			break;
		case R.id.travel_category_rb:
			category = "hotelstravel";
			trackCategory = "Viaggi e Weekend";
			break;
		case R.id.leisure_category_rb:
			category = "events:experiences:club:services";
			trackCategory = "Tempo libero";
			break;
		}


		lastCategoryItem = false;

		return category;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {

		root = (ViewGroup)inflater.inflate(R.layout.deals_listing_layout, null);
		list = (ListView)root.findViewById(R.id.othersList);

		// The adapter is built over totalDeals, which may still be null here. It is attached to
		// the list only when totalDeals is non-null.
		adapter = new DealsAdapter(GlamooApplication.getContext(), R.layout.deal_row, action, totalDeals);

		// The footer is added before setAdapter and then removed, so the ListView sets up footer
		// support. This lets onScrollStateChanged add the spinner footer again later, even on
		// older Android releases that allow addFooterView only before an adapter is set.
		spinner = inflater.inflate(R.layout.loading_more, null);
		list.addFooterView(spinner);
		if (totalDeals!=null) {
			list.setAdapter(adapter);
		}
		list.setOnScrollListener(this);
		list.removeFooterView(spinner); 


		RadioGroup categories = (RadioGroup) root.findViewById(R.id.category_radio_group);

		// The top10 and merchant-detail listings have no category filter, so the radio group is
		// hidden.
		if (action.equalsIgnoreCase("top10") || action.equalsIgnoreCase("merchantDetail")) {

			categories.setVisibility(View.GONE);

		}
		else {
			RadioButton everything_category_rb = (RadioButton) root.findViewById(R.id.everything_category_rb);
			RadioButton food_category_rb = (RadioButton) root.findViewById(R.id.food_category_rb);
			RadioButton shopping_category_rb = (RadioButton) root.findViewById(R.id.shopping_category_rb);
			RadioButton healthBeauty_category_rb = (RadioButton) root.findViewById(R.id.healthBeauty_category_rb);
			RadioButton travel_category_rb = (RadioButton) root.findViewById(R.id.travel_category_rb);
			RadioButton leisure_category_rb = (RadioButton) root.findViewById(R.id.leisure_category_rb);

			everything_category_rb.setOnClickListener(radioButtonListener);
			food_category_rb.setOnClickListener(radioButtonListener);
			shopping_category_rb.setOnClickListener(radioButtonListener);
			healthBeauty_category_rb.setOnClickListener(radioButtonListener);
			travel_category_rb.setOnClickListener(radioButtonListener);
			leisure_category_rb.setOnClickListener(radioButtonListener);
		}



		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				final Deal deal = (Deal) parent.getItemAtPosition(position);

				// A deal with a null id is the end-of-list marker and ignores taps.
				if (deal.getId()!=null) {					

					// The detail result goes to the hosting activity, which must implement
					// TaskListener, or the cast throws ClassCastException.
					task = new DealDetailTask("dealdetail", MainActivity.getMainActivityReference());
					task.addListener((TaskListener)getActivity());	
					// The event value is the deal price truncated to a long.
					tracker.sendEvent("Action : richiesta dettagli deal", "Deal ID: "+deal.getId(), "Categoria :"+deal.getCategory(), deal.getPrice().longValue());
					task.execute(deal.getId());
				}
			}

		});

		return root;
	}

	View.OnClickListener radioButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The chosen category is stored so that later page requests from scrolling reuse it.
			category = getCategory(v.getId());			
			Toast.makeText(getActivity(), trackCategory, Toast.LENGTH_SHORT).show();
			searchDeals(category);
		}
	};



	public void searchDeals(String category) {

		MyLocation gps = MyLocation.getInstance();
		SharedPreferences settings = GlamooApplication.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

		float latitude = gps.getLatitude();
		float longitude = gps.getLongitude();

		// For top10 with a saved city (CityId other than "-1"), the stored coordinates replace the
		// GPS ones, falling back to the MyLocation defaults.
		if (action.equalsIgnoreCase("top10") && !settings.getString("CityId", "-1").equalsIgnoreCase("-1")) {
			latitude = settings.getFloat("Latitude", MyLocation.DEFAULT_LAT);
			longitude = settings.getFloat("Longitude", MyLocation.DEFAULT_LON);
		}

		task = new SearchDealsTask("dealslist", action, category, MainActivity.getMainActivityReference());
		task.addListener(this);
		loading = true;

		String cityId = settings.getString("CityId", "");
		// The fifth and sixth arguments are left empty for a first page. The city id is sent as
		// saved, or empty when none is saved.
		task.execute(action, category, ""+latitude, ""+longitude, "",  "", cityId);

	}

	public void searchDeals(String category, int currentLastItem) {

		MyLocation gps = MyLocation.getInstance();
		SharedPreferences settings = GlamooApplication.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

		String cityId = settings.getString("CityId", "");
		float latitude = gps.getLatitude();
		float longitude = gps.getLongitude();
		// Requests a window of 15 items right after the last known one; for example,
		// currentLastItem 15 gives start 16 and end 30.
		int startItem = currentLastItem+1;
		int endItem =  startItem+14;


		// The task name "moreDetail" makes onTaskCompleted append to totalDeals instead of
		// replacing it.
		task = new SearchDealsTask("moreDetail", null);
		task.addListener(this);
		loading = true;

		task.execute(action, category, ""+latitude, ""+longitude, ""+startItem, ""+endItem, ""+cityId);

	}

	public void searchDeals(int merchantId) {

		MyLocation gps = MyLocation.getInstance();
		String category = "fashion:gadgets:home:health:hotelstravel:restaurants:food:events:experiences:club:services:wear:technology:brand";

		float latitude = gps.getLatitude();
		float longitude = gps.getLongitude();

		task = new SearchDealsTask("merchantDetail", null);
		task.addListener(this);
		loading = true;

		// Sends the range 1 to 65535 with city "-1", and the merchant id as the eighth argument.
		task.execute(action, category, ""+latitude, ""+longitude, "" + 1, "" + 65535, "-1", merchantId+"");

	}



	@Override
	public void onTaskCompleted(String taskName, Object results) {

		// The result is cast to DealsList for every task name.
		DealsList dealsList = (DealsList) results;
		if (dealsList.getError()==null) {

			deals = (ArrayList<Deal>) dealsList.getDeals();

			adapter.notifyDataSetChanged();

			// Only a "dealslist" result empties the adapter first. The "moreDetail" and
			// "merchantDetail" results add to what the adapter already holds.
			if (taskName.equalsIgnoreCase("dealslist")) {
				adapter.clear();

			}
			list.removeFooterView(spinner);  

			if (deals!=null) {

				if (taskName.equals("moreDetail")) {
					totalDeals.addAll(deals);
				}
				else {
					totalDeals = deals;
				}

				for (Deal deal : deals) {

					adapter.add(deal);

					// A deal with a null id marks the end of the category and stops further
					// paging.
					if (deal.getId()==null) {
						lastCategoryItem = true;
					}
				}
			}

			// With fewer than 16 deals in total, the list is scrolled back to its first item.
			if (totalDeals.size() < 16){
				list.setSelectionAfterHeaderView();
			}

			loading = false;
		}
		else {
			GlamooFunctions.startErrorActivity(getActivity(), dealsList.getError().getId(), null);
		}
	}

	@Override
	public void onTaskFailed(String taskName) {
		GlamooFunctions.startErrorActivity(getActivity(), null, null);
	}

	private void showListingOnMap(ArrayList<Deal> deals) {

		Intent intent = new Intent(getActivity().getApplicationContext(), ListingOnMapActivity.class);
		intent.putExtra("deals", deals);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// True when the last visible row is the last item. For example, first 10 plus visible 6
		// against a total of 16 gives 16 >= 16, which is true.
		boolean loadMore =
				firstVisibleItem + visibleItemCount >= totalItemCount;

		if(loadMore)
		{
			loadable = true;
			// The count at this moment becomes the point the next page starts after.
			currentLastItem = totalItemCount;
		}

		if (!loadMore) {
			loadable = false;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Loading waits for scrolling to stop, so one fling triggers at most one request.
		if( scrollState == SCROLL_STATE_IDLE )
		{
			if(loadable && !loading && action.equals("near"))
			{
				if (!lastCategoryItem) {
					// Shows the spinner footer and jumps to it, then asks for the page after
					// currentLastItem in the stored category.
					list.addFooterView(spinner);  
					list.setSelection(list.getCount());
					searchDeals(category, currentLastItem);
				}
			}
		}

	}

	/**
	 * Returns only the batch from the most recent successful result, not the whole accumulated
	 * list in totalDeals.
	 */
	public ArrayList<Deal> getDeals() {
		return deals;
	}



	@Override
	public void onStart() {
		super.onStart();

		SharedPreferences settings = GlamooApplication.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		String city = settings.getString("City", "Posizione attuale");
		
		// On every start, sends an event with the category label, the action, the city name and
		// the last item count. When no city is saved, the city falls back to a fixed label.
		tracker.sendEvent(trackCategory, action, "Città " + city, Long.parseLong(currentLastItem+""));

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);


	}


}
