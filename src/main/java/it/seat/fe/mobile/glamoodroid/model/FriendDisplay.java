/*
 * Holds no fields, so a non-strict read skips the element's children; being Serializable keeps an
 * enclosing reply serializable.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * The <friend-display> element of a user-detail reply; no member is read.
 */
@Root
public class FriendDisplay implements Serializable {

	private static final long serialVersionUID = 6645341292936334581L;
}
