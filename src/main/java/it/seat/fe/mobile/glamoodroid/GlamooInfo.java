/*
 * Shows the app information screen: version name, two legal links and a hidden environment
 * switcher. Both links pick a production, test or dev URL from the "environment" preference and
 * open it in WebViewActivity. Tapping the switcher image enough times opens a single-choice
 * dialog. Picking an entry stores the new environment, removes the stored login keys, clears any
 * Facebook token and refreshes the hidden panel. toggleHiddenSettings shows the panel with the
 * environment and device ANDROID_ID whenever the environment is not production, and it resets the
 * shared tap counter.
 */
package it.seat.fe.mobile.glamoodroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;

import it.seat.fe.mobile.glamoodroid.service.AlertDialogBuilder;

public class GlamooInfo extends CoreActivity {

	//Number of click on the env-switcher button -- HIDDEN OPTION
	private static int tapCounter;
	/**
	 * Loaded in onCreate; showAlertDialog reads the current environment from it to preselect the
	 * dialog entry.
	 */
	private SharedPreferences settings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_glamoo_info);
        
        // reset tap counter 
        tapCounter = 0;
        
		// check the env if exists a shared preference
		settings = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        
        // hidden env switcher: opens the environment dialog after repeated taps
 		ImageView envSwitcher = ( ImageView) findViewById(R.id.env_switcher);
 		envSwitcher.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				// The counter starts at 0 and the check runs before the increment, so the sixth
 				// tap opens the dialog; if the dialog is dismissed without a choice the counter
 				// passes 5 and no dialog opens again until a reset.
 				if (tapCounter == 5) {
 					showAlertDialog(
 					getString(R.string.warning),
 					getString(R.string.linkToEnvinronment),
 					"PROD", "TEST", "ENV");
 				}
 				tapCounter++;
 			}
 		});
 		
        // Also sets tapCounter back to 0, so the panel matches the stored environment on every
        // entry to the screen.
        toggleHiddenSettings();
        
        
        // open the integration notes in the in-app web view
		TextView tvIntegration = (TextView) findViewById(R.id.legal_notes_integration);
		tvIntegration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
				String env = settings.getString("environment", "m.deals.example");
				String urlToCall = "http://www.deals.example/it/mobile/integrazione"; 
				// Matched by prefix: "test-m.deals.example" selects the test URL,
				// "dev-m.deals.example" the dev URL, and anything else the production URL.
				if (env.startsWith("test")){
					urlToCall = "http://test-www.deals.example/it/mobile/integrazione";
				}
				else if (env.startsWith("dev")){
					urlToCall = "http://dev-www.deals.example/it/mobile/integrazione";
				}
				
				Intent i = new Intent(GlamooInfo.this, WebViewActivity.class);
				i.putExtra("url", urlToCall);
				startActivity(i);
			}
		});
		
        // open the legal notes in the in-app web view
		TextView tvCopyright = (TextView) findViewById(R.id.legal_notes);
		tvCopyright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
				String env = settings.getString("environment", "m.deals.example");
				String urlToCall = "http://www.deals.example/it/mobile/cond"; 
				// Same prefix rule as the integration link above.
				if (env.startsWith("test")){
					urlToCall = "http://test-www.deals.example/it/mobile/cond";
				}
				else if (env.startsWith("dev")){
					urlToCall = "http://dev-www.deals.example/it/mobile/cond";
				}
				
				Intent i = new Intent(GlamooInfo.this, WebViewActivity.class);
				i.putExtra("url", urlToCall);
				startActivity(i);
			}
		});

		// to set app version
		String version = null;
	    // On a lookup failure version stays null and the version view is given null.
	    try {
			version = this.getPackageManager().getPackageInfo(getPackageName(),0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView tvAppVersion = (TextView) findViewById(R.id.app_version);
		tvAppVersion.setText(version);
		
	}
	
	@SuppressLint("NewApi")
	private void showAlertDialog(String... optionsDialog) {

		DialogInterface.OnClickListener dialogOnClickListener;
		AlertDialogBuilder valoreCampoInputDialog;

		String[] options = null;
		int selectedIndex = 0;

		// Only the fifth argument "ENV" builds the environment chooser; element 0 supplies the
		// dialog title.
		if (optionsDialog[4].equalsIgnoreCase("ENV")) {
		
			options = new String[] {
					"PROD", 
					"TEST", 
					"DEV"
			};
			
			String env = settings.getString("environment", "m.deals.example");
			// Only exact matches select PROD or TEST; any other stored value preselects DEV.
			if (env.compareTo("m.deals.example") == 0) {
				selectedIndex = 0;
			} else if (env.compareTo("test-m.deals.example") == 0) {
				selectedIndex = 1;
			} else {
				selectedIndex = 2;
			}
			
			dialogOnClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
					String newEnvironment = null;
					
					// which is the tapped entry's index in options, so 0, 1 and 2 map to PROD,
					// TEST and DEV.
					switch (which) {
						//"PROD"
					case 0:
						newEnvironment = "m.deals.example";
						break;
						//"TEST"
					case 1:
						newEnvironment = "test-m.deals.example";
						break;
						//"DEV"
					case 2:
						newEnvironment = "dev-m.deals.example";
						break;
						
					default:
						break;
					}

					// set a new environment in sh-pref
				    SharedPreferences   settingsNewEnv = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
				    SharedPreferences.Editor editor = settingsNewEnv.edit();
				    // Stored login data is removed along with the switch so no session from the
				    // previous environment is kept.
				    editor.putString("environment", newEnvironment);
				    editor.remove("username");
				    editor.remove("password");
				    editor.remove("session");
				    editor.remove("userId");
				    editor.remove("creditCardNumber");
				    editor.remove("userNameSurname");
				    editor.commit();
					
					// Also drops any Facebook token, so the next Facebook login starts over in the
					// new environment.
					if ( Session.getActiveSession() != null) {
						Session.getActiveSession().closeAndClearTokenInformation();        
					}
				    
				    dialog.cancel();
					// Refreshes the panel for the new value: a non-production choice shows it, a
					// production choice hides it, and the tap counter resets.
					toggleHiddenSettings();
				}

			};

			valoreCampoInputDialog = new AlertDialogBuilder(GlamooInfo.this,
					R.drawable.tutte_offerte_bottom_bar_on, optionsDialog[0],
					options, selectedIndex, dialogOnClickListener);

			// start Dialog
			valoreCampoInputDialog.show();
		
		}
	}

	/**
	 * Shows the hidden panel only when the stored environment differs from the production host,
	 * filling in that value and the device ANDROID_ID.
	 */
	private void toggleHiddenSettings() {

		RelativeLayout hiddenSetting = (RelativeLayout) findViewById(R.id.hidden_setting);
		String env = getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("environment", "m.deals.example");
		
		// show hidden section if not into prod env
		if (!"m.deals.example".equals(env)) {
			TextView tvEnv = (TextView) findViewById(R.id.env);
			tvEnv.setText(env);

			TextView tvDeviceId = (TextView) findViewById(R.id.android_id);
			
	        String android_id = Settings.Secure.getString(GlamooApplication.getContext().getContentResolver(), 
	        		Settings.Secure.ANDROID_ID); 
	        tvDeviceId.setText(android_id);
			hiddenSetting.setVisibility(View.VISIBLE);
		}
		else {
			hiddenSetting.setVisibility(View.GONE);
		}
		
		// reset tap counter
		tapCounter = 0;
	}
	
}
