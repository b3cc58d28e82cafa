/*
 * Lists the deals received in the deals intent extra through a DealsAdapter in wishList mode.
 * Tapping a row with an id starts DealDetailTask, and its result opens DetailActivity or the error
 * screen through the TaskListener callbacks. The options menu can return home or show the same
 * list on a map.
 */
package it.seat.fe.mobile.glamoodroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.Deal;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.DealsAdapter;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.task.DealDetailTask;

import java.util.ArrayList;

public class WishListActivity extends CoreActivity implements TaskListener {

	private ArrayList<Deal> deals;
	private DealsAdapter adapter;
	private ListView list;
	private GoogleAnalytics gaInstance;
	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// gestione Analytics
		gaInstance = GoogleAnalytics.getInstance(this);
		tracker = gaInstance.getTracker("UA-00000000-0");

		setContentView(R.layout.wish_activity);

		// This list feeds the adapter and is also the one sent to the map screen.
		deals = (ArrayList<Deal>) getIntent().getSerializableExtra("deals");

		adapter = new DealsAdapter(WishListActivity.this, R.layout.deal_row,
				"wishList", deals);
		list = (ListView) findViewById(R.id.othersList);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Deal singleDeal = (Deal) parent.getItemAtPosition(position);

				// creo l'oggetto "dealDetailTask" assegnando l'istanza di this
				// come listener
				DealDetailTask dealDetailTask = new DealDetailTask(
						"dealdetail", WishListActivity.this);
				dealDetailTask.addListener(WishListActivity.this);
				if (singleDeal.getId() != null) {
					dealDetailTask.execute(singleDeal.getId());
				}
			} // fine metodo
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	// gestione del pulsante Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// aggiorna il menu con la lista di items
		getMenuInflater().inflate(R.menu.deals_list_menu, menu);
		return true;
	}

	// risposta alla richiesta del dettaglio dell'offerta
	@Override
	public void onTaskCompleted(String task, Object o) {
		// Every completed task is read as a DealDetail, since DealDetailTask is the only task this
		// screen listens to.
		DealDetail dealDetail = (DealDetail) o;
		// A null error id means the detail loaded; otherwise the id is handed to the error screen.
		if (dealDetail.getError().getId() == null) {
			Intent intent = new Intent(getApplicationContext(),
					DetailActivity.class);
			intent.putExtra("dealDetail", dealDetail);
			startActivity(intent);
		} else {
			GlamooFunctions.startErrorActivity(WishListActivity.this,
					dealDetail.getError().getId(), null);
		}
	}

	// gestisco l'evento di fallimento della url
	@Override
	public void onTaskFailed(String task) {
		GlamooFunctions.startErrorActivity(WishListActivity.this,
				null, null);
	}

	// gestisco l'evento del menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings back an existing MainActivity and removes the screens above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.listing_on_map:
			// The same deal list shown here is passed to the map screen under the deals key.
			showListingOnMap(deals);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	private void showListingOnMap(ArrayList<Deal> deals) {
		Intent intent = new Intent(getApplicationContext(),
				ListingOnMapActivity.class);
		intent.putExtra("deals", deals);
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A view hit is sent each time the screen starts, including returns from the detail or map
		// screens.
		tracker.sendView("/Wish List");
	}

}
