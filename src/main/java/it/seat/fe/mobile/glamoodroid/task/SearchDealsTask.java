/*
 * Searches deals by type, categories and coordinates, with optional paging, city and merchant
 * filters, and returns a DealsList through the base class's listener callbacks. The action and
 * categories given at construction decide whether an extra loading dialog is requested before the
 * base one.
 */
package it.seat.fe.mobile.glamoodroid.task;

import android.content.Context;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.DealsList;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.util.ArrayList;
import java.util.List;

public class SearchDealsTask extends AbstractGlamooTask {
	
	private List<TaskListener> listeners = new ArrayList<TaskListener>();
	private String name;
	/**
	 * Action, categories and context are copied here because the base class's fields are private
	 * and onPreExecute needs them.
	 */
	private String action;
	private String categories;
	private Context activityRef;
	
	/**
	 * Null action and categories mean onPreExecute never requests the extra dialog.
	 */
	public SearchDealsTask(String name, Context activity) {
		this(name, null, null, activity);
	}
	
	public SearchDealsTask(String name,String action, String categories, Context activity) {
		super(name,action, categories, activity);
		this.name = name;
		this.action = action;
		this.categories = categories;
		this.activityRef = activity;
	}

	/**
	 * With action "top10" and categories null, no extra dialog is requested. With action null and
	 * categories "5", it is. With action "search", it is, whatever the categories.
	 */
	@Override
	protected void onPreExecute() {
		// Whether this dialog appears depends on action and categories. super.onPreExecute then
		// shows the base deal-loading dialog only when no dialog is showing.
		if ( (action != null && !action.equals("top10") && !action.equals("highlights") && !action.equals("near")) ||
				(categories != null && !categories.equals("")) )
			GlamooFunctions.setProgressDialog(activityRef, "Attendere", "Caricamento in corso ...", false);
		super.onPreExecute();
	}

	@Override
	protected DealsList doInBackground(String... params) {

		Parameters parameters = new Parameters();
		parameters.set("searchtype", params[0]);
		parameters.set("categories", params[1]);
		parameters.set("lat", params[2]);
		parameters.set("lon", params[3]);
		
		// optional parameters, skipped when not passed
		try{
			// Absence is found only by array length. With five strings, start is set, params[5]
			// throws, and end, cityId and merchantId are all skipped.
			parameters.set("start", params[4]);
			parameters.set("end", params[5]);
		}catch(Exception e){
			
		}
		
		// Filters are positional: to send merchantId at index 7, the caller must also fill indexes
		// 4 to 6.
		try{
			parameters.set("cityId", params[6]);
		}catch(Exception e){
			
		}
		
		try{
			parameters.set("merchantId", params[7]);
		}catch(Exception e){
			
		}
		
		
		return new GlamooConnector().getDeals(parameters);

	}

}
