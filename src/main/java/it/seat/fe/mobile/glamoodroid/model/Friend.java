/*
 * Holds one friend entry as plain strings, each bound to an optional XML element, so any element
 * missing from the input leaves its field null. Instances appear as the inline entries of
 * FriendList, where hyphen style maps names such as snLastStatusUpdate to sn-last-status-update.
 * Every value, including the birthday and the status fields, stays as unparsed text, and any date
 * or status interpretation is left to the caller. The class is Serializable, so it can be passed
 * whole between components along with its list.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class Friend implements Serializable{ 

	private static final long serialVersionUID = 3100736205096943107L;

	/**
	 * Kept apart from snId: the two are independent optional elements, and nothing here links or
	 * checks them against each other.
	 */
	@Element(required = false)
	private String id;

	@Element(required = false)
	private String snId;

	@Element(required = false)
	private String snUsername;

	@Element(required = false)
	private String snName;

	@Element(required = false)
	private String snSurname;

	@Element(required = false)
	private String snPicture;

	@Element(required = false)
	private String snBirthday;

	@Element(required = false)
	private String snStatusInvite;
	
	@Element(required = false)
	private String snLastStatusUpdate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSnId() {
		return snId;
	}

	public void setSnId(String snId) {
		this.snId = snId;
	}

	public String getSnUsername() {
		return snUsername;
	}

	public void setSnUsername(String snUsername) {
		this.snUsername = snUsername;
	}

	public String getSnName() {
		return snName;
	}

	public void setSnName(String snName) {
		this.snName = snName;
	}

	public String getSnSurname() {
		return snSurname;
	}

	public void setSnSurname(String snSurname) {
		this.snSurname = snSurname;
	}

	public String getSnPicture() {
		return snPicture;
	}

	public void setSnPicture(String snPicture) {
		this.snPicture = snPicture;
	}

	public String getSnBirthday() {
		return snBirthday;
	}

	public void setSnBirthday(String snBirthday) {
		this.snBirthday = snBirthday;
	}

	public String getSnStatusInvite() {
		return snStatusInvite;
	}

	public void setSnStatusInvite(String snStatusInvite) {
		this.snStatusInvite = snStatusInvite;
	}

	public String getSnLastStatusUpdate() {
		return snLastStatusUpdate;
	}

	public void setSnLastStatusUpdate(String snLastStatusUpdate) {
		this.snLastStatusUpdate = snLastStatusUpdate;
	}

}
