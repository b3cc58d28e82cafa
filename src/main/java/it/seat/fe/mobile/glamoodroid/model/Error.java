/*
 * Holds only the optional id. An <error/> element without <id> gives an Error whose getId() is
 * null, and callers such as UserDealsActivity treat that as success.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Error of a reply, read from its <error> element. Contract: the replies whose callers test
 * getError().getId() == null carry an <error/> element even on success (empty or without <id>); a
 * deals-list reply carries no <error> element on success, its presence means failure.
 */
@Root
public class Error implements Serializable {

	private static final long serialVersionUID = -4038554882802164156L;

	@Element(required = false)
	private String id;

	public String getId() {
		return id;
	}
}
