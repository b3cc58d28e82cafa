/*
 * Holds no fields, so a non-strict read skips the echoed parameters; being Serializable keeps an
 * enclosing reply serializable.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * Search parameters echoed in <deals-list-params>; no member is read.
 */
@Root
public class DealsListParams implements Serializable {

	private static final long serialVersionUID = 6661955682746094257L;
}
