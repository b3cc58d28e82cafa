/*
 * Read-only holder filled from the <user> element. sharingObj is read through FlagConverter into a
 * Boolean and, unlike Deal.isFather, is returned as it is, so callers handle null. cookie, id and
 * username are optional Strings; a missing cookie element gives null, which is not the same as the
 * no-session value.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.model.convert.FlagConverter;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * User of a login or registration reply (<user>). The cookie "$user.cookie" means no session.
 */
@Root
public class User implements Serializable {

	private static final long serialVersionUID = -5577901427144983853L;

	@Element(required = false)
	private String cookie;

	@Element(required = false)
	private String id;

	@Element(required = false)
	private String username;

	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean sharingObj;

	public String getCookie() {
		return cookie;
	}

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public Boolean getSharingObj() {
		return sharingObj;
	}
}
