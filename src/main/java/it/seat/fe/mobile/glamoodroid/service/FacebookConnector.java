/*
 * Declares an empty class with no fields or methods.
 */
package it.seat.fe.mobile.glamoodroid.service;

public class FacebookConnector 
{
}
