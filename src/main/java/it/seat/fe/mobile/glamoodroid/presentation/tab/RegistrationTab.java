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
import android.widget.EditText;
import android.widget.TextView;

import it.seat.fe.mobile.glamoodroid.CitySelectionActivity;
import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.MainActivity;
import it.seat.fe.mobile.glamoodroid.R;
import it.seat.fe.mobile.glamoodroid.WebViewActivity;
import it.seat.fe.mobile.glamoodroid.model.City;
import it.seat.fe.mobile.glamoodroid.model.RegisterOutput;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;
import it.seat.fe.mobile.glamoodroid.service.Validation;

import java.util.ArrayList;

/**
 * 
 * Registration tab of the application. Contains email-password
 * of an user, plus a city selection.
 *
 */
public class RegistrationTab extends Fragment {

	private String email;
	private String cityId;
	private String latitude;
	private String longitude;
	private String password;
	private Button submit;
	private EditText passEdit;
	private EditText confPassEdit;
	private EditText emailEdit;
	private TextView cityEdit;
	private TextView terms;
	private TextView privacy;
	private String origin;
	ViewGroup root;

	public static Fragment newInstance() {

		return new RegistrationTab();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	public View onCreateView(final LayoutInflater inflater,
			ViewGroup containter, Bundle savedIstanceState) {

		root = (ViewGroup) inflater.inflate(R.layout.tab_register, null);
		// The origin extra of the hosting activity decides where to go after a successful
		// registration. It falls back to "MainActivity" when missing or empty.
		origin = getActivity().getIntent().getStringExtra("origin");
		if (origin == null || origin.isEmpty()) {

			origin = "MainActivity";
		}

		passEdit = (EditText) root.findViewById(R.id.password);
		confPassEdit = (EditText) root.findViewById(R.id.confermaPassword);
		emailEdit = (EditText) root.findViewById(R.id.email);
		cityEdit = (EditText) root.findViewById(R.id.city);
		terms = (TextView) root.findViewById(R.id.terms);
		privacy = (TextView) root.findViewById(R.id.privacy);

		// The chosen city does not come back through this listener. CitySelectionActivity's choice
		// is read from shared preferences in onResume by setCity.
		cityEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PerformCitiesSearchTask task = new PerformCitiesSearchTask();
				task.execute();
			}
		});

		terms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "http://www.mobile-offers.example/it/mobile/cond";
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});

		privacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "http://www.mobile-offers.example/it/mobile/terms";
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});

		submit = (Button) root.findViewById(R.id.submit);

		submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// email is kept in a field because onPostExecute saves it as the username.
				password = passEdit.getText().toString();
				email = emailEdit.getText().toString();
				if (checkValidation()) {
					PerformRegistrationTask task = new PerformRegistrationTask();
					// cityId, latitude and longitude are the values last read by setCity.
					// Parameter order must match the indexes read in doInBackground.
					task.execute(email, password, cityId, latitude, longitude);
				} else {
					Log.i("FORM VALIDATION", "Form contenente errori");
				}
			}
		});

		return root;
	}

	/**
	 * validation of the registration form
	 * 
	 * @return true if all the fields are valid
	 */
	private boolean checkValidation() {

		// Every check runs even after one fails, so all fields are validated on each submit, not
		// just the first invalid one.
		boolean ret = true;
		if (!Validation.hasCity(cityEdit, cityId))
			ret = false;
		if (!Validation.isEmailAddress(emailEdit, true))
			ret = false;
		if (!Validation.hasText(passEdit))
			ret = false;
		if (!Validation.hasText(confPassEdit))
			ret = false;
		if (!Validation.match(passEdit, confPassEdit))
			ret = false;

		return ret;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so a city picked in CitySelectionActivity is shown and used when
		// the user returns.
		setCity();

	}

	private void setCity() {

		SharedPreferences settings = GlamooApplication.getContext()
				.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// The form shows the city name and sends its id. With nothing stored, cityId is null, the
		// field shows "Tutte le città" and both coordinates become "0.0", since the float default 0
		// is turned into a string.
		cityId = settings.getString("registrationCityId", null);
		latitude = "" + settings.getFloat("registrationLatitude", 0);
		longitude = "" + settings.getFloat("registrationLongitude", 0);
		cityEdit.setText(settings.getString("registrationCity", "Tutte le città"));
	}

	/**
	 * this class manage task that loads the list of cities in which users can be
	 * registered. This task shows a Dialog that allow user to wait until the
	 * list has been loaded.
	 *
	 */
	private class PerformCitiesSearchTask extends
			AsyncTask<String, Void, ArrayList<City>> {

		@Override
		protected void onPreExecute() {
			GlamooFunctions.setProgressDialog(getActivity(), "Attendere",
					"Caricamento città in corso...", false);
			super.onPreExecute();
		}

		/**
		 * @param params
		 *            contains nothing
		 * @return ArrayList: the list of cities
		 */

		@Override
		protected ArrayList<City> doInBackground(String... params) {

			Parameters parameters = new Parameters();

			GlamooConnector glamooConnector = new GlamooConnector();
			// The city list request is sent with no parameters.
			return glamooConnector.getRegisterCityList(parameters);
		}

		/**
		 * this method start the CitySelectionActivity if the list has been
		 * loaded correctly, shows an error otherwise.
		 * 
		 * @param cities
		 *            contains the ArrayList of cities
		 */

		@Override
		protected void onPostExecute(final ArrayList<City> cities) {
			GlamooFunctions.dismissProgressDialog();

			// A null list means the load failed, and a generic service error is shown instead of
			// the selection screen.
			if (cities != null) {
				Intent intent = new Intent(getActivity(),
						CitySelectionActivity.class);
				intent.putExtra("cities", cities);
				// Marks the selection as made for registration.
				intent.putExtra("origin", "registration");
				startActivity(intent);
			} else {
				GlamooFunctions.startErrorActivity(getActivity(), null,
						getString(R.string.serviceError));
			}
		}
	}

	/**
	 * this class manage the task that registers the user. This task shows a
	 * Dialog that allow user to wait until the registration is complete.
	 *
	 */
	private class PerformRegistrationTask extends
			AsyncTask<String, Void, RegisterOutput> {

		@Override
		protected void onPreExecute() {
			GlamooFunctions.setProgressDialog(getActivity(), "Attendere",
					"Registrazione in corso...", false);
			super.onPreExecute();
		}

		/**
		 * The params[] array must contains:
		 * <ul>
		 * <li>params[0] = the user's email</li>
		 * <li>params[1] = the user's password</li>
		 * <li>params[2] = the cityId</li>
		 * <li>params[3] = the latitude</li>
		 * <li>params[4] = the longitude</li>
		 * </ul>
		 * 
		 * @return a RegisterOutput structure returned from the service. It
		 *         contains a session cookie
		 */

		@Override
		protected RegisterOutput doInBackground(String... params) {

			Parameters parameters = new Parameters();
			parameters.set("email", params[0]);
			parameters.set("password", params[1]);
			parameters.set("cityId", params[2]);
			parameters.set("latitude", params[3]);
			parameters.set("longitude", params[4]);

			GlamooConnector glamooConnector = new GlamooConnector();
			return glamooConnector.register(parameters);
		}

		/**
		 * If the registration is successful the username and the session cookie
		 * is saved, otherwise an error message is showed.
		 * 
		 * @param response
		 *            a structure RegisterOutput that contains the session cookie.
		 */

		@Override
		protected void onPostExecute(RegisterOutput response) {
			GlamooFunctions.dismissProgressDialog();
			// A request that got no reply has already opened the error screen.
			if (response == null) return;

			// A null error id means the service accepted the registration. Otherwise its error id
			// is passed to the error activity.
			if (response.getError().getId() == null) {

				// A cookie equal to the literal "$user.cookie" is treated as no session. Nothing
				// is stored and a service error is shown.
				if (!response.getUser().getCookie().equals("$user.cookie")) {

					// Cookie is stored in sharedPreferences
					SharedPreferences.Editor editor = GlamooApplication
							.getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
							.edit();
					// The email entered becomes the stored username, which other screens check
					// together with session.
					editor.putString("username", email);
					editor.putString("session", response.getUser().getCookie());
					editor.putString("userId", response.getUser().getId());
					// commit writes synchronously, so the session is stored before any following
					// screen reads it.
					editor.commit();

					// After success: from MainActivity, return to it on page 1, clearing
					// activities above it. From UserSettingsActivity, return to MainActivity with
					// no page extra. From anything else, just close the hosting activity.
					if (origin.equalsIgnoreCase("MainActivity")) {

						Intent RegIntent = new Intent(getActivity(),
								MainActivity.class);
						RegIntent.putExtra("page", 1);
						RegIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(RegIntent);
					} else if (origin
							.equalsIgnoreCase("UserSettingsActivity")) {

						Intent RegIntent = new Intent(getActivity(),
								MainActivity.class);
						RegIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(RegIntent);
					} else {

						getActivity().finish();
					}
				} else {

					GlamooFunctions.startErrorActivity(getActivity(), null,
							getString(R.string.serviceError));
				}

			} else {

				GlamooFunctions.startErrorActivity(getActivity(), response
						.getError().getId(), null);
			}

		}
	}



}
