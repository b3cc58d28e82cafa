/*
 * Declares an empty class with no fields, methods or XML mapping.
 */
package it.seat.fe.mobile.glamoodroid.model;

public class Deals {
}
