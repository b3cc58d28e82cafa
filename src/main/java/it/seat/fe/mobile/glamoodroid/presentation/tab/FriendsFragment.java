/*
 * Loads the signed-in user's friends in the background and lists them, or shows an error panel
 * when none come back. onCreateView starts a SearchFriendsTask from the session and username kept
 * in the "UserInfo" preferences. This fragment, as the task's listener, fills the adapter in
 * onTaskCompleted and caches the reply. Because the instance is retained, a later onCreateView
 * reuses that cached reply and adapter instead of querying again.
 */
package it.seat.fe.mobile.glamoodroid.presentation.tab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.MainActivity;
import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.Friend;
import it.seat.fe.mobile.glamoodroid.model.FriendList;
import it.seat.fe.mobile.glamoodroid.presentation.adapter.FriendsAdapter;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.task.SearchFriendsTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This fragment represents the user's friends
 * 
 */
public class FriendsFragment extends FragmentWithTasks implements TaskListener{
	
	private String action;
	private FriendsAdapter adapter;
	/**
	 * Set only after a reply without an error id. While it is null, a new view may start another
	 * search.
	 */
	private FriendList friendsListPointer;
	private ListView friendslist;
	private ViewGroup root;
	private SharedPreferences sharedP;

	
	public static FriendsFragment newInstance(String action){
		FriendsFragment friendsFragment = new FriendsFragment();
		// action is kept on the field, not in the arguments bundle, which is left empty.
		friendsFragment.action = action;
		Bundle args = new Bundle();
		friendsFragment.setArguments(args);
		return friendsFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        this.setHasOptionsMenu(true);
        this.setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.root = (ViewGroup)inflater.inflate(R.layout.friends_fragment, null);
		friendslist = (ListView)root.findViewById(R.id.friendsList);
		// A search starts only when no reply is cached and no task is still running; if one is
		// running, its callback fills the list later. Without both session and username stored, no
		// task starts and the list stays empty.
		if(this.friendsListPointer == null && (task == null || task.getStatus() == AsyncTask.Status.FINISHED)){
			adapter = new FriendsAdapter(this.getActivity(), R.layout.friend_row, new ArrayList<Friend>());
			
			sharedP = GlamooApplication.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			if(sharedP.contains("session") && sharedP.contains("username")){
				String session = sharedP.getString("session", "null");
				String username = sharedP.getString("username", "null");
				task = new SearchFriendsTask("friends",MainActivity.getMainActivityReference());
				task.addListener(this);
				task.execute(new String[]{session, username});
			}
			
		}else if(this.friendsListPointer != null){
			// A cached reply with no friend list shows the error panel again instead of the
			// retained adapter.
			if(this.friendsListPointer.getFriends() == null){
				showErrorLayout();
			}else{
				friendslist.setAdapter(adapter);
			}
			
		}

		return root;
	}


	@Override
	public void onTaskCompleted(String taskName, Object results) {
		FriendList friendList = (FriendList)results;
		// == compares references, so this branch runs only when the task passes back the same
		// interned "friends" literal it was constructed with.
		if(taskName == "friends"){
			if(friendList.getError().getId() == null){
				List<Friend> friends = friendList.getFriends();
				if(friends != null){
					for (Friend f : friends) {
						adapter.add(f);
					}
					friendslist.setAdapter(adapter);
				}else{
					showErrorLayout();
				}			
			
				// The reply is cached even when friends is null, so the next view shows the error
				// panel again without a new request.
				this.friendsListPointer = friendList;
			}
			else{
				// A reply with an error id opens the error screen and is not cached, so the next
				// onCreateView tries the search again.
				GlamooFunctions.startErrorActivity(this.getActivity(), friendList.getError().getId(), null);
				return;
			}
		}	
	}

	@Override
	public void onTaskFailed(String taskName) {
		GlamooFunctions.startErrorActivity(this.getActivity(), null, null);
	}


	/**
	 * Needs root from onCreateView. It reveals the error layout, sets its fixed message and hides
	 * the list.
	 */
	public void showErrorLayout() {
		LinearLayout errorLayout = (LinearLayout) root.findViewById(R.id.friendsErrorLayout);
		errorLayout.setVisibility(View.VISIBLE);
		TextView errorMessageView = (TextView)errorLayout.findViewById(R.id.errorMessage);
		errorMessageView.setText("Non sono presenti amici che usano l'applicazione Glamoo");
		this.friendslist.setVisibility(View.GONE);
	}


}
