/*
 * Holds no fields, so a non-strict read skips the element's children; being Serializable keeps an
 * enclosing reply serializable.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * The <account-privacy> element of a user-detail reply; no member is read.
 */
@Root
public class AccountPrivacy implements Serializable {

	private static final long serialVersionUID = 2639176460106665642L;
}
