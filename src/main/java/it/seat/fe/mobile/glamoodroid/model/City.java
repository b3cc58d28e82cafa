/*
 * Plain data holder for one city, filled by Simple XML through the field annotations. Every
 * element is optional, so any field may be null. Unlike most of these models it has setters, so
 * code can also build or change a City after parsing. Latitude and longitude are boxed Floats and
 * stay null when their element is missing.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * City of a city-list reply (inline <city> entries).
 */
@Root
public class City implements Serializable {

	private static final long serialVersionUID = 8073603863426833543L;

	@Element(required = false)
	private String id;

	@Element(required = false)
	private String cityName;

	@Element(required = false)
	private Float latitude;

	@Element(required = false)
	private Float longitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}
}
