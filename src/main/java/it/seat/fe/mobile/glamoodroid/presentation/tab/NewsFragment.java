package it.seat.fe.mobile.glamoodroid.presentation.tab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.MainActivity;
import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.Update;
import it.seat.fe.mobile.glamoodroid.model.UpdatesList;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.UpdatesAdapter;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.task.DealDetailTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment containing updates from the logged user's friends.
 */
public class NewsFragment extends Fragment {

	/**
	 * Fields survive configuration changes because onCreate retains the instance, so a recreated
	 * view can reuse the adapter and the last loaded list without asking the server again.
	 */
	private UpdatesAdapter adapter;
	private SharedPreferences sharedP;
	private ViewGroup root;
	private ListView newsList;
	private UpdatesList updatesListPointer;
	private String action;
	private UpdatesListLoading loading;

	/**
	 * Size of the requested range. With currentFirstItem at 1, the first request asks for start
	 * "1" and end "21".
	 */
	private static final int NEXT_UPDATES = 20;
	private int currentFirstItem = 1;

	/**
	 * The action is kept in a field, not in the arguments bundle, which is set but left empty.
	 */
	public static NewsFragment newInstance(String action) {
		NewsFragment newsFragment = new NewsFragment();
		Bundle args = new Bundle();
		newsFragment.action = action;
		newsFragment.setArguments(args);
		return newsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retaining the instance keeps updatesListPointer and adapter alive, which onCreateView
		// relies on to tell a first load from a rebuilt view.
		setRetainInstance(true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		root = (ViewGroup) inflater.inflate(R.layout.updates_fragment, null);
		newsList = (ListView) root.findViewById(R.id.updatesList);

		// A null updatesListPointer means no load has succeeded yet. The adapter starts empty and
		// is attached to the list only when results arrive. A load still running keeps both.
		if (updatesListPointer == null && (loading == null || loading.getStatus() == AsyncTask.Status.FINISHED)) {

			adapter = new UpdatesAdapter(getActivity(), R.layout.updates_row,
					new ArrayList<Update>());
			lookupNewUpdates(currentFirstItem);
		} else if (updatesListPointer != null) {

			// A retained result with no updates shows the error layout again instead of reloading.
			if (updatesListPointer.getUpdates() == null) {
				showErrorLayout();
			} else {

				newsList.setAdapter(adapter);
			}
		}

		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Update update = (Update) parent.getItemAtPosition(position);

				DealDetailTask task = new DealDetailTask("dealdetail",
						MainActivity.getMainActivityReference());
				task.addListener((TaskListener) getActivity());
				// Updates without an object id ignore the click. The task is created but never
				// executed.
				if (update.getObjectID() != null) {
					task.execute(update.getObjectID());
				}
			}
		});

		return root;
	}

	private void lookupNewUpdates(int firstItem) {
		// Nothing is requested unless both session and username are stored. In that case the list
		// stays empty and no error layout is shown.
		sharedP = GlamooApplication.getContext().getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		if (sharedP.contains("session") && sharedP.contains("username")) {
			String session = sharedP.getString("session", "null");
			String username = sharedP.getString("username", "null");

			loading = new UpdatesListLoading();
			// Bounds are sent as strings. firstItem 1 gives "1" and "21".
			loading.execute(session, username, "" + firstItem,
					"" + (firstItem + NEXT_UPDATES));
		}
	}

	/**
	 * Needs root and newsList from onCreateView. It hides the list and shows the fixed message in
	 * its place.
	 */
	public void showErrorLayout() {

		LinearLayout errorLayout = (LinearLayout) root
				.findViewById(R.id.updatesErrorLayout);
		errorLayout.setVisibility(View.VISIBLE);
		TextView text = (TextView) errorLayout.findViewById(R.id.errorMessage);
		text.setText("Non sono presenti aggiornamenti");
		newsList.setVisibility(View.GONE);
	}

	/**
	 * This class is responsible to manage the updates loading. It shows a modal
	 * dialog that hide the activity since the loading was terminated (correctly
	 * or not).
	 * 
	 */
	private class UpdatesListLoading extends
			AsyncTask<String, Void, UpdatesList> {

		/**
		 * Start and show a modal dialog. This dialog shows an animation until
		 * the loading process is complete.
		 */
		@Override
		protected void onPreExecute() {
			GlamooFunctions.setProgressDialog(getActivity(), "Attendere",
					"Caricamento in corso...", false);
			super.onPreExecute();
		}

		/**
		 * 
		 * @param parameters
		 *            parameters[0] is the session cookie, parameters[1]
		 *            is the username of the user, parameters[2] is the start id
		 *            for the updates loading, parameters[3] is the end id for the
		 *            updates loading.
		 * 
		 * @return an instance of UpdatesList
		 */
		@Override
		protected UpdatesList doInBackground(String... parameters) {
			Parameters params = new Parameters();

			params.set("session", parameters[0]);
			params.set("username", parameters[1]);
			params.set("start", parameters[2]);
			params.set("end", parameters[3]);

			GlamooConnector glamooConnector = new GlamooConnector();
			return glamooConnector.getFriendsNewsList(params);
		}

		/**
		 * Update the interface or display an error dialog if an error occurs
		 * during the loading.
		 * 
		 * @param list
		 *            an instance of UpdatesList, which contains a list of
		 *            updates.
		 */
		@Override
		protected void onPostExecute(final UpdatesList list) {
			GlamooFunctions.dismissProgressDialog();

			// A null error id means success. Otherwise the error activity is started and
			// updatesListPointer stays null, so the next onCreateView loads again.
			if (list.getError().getId() == null) {

				List<Update> updates = list.getUpdates();

				if (updates != null) {

					for (Update news : updates) {
						adapter.add(news);
					}
					// The adapter is attached only after all items are added.
					newsList.setAdapter(adapter);
				} else {
					showErrorLayout();
				}

				// Stored even when updates is null, so a rebuilt view shows the error layout
				// rather than fetching again.
				updatesListPointer = list;

			} else {
				GlamooFunctions.startErrorActivity(getActivity(), list
						.getError().getId(), null);
			}
		}
	}

}
