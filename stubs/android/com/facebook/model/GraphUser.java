// Stand-in for the Facebook SDK 3.x GraphUser: the fields of the /me user that the app reads.
package com.facebook.model;

import org.json.JSONObject;

/**
 * Far fewer getters than the SDK interface.
 */
public interface GraphUser {

	String getId();

	String getFirstName();

	String getLastName();

	void setFirstName(String firstName);

	void setLastName(String lastName);

	/** Holds id, first_name, last_name and email. */
	JSONObject getInnerJSONObject();
}
