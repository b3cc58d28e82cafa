/*
 * Lists the signed-in user's deals of one type (action) under a sort spinner that sits in the list
 * as a header row. Picking a sort entry sets ascDesc and starts a SearchUserDealsTask with the
 * session, username, deal type, current position and a sort key. onTaskCompleted then refills the
 * adapter from the "voucher" or "history" feed. Tapping a row starts a VoucherDetailTask whose
 * listener is the host activity, not this fragment. The username and session these searches use
 * are read in onCreateView, before the spinner reports its first selection.
 */
package it.seat.fe.mobile.glamoodroid.presentation.tab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.PerUserFeed;
import it.seat.fe.mobile.glamoodroid.model.VoucherInfo;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.VouchersAdapter;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.MyLocation;
import it.seat.fe.mobile.glamoodroid.task.SearchUserDealsTask;
import it.seat.fe.mobile.glamoodroid.task.VoucherDetailTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserDealsListFragment extends FragmentWithTasks implements TaskListener, AdapterView.OnItemSelectedListener {

	/**
	 * Backs the adapter built in onCreateView; each successful search replaces this reference with
	 * the list from the feed.
	 */
	private ArrayList<VoucherInfo> vouchers = new ArrayList<VoucherInfo>();
	private VouchersAdapter adapter;
	private ListView list;
	private String username;
	private String session;
	private SharedPreferences sp;
	private String action;
	private ViewGroup root;
	private boolean ascDesc; //es: ascending = true; desc = false
	/**
	 * Stays -1 until the spinner first reports a position, so that first report, 0, never matches
	 * and always starts a search; it is kept across rotation because the instance is retained.
	 */
	private int sortPosition = -1;
	/**
	 * Header row holding the sort spinner.
	 */
	private View spin;
	
	public UserDealsListFragment(){}
	
	/**
	 * action is kept in the arguments too, so a fragment the system recreates gets it back. It goes
	 * to the adapter and is the deal type of every search.
	 */
	public static UserDealsListFragment newInstance (String action){
		UserDealsListFragment dealsTab = new UserDealsListFragment();
	    dealsTab.action = action;
	    Bundle args = new Bundle();
	    args.putString("action", action);
	    dealsTab.setArguments(args);
 	   
	    return dealsTab;
	}
	
	/**
	 * Appends to the existing list and ignores null; nothing here refreshes the adapter.
	 */
	public void setVoucherInfo(List<VoucherInfo> voucherInfos)
	{
		if (voucherInfos != null) vouchers.addAll(voucherInfos);
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setHasOptionsMenu(true);
    	setRetainInstance(true);			// serve xk cosi al cambio di orientamento non va nuovamente a recuperare i voucher...
    	// Needs the arguments set by newInstance; reading them back restores action when the
    	// fragment is recreated.
    	action = getArguments().getString("action");
	   	
	}
    
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		root = (ViewGroup) inflater.inflate(R.layout.deals_listing_layout, null);
		
		if (vouchers != null)
		{
			list = (ListView) root.findViewById(R.id.othersList);
			adapter = new VouchersAdapter (getActivity(), R.layout.voucher_row, action, vouchers);
			
			// Inflated on its own and added as a list header, so the spinner scrolls with the
			// rows.
			spin = inflater.inflate(R.layout.sort_spinner, null);
			Spinner spinner = (Spinner)spin.findViewById(R.id.sort_spinner);
			ArrayAdapter<CharSequence> spinAdapter = ArrayAdapter.createFromResource(getActivity(),
			        R.array.sorting_array, android.R.layout.simple_spinner_item);
			spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinAdapter);
			// The spinner reports its initial selection once laid out. That triggers the first
			// search, sorted by "id" ascending; a rebuilt view starts at the sort already shown.
			if (sortPosition >= 0) spinner.setSelection(sortPosition);
			spinner.setOnItemSelectedListener(this);
			// The header goes in before setAdapter, which older ListView versions require.
			list.addHeaderView(spin);
			
			list.setAdapter(adapter);
			
			// The shared layout's category selector does not apply to this list.
			root.findViewById(R.id.category_radio_group).setVisibility(View.GONE);
			
			// Missing keys come back as the string "null", which the row click checks to decide
			// whether the user is logged in.
			sp = GlamooApplication.getContext().getSharedPreferences("UserInfo",Context.MODE_PRIVATE);
			username=sp.getString("username", "null");
			session=sp.getString("session", "null");
			
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
			    @Override
			    public void onItemClick(AdapterView<?> a, View v, int position, long id) 
				{
			    	// getItemAtPosition goes through the header-aware adapter, so position already
			    	// accounts for the spinner row, which gives null.
			    	VoucherInfo selectedDeal = (VoucherInfo) a.getItemAtPosition(position);
			    	
			    	if (username!="null" && session!="null" && selectedDeal!=null && selectedDeal.getId()!=null) //prendo il voucher solo se sono loggato
			    	{
			    		// The inherited task field is reused; the result goes to the host
			    		// activity, which must implement TaskListener or the cast fails.
			    		task = new VoucherDetailTask ("voucherDetail",getActivity());
			    		task.addListener((TaskListener)getActivity());
			    		task.execute(username,session,selectedDeal.getId());
			    	}
			    	
				}
			});
			
		}
		else 
		{
			LinearLayout errorLayout = (LinearLayout)root.findViewById(R.id.dealsErrorLayout);
			errorLayout.setVisibility(View.VISIBLE);
			TextView  errorTV =(TextView)errorLayout.findViewById(R.id.errorMessage);
			errorTV.setText(R.string.no_deal);
			list.setVisibility(View.GONE); 
		}

		return root;
	}
	

	/**
	 * Uses the caller's session and username rather than the stored ones, a null context and the
	 * fixed "id" sort, and leaves ascDesc as it is.
	 */
	public void searchVouchers(String sessionID, String usernameID)
	{
		MyLocation gps = MyLocation.getInstance();
		float latitude = gps.getLatitude();
		float longitude = gps.getLongitude();
		SearchUserDealsTask task = new SearchUserDealsTask(action, null);
    	task.addListener(this);
    	task.execute (sessionID, usernameID, action , ""+latitude, ""+longitude, "id");
	}
	
	@Override
	public void onTaskCompleted(String token, Object result)
	{
		
		if (token == "voucher")
		{
			PerUserFeed feed = (PerUserFeed)result;
			if (feed != null)
			{
				// Success needs both a voucher section and no error id; otherwise the feed's error
				// id is handed to the error screen.
				if ((feed.getVoucher() != null) && (feed.getError().getId() == null))
				{
					adapter.notifyDataSetChanged();
					adapter.clear();
					vouchers = (ArrayList<VoucherInfo>) feed.getVoucher().getVoucherList().getVoucherInfos();
					if (vouchers != null) 
					{
						// The search carries only the sort key, so direction is applied here: a
						// descending sort turns a returned [a, b, c] into [c, b, a] before the
						// rows are added.
						if (ascDesc == false) Collections.reverse(vouchers);
						
						for (VoucherInfo voucherInfo : vouchers)
						{
							adapter.add(voucherInfo);
						}		
					}
					else 
					{
						showErrorLayout();
					}
						
				}
				else GlamooFunctions.startErrorActivity(getActivity(),feed.getError().getId(),null);
			}
		}
		else if (token == "history")
		{
			PerUserFeed feed = (PerUserFeed)result;
			if (feed != null)
			{
				if ((feed.getHistory() != null) && (feed.getError().getId() == null))
				{
					adapter.notifyDataSetChanged();
					adapter.clear();
					vouchers = (ArrayList<VoucherInfo>) feed.getHistory().getHistoryList().getVoucherInfos();
					if (vouchers != null) 
					{
						if (ascDesc == false) Collections.reverse(vouchers);
						
						for (VoucherInfo voucherInfo : vouchers)
						{
							adapter.add(voucherInfo);
						}		
					}
					else 
					{
						showErrorLayout();
					}
						
				}
				else if (feed.getError().getId() != null) GlamooFunctions.startErrorActivity(getActivity(),feed.getError().getId(),null);
				else GlamooFunctions.startErrorActivity(getActivity(),null,null);
			}
			else GlamooFunctions.startErrorActivity(getActivity(),null,null);

		}

	}

	/**
	 * Any failed task, whatever its token, opens the generic error screen.
	 */
	@Override
	public void onTaskFailed(String token)
	{
		GlamooFunctions.startErrorActivity(getActivity(),null,null);
		
	}
	
	public ArrayList<VoucherInfo> getVouchers ()
	{
		return vouchers;
	}
	
	/**
	 * Adds nothing; state survives rotation through the retained instance.
	 */
	@Override
	public void onSaveInstanceState(Bundle saveBundle)
	{
		super.onSaveInstanceState(saveBundle);
	}
	
	/**
	 * Needs root and list from onCreateView; replaces the list with the no-deal message.
	 */
	public void showErrorLayout ()
	{
		LinearLayout errorLayout = (LinearLayout)root.findViewById(R.id.dealsErrorLayout);
		errorLayout.setVisibility(View.VISIBLE);
		TextView  errorTV =(TextView)errorLayout.findViewById(R.id.errorMessage);
		errorTV.setText(R.string.no_deal);
		list.setVisibility(View.GONE); 	
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{
		
		// Positions follow R.array.sorting_array: 0 and 1 sort by "id", 2 and 3 by "sc", even
		// positions ascending. Any other position, or the sort already shown, starts no search.
		if (position == sortPosition) return;
		// Recorded before searching, so a repeat report of the same position is ignored.
		sortPosition = position;
		switch (position)
        {
        case 0: // "id", ascending
        	ascDesc = true;
        	searchUserDeals("id", action);
            return;
            
        case 1: // "id", descending
        	ascDesc = false;
        	searchUserDeals("id", action);
            return;
            
        case 2: // "sc", ascending
        	ascDesc = true;
        	searchUserDeals("sc", action); 
        	return;
        	
        case 3: // "sc", descending
        	ascDesc = false;
        	searchUserDeals("sc", action);
        	return;
        }
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Unlike searchVouchers, uses the session and username read in onCreateView and passes the
	 * activity to the task; coordinates go as decimal strings from the MyLocation singleton.
	 */
	private void searchUserDeals(String sortMode, String typeDeals)
	{
		MyLocation gps = MyLocation.getInstance();
		float latitude = gps.getLatitude();
		float longitude = gps.getLongitude();
		SearchUserDealsTask task = new SearchUserDealsTask(typeDeals, getActivity());
    	task.addListener(this);
    	task.execute (session, username, typeDeals , ""+latitude, ""+longitude, sortMode);
    	
	}
	
}
