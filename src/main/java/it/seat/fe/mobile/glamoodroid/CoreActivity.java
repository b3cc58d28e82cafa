package it.seat.fe.mobile.glamoodroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import it.seat.fe.mobile.glamoodroid.service.MyLocation;

/**
 * Core Activity class; all the activities of the application which want to use the refactored layout must extend this
 */
public abstract class CoreActivity extends ActionBarActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// Customize the action bar
		ActionBar actionBar = getSupportActionBar();

		// getSupportActionBar is null under a theme without an action bar, so subclasses need an
		// action-bar theme.
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		
		/**
		 * Declaring once the location of the user - We must avoid reinstantiating the object
		 */
		MyLocation gps = MyLocation.getInstance();
		// This runs in every subclass's onCreate, always against the single shared MyLocation
		// instance.
		gps.buildGoogleApiClient();
		gps.connect();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);//must store the new intent unless getIntent() will return the old one
	}
	
	public void onResume(Bundle savedInstanceState){
		super.onResume();
	}
	
	
	/**
	 * Function which generically creates a Fragment to put in a specific view
	 * @param fragment class name of the fragment to create
	 * @param options bundle with settings for the fragment
	 * @param placeholder id of the View under which add the fragment
	 * @return the Fragment object
	 */
	public Fragment createFragment(String fragment, Bundle options, int placeholder) {

		FragmentManager manager;
		Fragment frag = null; 

		// generate an empty bundle object if no options declared
		if (options == null) {
			// The fragment always receives a non-null arguments bundle.
			options = new Bundle();
		}

		
		try {
			// fragment must be a fully qualified class name with a public no-arg constructor. It
			// is also used as the transaction tag, so findFragmentByTag(fragment) finds it later.
			Class<?> fragmentClass = Class.forName(fragment);

			frag = (Fragment) fragmentClass.newInstance();
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
			throw new IllegalArgumentException(fragment, e);
		}

		// add bundle data to the fragment
		frag.setArguments(options);

		// include created fragment into placeholder node
		manager = getSupportFragmentManager();
		// replace removes whatever the placeholder currently holds. commit is asynchronous, so the
		// returned fragment may not be attached yet.
		manager.beginTransaction()
		.replace(placeholder, frag, fragment)
		.commit();

		return frag;

	}

}
