/*
 * Screen where the user rates a deal and writes a review for it. The deal id comes from the
 * launching intent's "dealId" extra, and the username and session are read from the "UserInfo"
 * preferences when the user submits. A valid submit starts SubmitUserReview, which shows a
 * progress dialog, sends the five values to GlamooConnector off the UI thread, and on success
 * returns RESULT_OK to the caller and closes the screen. A server error or a result other than
 * "Success" opens the error screen instead.
 */
package it.seat.fe.mobile.glamoodroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import it.seat.fe.mobile.glamoodroid.model.SendDealReviewResult;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.Validation;

public class WriteReviewActivity extends CoreActivity implements View.OnClickListener {

	private GoogleAnalytics gaInstance;
	private Tracker tracker;
	private String dealId;
	private SharedPreferences sharedP;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gaInstance = GoogleAnalytics.getInstance(this);
		tracker = gaInstance.getTracker("UA-00000000-0");
		// Can be null if the extra is absent; it is sent unchanged in the request.
		dealId = getIntent().getStringExtra("dealId");
		setContentView(R.layout.write_review);
		
		Button send = (Button) findViewById(R.id.submitUserReview);
		Button cancel = (Button) findViewById(R.id.cancelUserReview);
		send.setOnClickListener(this);
		cancel.setOnClickListener(this);
		
		sharedP = getSharedPreferences("UserInfo", MODE_PRIVATE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.submitUserReview:
			EditText et = (EditText) findViewById(R.id.userReviewText);
			RatingBar rbar = (RatingBar) findViewById(R.id.userReviewRating);
			
			// getRating returns a float and the cast truncates, so 3.5 stars becomes 3 and a lone
			// half star becomes 0, which counts as no rating.
			int starNumber = (int) rbar.getRating();   
			boolean validInput = Validation.hasText(et);
			if (validInput && starNumber>0) {
				SubmitUserReview submitUserReview = new SubmitUserReview();
				// Argument order must match the indices read in doInBackground: username, session,
				// deal id, text, and the star count as a string such as "4". Missing preference
				// keys are sent as the literal string "null".
				submitUserReview.execute(sharedP.getString("username", "null"), sharedP.getString("session", "null"), dealId, et.getText().toString(), starNumber+"");
			}
			else if(starNumber==0){
				Toast messageToast = Toast.makeText(getApplicationContext(), "Inserire l'indice di gradimento", Toast.LENGTH_SHORT);
				messageToast.setGravity(Gravity.CENTER, 0, 0);
				messageToast.show();			
			}
			break;
		case R.id.cancelUserReview:
			Toast.makeText(getApplicationContext(), "Recensione non inserita", Toast.LENGTH_SHORT).show();
			// No setResult is called here, so the caller receives the default RESULT_CANCELED.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the activities
			// above it, this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class SubmitUserReview extends AsyncTask<String, Void, SendDealReviewResult> {
		
		@Override
		protected void onPreExecute() {
			GlamooFunctions.setProgressDialog(WriteReviewActivity.this, "Attendere", "Invio recensione in corso...", false);
			super.onPreExecute();
		}

		@Override
		protected SendDealReviewResult doInBackground(String... params) {
			Parameters parameter = new Parameters();
			// The username is stored under the "email" key.
			parameter.set("email", params[0]);
			parameter.set("session", params[1]);
			parameter.set("dealId", params[2]);
			parameter.set("reviewText", params[3]);
			parameter.set("like", params[4]);
			
			GlamooConnector connector = new GlamooConnector();
			return connector.submitReview(parameter);
		}

		@Override
		protected void onPostExecute(SendDealReviewResult sendResult) {
			// The dialog is dismissed first so that it closes on every outcome, including a null
			// result.
			GlamooFunctions.dismissProgressDialog();
			// A request that got no reply has already opened the error screen.
			if (sendResult == null) return;
			// A null error id means the server reported no error, so the result string decides
			// success.
			if (sendResult.getError().getId() == null) {
				if (sendResult.getResult().equalsIgnoreCase("Success")) {
					Toast.makeText(getApplicationContext(), "Recensione inserita correttamente", Toast.LENGTH_SHORT).show();
							    		    		
		    		Intent mIntent = new Intent();
		    		// RESULT_OK tells the caller a review was stored; the empty intent carries no
		    		// data.
		    		setResult(RESULT_OK,mIntent);
		    		finish();
				} else {
					GlamooFunctions.startErrorActivity(WriteReviewActivity.this, null, "Errore nell'inserimento della recensione");
				}
			} else {
				GlamooFunctions.startErrorActivity(WriteReviewActivity.this, sendResult.getError().getId(), null);
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so returning to it records the view
		// again.
		tracker.sendView("/Write Review");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
