/*
 * Sends a deal as a gift. The deal, variant, user, session and location ids arrive as intent
 * extras, and the recipient field is pre-filled from the extras. The gift button starts a
 * DealSaveTask with those ids plus the typed recipient and message, and this activity listens for
 * its completion. An "OK" result shows a toast and closes the screen; any other result opens the
 * error screen with the returned error id, and a task failure opens it with no id.
 */
package it.seat.fe.mobile.glamoodroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.listener.TaskListener;
import it.seat.fe.mobile.glamoodroid.model.GetFreeGpassResult;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.task.DealSaveTask;

//activity to insert message where purchasing a gift deal
public class GiftFreeDealActivity extends Activity implements  View.OnClickListener, TaskListener	{

	/**
	 * All filled only from intent extras; without extras they stay null and are passed to the task
	 * as null.
	 */
	private String id, id_variant, username, session, id_sede, recipientEmailAddress;
	private GoogleAnalytics gaInstance;
    private Tracker tracker;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
         
         gaInstance = GoogleAnalytics.getInstance(this);
         if (tracker == null){
 			tracker = gaInstance.getTracker("UA-00000000-0");
 		} else {
 			tracker = gaInstance.getDefaultTracker();
 		}
    	
         setContentView(R.layout.gift_free_deal);
         
	    	// get bundle extras
	         Bundle b = getIntent().getExtras();
	    	 if ( b != null ) {
	    		 id = b.getString("id");
	    		 id_variant = b.getString("id_variant");
	    		 username = b.getString("username");
	    		 session = b.getString("session");
	    		 id_sede = b.getString("id_sede");
	    		 recipientEmailAddress = b.getString("recipientEmailAddress");
	    	 }
	    	 // set recipient email address prefilled
	    	 EditText giftRecipient = (EditText) findViewById(R.id.gift_recipient);
	    	 giftRecipient.setText(recipientEmailAddress);
	    	 
	         findViewById(R.id.giftButton).setOnClickListener(this);
	         findViewById(R.id.cancelButton).setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
	        case android.R.id.home:
	            // app icon in action bar clicked; go home
	            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            startActivity(intent);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
    
    //on click listener
    @Override
	public void onClick(View view) {
    	// Cancel closes the screen with no request; gift reads both text fields at click time, so
    	// edits up to the tap are sent.
    	switch (view.getId())	{
			case R.id.cancelButton:
				finish();
				break;
			case R.id.giftButton:
				String gift_recipient = ((EditText)findViewById(R.id.gift_recipient)).getText().toString();
				String gift_message = ((EditText)findViewById(R.id.gift_message)).getText().toString();
				
				DealSaveTask dealSaveTask = new DealSaveTask("dealSave", this);
				dealSaveTask.addListener(this);
				// Seven arguments in fixed order: ids, username, session and location first, then
				// recipient and message.
				dealSaveTask.execute(id, id_variant, username, session, id_sede, gift_recipient, gift_message);
				break;
			default:
				break;
    	}
	}
    
    @Override
	public void onTaskCompleted(String taskName, Object results) {
		
		// Only results of the task registered under this name are handled; the dialog is dismissed
		// before acting on the result.
		if (taskName == "dealSave") {
			GetFreeGpassResult getFreeGpassResult = (GetFreeGpassResult) results;
			GlamooFunctions.dismissProgressDialog();
			// The comparison ignores case, so "ok" also counts as success.
			if (getFreeGpassResult.getResult().equalsIgnoreCase("OK"))	{
				Toast.makeText(getApplicationContext(), getString(R.string.giftCompleted), Toast.LENGTH_SHORT).show();
				finish();
			}
			else {
				// The screen finishes after launching the error activity, so returning from the
				// error leads back to the previous screen.
				GlamooFunctions.startErrorActivity(this, getFreeGpassResult.getError().getId(), null);
				finish();
			}
		}   
			
	}
    
	@Override
	public void onTaskFailed(String taskName) {
		// Unlike onTaskCompleted, this leaves the gift screen open behind the error screen so the
		// user can retry.
		GlamooFunctions.startErrorActivity(this, null, null);
	}
}
