/*
 * Declares an empty class with no fields, methods or superclass.
 */
package it.seat.fe.mobile.glamoodroid;

public class NoConnectionActivity {
	
}
