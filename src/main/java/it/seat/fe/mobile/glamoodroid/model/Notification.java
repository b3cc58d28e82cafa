/*
 * Data holder for one geo-notification, filled by Simple XML. The three Date fields use custom
 * converters: startTime and endTime go through TimeConverter and endDate through DateConverter, so
 * a time of day and a calendar date are read differently. Coordinates and radius stay Strings, so
 * callers parse them and handle missing or malformed text themselves. Every element is optional,
 * so any getter may return null.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.model.convert.DateConverter;
import it.seat.fe.mobile.glamoodroid.model.convert.TimeConverter;

import java.io.Serializable;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Geo-notification of a notification-list reply (inline <notification> entries). Coordinates and
 * radius (km) are kept as text; startTime and endTime are HH:mm:ss times.
 */
@Root
public class Notification implements Serializable {

	private static final long serialVersionUID = 7209682261139485638L;

	@Element(required = false)
	private String id;

	@Element(required = false)
	private String dealID;

	@Element(required = false)
	private String category;

	@Element(required = false)
	private String text;

	@Element(required = false)
	private String latitude;

	@Element(required = false)
	private String longitude;

	@Element(required = false)
	private String radius;

	@Element(required = false)
	@Convert(TimeConverter.class)
	private Date startTime;

	@Element(required = false)
	@Convert(TimeConverter.class)
	private Date endTime;

	@Element(required = false)
	@Convert(DateConverter.class)
	private Date endDate;

	public String getId() {
		return id;
	}

	public String getDealID() {
		return dealID;
	}

	public String getCategory() {
		return category;
	}

	public String getText() {
		return text;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getRadius() {
		return radius;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public Date getEndDate() {
		return endDate;
	}
}
