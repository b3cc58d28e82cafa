/*
 * Read-only holder of six optional String elements, filled only by parsing because there are no
 * setters. updateDate stays as the reply's text, so any sorting or formatting parses it first;
 * objectID is passed through unchanged. Any field is null when its element is missing.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Friend update of an updates-list reply (inline <update> entries). updateDate is kept as text.
 */
@Root
public class Update implements Serializable {

	private static final long serialVersionUID = -4811144034246061416L;

	@Element(required = false)
	private String snPicture;

	@Element(required = false)
	private String snName;

	@Element(required = false)
	private String snSurname;

	@Element(required = false)
	private String updateDate;

	@Element(required = false)
	private String updateText;

	@Element(required = false)
	private String objectID;

	public String getSnPicture() {
		return snPicture;
	}

	public String getSnName() {
		return snName;
	}

	public String getSnSurname() {
		return snSurname;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public String getUpdateText() {
		return updateText;
	}

	public String getObjectID() {
		return objectID;
	}
}
