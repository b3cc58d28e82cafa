package it.seat.fe.mobile.glamoodroid;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

/**
 * Shows one message, chosen by priority: a known error id first, then a "message" extra, then the
 * generic service error.
 */
public class ErrorActivity extends Activity {
	private GoogleAnalytics gaInstance;
	  private Tracker tracker;

	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	  	super.onCreate(savedInstanceState);
	    setContentView(R.layout.error);
	    
	    // Configurazione Google Analytics
  		gaInstance = GoogleAnalytics.getInstance(this);
  		if (tracker == null) {
  			tracker = gaInstance.getTracker("UA-XXXXXXXX-X");
  		} else {
  			tracker = gaInstance.getDefaultTracker();
  		}
  		
	   
	    TextView summary = (TextView) findViewById(R.id.errorMessage);
	    
	    // errorId wins when both errorId and message are present.
	    if(getIntent().getStringExtra("errorId") != null)
	    	//se mi è stato settato l'id dell'errore lo parso e mostro la stringa corrispondente dal file delle stringhe
	    	summary.setText(this.getErrorMessage(getIntent().getStringExtra("errorId")));
	    else if(getIntent().getStringExtra("message") != null)
	    	//se invece mi è stato passato il messaggio d'errore lo mostro direttamente
	    	summary.setText(getIntent().getStringExtra("message"));
	    else //altrimenti visualizzo un errore generico
	    	summary.setText(R.string.serviceError);
	    
  		}
	  
	  @Override
	  public void onSaveInstanceState(Bundle savedInstanceState) {
	    //Salvataggio dello stato dell'istanza
	    super.onSaveInstanceState(savedInstanceState);
	  }
	  
	  /**
	   * Maps server error codes to string resources; any other code, e.g. "103", gets
	   * serviceError. errorId must not be null, and onCreate only calls this with a non-null
	   * value.
	   */
	  public String getErrorMessage(String errorId){
		   //funzione che dato l'id dell'errore torna la corretta stringa da mostrare a video
		   Resources res = this.getResources();
		   
		   // compareTo == 0 means exact string equality, so " 101" or "0101" do not match.
		   if(errorId.compareTo("101") == 0){
			   return res.getString(R.string.errorAuthFailed);
		   }
		   else if(errorId.compareTo("102") == 0){
			   return res.getString(R.string.errorEmailAlreadyUsed);
		   }
		   else if(errorId.compareTo("105") == 0){
			   return res.getString(R.string.errorCityNotFound);
		   }
		   else if(errorId.compareTo("111") == 0){
			   return res.getString(R.string.errorUserNotFound);
		   }
		   else if(errorId.compareTo("120") == 0){
			   return res.getString(R.string.errorFacebookConnection);
		   }
		   else
			   return res.getString(R.string.serviceError);
		   
	   }
	  
	  @Override
	  public void onStart() {
		super.onStart();
		//Tracciamento della schermata su Google Analytics
	    tracker.sendView("/Error");
	  }
}
