/*
 * Read-only data holder for one deal in a list, filled by Simple XML through the field
 * annotations. Every element is optional, so any getter may return null except isFather, which
 * turns a missing flag into false. Two kinds of converter apply. Distance and discount go through
 * NumberConverter and isFather through FlagConverter, while price, latitude and longitude use
 * Simple's built-in Float parsing.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.model.convert.FlagConverter;
import it.seat.fe.mobile.glamoodroid.model.convert.NumberConverter;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * One deal of a deals-list reply, read from the inline <deal> entries.
 */
@Root
public class Deal implements Serializable {

	private static final long serialVersionUID = -3414392944136298696L;

	@Element(required = false)
	private String id;

	@Element(required = false)
	private String imgRetina;

	@Element(required = false)
	private String imgBig;

	@Element(required = false)
	private String retinaBigStripe;

	@Element(required = false)
	private String retinaRedStripe;

	@Element(required = false)
	private String bigStripe;

	@Element(required = false)
	private String redStripe;

	/**
	 * Unlike price, distance and discount are read through NumberConverter instead of the default
	 * Float transform.
	 */
	@Element(required = false)
	@Convert(NumberConverter.class)
	private Float distance;

	@Element(required = false)
	private String merchantName;

	@Element(required = false)
	private String type;

	@Element(required = false)
	private String subject;

	@Element(required = false)
	private String claim;

	@Element(required = false)
	private String dealTitle;

	/**
	 * FlagConverter turns the element's text into a Boolean; the getter below keeps the null case
	 * away from callers.
	 */
	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean isFather;

	@Element(required = false)
	private Float price;

	@Element(required = false)
	@Convert(NumberConverter.class)
	private Float discount;

	@Element(required = false)
	private String category;

	@Element(required = false)
	private Float latitude;

	@Element(required = false)
	private Float longitude;

	/**
	 * Null (no is-father element) is treated as false.
	 */
	public boolean isFather() {
		// The null check comes first, because unboxing a null Boolean would throw a
		// NullPointerException.
		return isFather != null && isFather;
	}

	public String getId() {
		return id;
	}

	public String getImgRetina() {
		return imgRetina;
	}

	public String getImgBig() {
		return imgBig;
	}

	public String getRetinaBigStripe() {
		return retinaBigStripe;
	}

	public String getRetinaRedStripe() {
		return retinaRedStripe;
	}

	public String getBigStripe() {
		return bigStripe;
	}

	public String getRedStripe() {
		return redStripe;
	}

	public Float getDistance() {
		return distance;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getType() {
		return type;
	}

	public String getSubject() {
		return subject;
	}

	public String getClaim() {
		return claim;
	}

	public String getDealTitle() {
		return dealTitle;
	}

	public Float getPrice() {
		return price;
	}

	public Float getDiscount() {
		return discount;
	}

	public String getCategory() {
		return category;
	}

	public Float getLatitude() {
		return latitude;
	}

	public Float getLongitude() {
		return longitude;
	}
}
