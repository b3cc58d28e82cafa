/*
 * Form field checks: each public method reduces its rule to a boolean and passes it to check,
 * which sets the field's error when the check fails and clears it when it passes, then returns the
 * same boolean.
 */
package it.seat.fe.mobile.glamoodroid.service;

import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Form checks. Each returns false and puts an error message on the field when the check fails, and
 * clears the field's error when it passes.
 */
public class Validation {

	private static final String REQUIRED_MSG = "Campo obbligatorio";
	private static final String EMAIL_MSG = "Indirizzo email non valido";
	private static final String CITY_MSG = "Selezionare una città";
	private static final String MATCH_MSG = "Le password non coincidono";

	/**
	 * An empty field fails. A non-empty one must look like an e-mail address.
	 */
	public static boolean isEmailAddress(EditText editText, boolean required) {
		// Trimmed first, so a field of only spaces gets the required message rather than the
		// e-mail one.
		String text = editText.getText().toString().trim();
		if (text.length() == 0)
			return hasText(editText);
		// The trimmed text is matched, so surrounding spaces do not fail a valid address.
		return check(editText, Patterns.EMAIL_ADDRESS.matcher(text).matches(), EMAIL_MSG);
	}

	/**
	 * Blank text (only spaces) counts as empty.
	 */
	public static boolean hasText(EditText editText) {
		return check(editText, editText.getText().toString().trim().length() > 0, REQUIRED_MSG);
	}

	/**
	 * city is the id of the chosen registration city: null means none was chosen.
	 */
	public static boolean hasCity(TextView cityView, String city) {
		// The error goes on the TextView that shows the city, since there is no edit field.
		return check(cityView, city != null, CITY_MSG);
	}

	/**
	 * The error goes on the second field, the confirmation.
	 */
	public static boolean match(EditText first, EditText second) {
		// Compared exactly and untrimmed: "abc" and "abc " do not match.
		return check(second, first.getText().toString().equals(second.getText().toString()), MATCH_MSG);
	}

	private static boolean check(TextView view, boolean valid, String message) {
		// A null error removes any message left by an earlier failed check.
		view.setError(valid ? null : message);
		return valid;
	}
}
