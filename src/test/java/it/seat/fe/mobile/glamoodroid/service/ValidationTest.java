/*
 * Checks the form helpers in Validation, which take the widget itself and return whether its text
 * passes. A failing check leaves an error on the field and a passing one clears it, so the same
 * field is checked again after each change of text.
 */
package it.seat.fe.mobile.glamoodroid.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import it.seat.fe.mobile.glamoodroid.GlamooTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The form rules: each failure leaves an error on the field, each pass clears it. */
@RunWith(GlamooTestRunner.class)
public class ValidationTest {

    @Test
    public void rulesOfTheForms() {
        Context context = RuntimeEnvironment.getApplication();

        EditText email = new EditText(context);
        // An empty field fails and gets an error.
        assertFalse(Validation.isEmailAddress(email, true));
        assertNotNull(email.getError());
        // An address with nothing after the at sign still fails.
        email.setText("mario.rossi@");
        assertFalse(Validation.isEmailAddress(email, true));
        assertNotNull(email.getError());
        email.setText("mario.rossi@example.com");
        assertTrue(Validation.isEmailAddress(email, true));
        assertNull(email.getError());

        EditText password = new EditText(context);
        EditText confirm = new EditText(context);
        password.setText("   ");
        // Text of spaces only counts as no text.
        assertFalse(Validation.hasText(password));
        password.setText("segreta1");
        confirm.setText("segreta2");
        assertTrue(Validation.hasText(password));
        // A mismatch puts the error on the confirm field, not on the password.
        assertFalse(Validation.match(password, confirm));
        assertNotNull(confirm.getError());
        confirm.setText("segreta1");
        assertTrue(Validation.match(password, confirm));
        assertNull(confirm.getError());

        TextView city = new TextView(context);
        // A null second argument fails; any non-null string, such as "12", passes.
        assertFalse(Validation.hasCity(city, null));
        assertNotNull(city.getError());
        assertTrue(Validation.hasCity(city, "12"));
        assertNull(city.getError());
    }
}
