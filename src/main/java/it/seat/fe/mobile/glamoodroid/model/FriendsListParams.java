/*
 * Holds no fields, so a non-strict read skips these echoed parameters; being Serializable keeps
 * enclosing replies serializable.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * Parameters echoed in <friends-list-params> and <updates-list-params>; no member is read.
 */
@Root
public class FriendsListParams implements Serializable {

	private static final long serialVersionUID = -8948125287420867814L;
}
