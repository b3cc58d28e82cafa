/*
 * A login tab that signs a user in or out with email and password and links to
 * FacebookLoginActivity and RegistrationActivity. onCreateView takes the origin from the host
 * activity's intent and prefills fields from the "UserInfo" preferences. It shows the submit
 * button as logout when a session is stored, and clicking submit either runs PerformLoginTask or
 * clears the stored user keys. PerformLoginTask sends credentials and coordinates off the main
 * thread and, on success, stores the session and routes back by origin. The origin is also
 * forwarded to both other screens.
 */
package it.seat.fe.mobile.glamoodroid.presentation.tab;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import it.seat.fe.mobile.glamoodroid.FacebookLoginActivity;
import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.MainActivity;
import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.RegistrationActivity;
import it.seat.fe.mobile.glamoodroid.model.LoginOutput;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.MyLocation;
import it.seat.fe.mobile.glamoodroid.service.Validation;

public class LoginTab extends Fragment{
	 
	private EditText emailEdit;
    private EditText passEdit;
    private String email;
    private String password;
    private CheckBox rememberMe;
    private SharedPreferences settings;
    private Button submit;
    private Button facebookButton;
    private Button register;
    private ViewGroup root;
    /**
     * Records where the login was started from. It decides the screen shown after success and is
     * passed on to the Facebook and registration screens.
     */
    private String origin;
    
    public static Fragment newInstance(){
		return new LoginTab();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containter,
			Bundle savedIstanceState) {
		root = (ViewGroup) inflater.inflate(R.layout.login_new, null);
		
		origin = getActivity().getIntent().getStringExtra("origin");
		// A missing or empty origin falls back to "MainActivity". A successful login then reopens
		// MainActivity instead of only finishing the host.
		if(origin==null || origin.equals("")) origin="MainActivity";
		
		settings = GlamooApplication.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

		emailEdit = (EditText)root.findViewById(R.id.email);
		
        passEdit = (EditText) root.findViewById(R.id.password);
        
        rememberMe = (CheckBox)root.findViewById(R.id.rememberMe);
        
        submit = (Button)root.findViewById(R.id.submit);
        
        // Prefills stored credentials, with the contains checks keeping the "null" fallbacks
        // unused. A stored session switches the submit label to logout and hides remember me.
        if(settings != null){
	        if(settings.contains("username")){
	        	emailEdit.setText(settings.getString("username","null"));
	        }
	        if(settings.contains("password")){
	        	passEdit.setText(settings.getString("password","null"));
	        }
	        if(settings.contains("session")){
	        	submit.setText(getString(R.string.logout));
	        	rememberMe.setVisibility(View.INVISIBLE);
	        }
        }
        
        
        submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The label is the only mode switch: the enter label runs a login, and any other
				// label logs out. It is read afresh on every click.
				Button submit = (Button)root.findViewById(R.id.submit);
				if(submit.getText().toString().equals(getString(R.string.enter))){
					//check login fields
					if(checkValidation()){
						// Kept in fields because onPostExecute stores the email after the reply,
						// and the password too if remember me is checked.
						email = emailEdit.getText().toString();
			            password = passEdit.getText().toString();
			            //perform authentication
			            PerformLoginTask task = new PerformLoginTask();
			            task.execute(new String[] { email, password });
					}else{
						Log.i("FORM VALIDATION","Form errors");
					}
				}else{
					//remove user settings and return to MainActivity
					SharedPreferences.Editor editor = settings.edit();
	        		editor.remove("username");
	        		editor.remove("password");
	        		editor.remove("session");
	        		editor.remove("userId");
	        		editor.remove("creditCardNumber");
	        		editor.remove("userNameSurname");
	        		editor.remove("sharingObj");
	        		editor.commit();
	        		//change button text
	        		((Button)root.findViewById(R.id.submit)).setText(getString(R.string.enter));
	        		startActivity(new Intent(getActivity(),MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	        		getActivity().finish();
				}
			}
		});
        facebookButton=(Button) root.findViewById(R.id.authButton);   
        facebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				Intent intent = new Intent(getActivity(),FacebookLoginActivity.class);
				intent.putExtra("origin", origin);
				startActivity(intent);
			}
		});
        register = (Button)root.findViewById(R.id.glamoo_register);
        register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				Intent intent = new Intent(getActivity(),RegistrationActivity.class);
				intent.putExtra("origin", origin);
				startActivity(intent);
			}
		});
        
       
        
        return root;
	}
	
	private boolean checkValidation(){
		boolean ret = true;
        
        // Both checks always run, so each field is validated even when the first fails. ret ends
        // false if either fails.
        if (!Validation.isEmailAddress(emailEdit, true)) ret = false;
        if (!Validation.hasText(passEdit)) ret = false;  

        return ret;
	}
	
	/**
	 * Shows a progress dialog, logs in on a worker thread, and then, on the main thread, stores
	 * the session and routes by origin.
	 */
	private class PerformLoginTask extends AsyncTask<String, Void, LoginOutput> {

		@Override
		protected void onPreExecute() {
			GlamooFunctions.setProgressDialog(getActivity(), "Attendere", "Login in corso ...", false);
			super.onPreExecute();
		}
	
		@Override
		protected LoginOutput doInBackground(String... parameters) {
			Parameters params = new Parameters();
			params.set("username", parameters[0]);
			params.set("password", parameters[1]);
			MyLocation gps = MyLocation.getInstance();
			// The coordinates are sent as strings built by concatenating the current MyLocation
			// values.
			params.set("lat", ""+gps.getLatitude());
			params.set("lon", ""+gps.getLongitude());
			return new GlamooConnector().login(params);
		}
	
		@Override
		protected void onPostExecute(LoginOutput response) {
			GlamooFunctions.dismissProgressDialog();
			// A request that got no reply has already opened the error screen.
			if(response == null) return;
			// A null error id means success. Any id goes to the login error screen with that id.
			if(response.getError().getId()==null){
				
				// A cookie equal to the literal "$user.cookie" is treated as a service error
				// rather than stored as a session.
				if (!response.getUser().getCookie().equals("$user.cookie")){
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("username",email);
					// The username is always stored, but the password only when remember me is
					// checked.
					if(((CheckBox)root.findViewById(R.id.rememberMe)).isChecked())editor.putString("password",password);
					editor.putString("session", response.getUser().getCookie());
					editor.putString("userId", response.getUser().getId());
					editor.commit();
					// The match ignores case, so an origin of "mainactivity" also reopens
					// MainActivity with CLEAR_TOP. An origin such as "DealActivity" matches
					// neither name, so the host activity is simply finished.
					if(origin.equalsIgnoreCase("MainActivity")){
						Intent intent =  new Intent(GlamooApplication.getContext(),MainActivity.class);
		    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			startActivity(intent);
					}else if(origin.equalsIgnoreCase("UserSettingsActivity")){
						Intent intent =  new Intent(getActivity(),MainActivity.class);
		    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			startActivity(intent);
					}else{
						getActivity().finish();
					}
				}else{
					GlamooFunctions.startErrorActivityFromLogin(getActivity(), null, getString(R.string.serviceError));
				}
				
				
					
					
			}else{
				GlamooFunctions.startErrorActivityFromLogin(getActivity(), response.getError().getId(), null);
				
			}
		}

	}
	
      
}
