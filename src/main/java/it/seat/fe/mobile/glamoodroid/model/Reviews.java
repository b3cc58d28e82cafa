/*
 * Pairs an optional id with an optional nested reviews list, both null when missing from the XML.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class Reviews implements Serializable {

	private static final long serialVersionUID = 6120233330080335627L;

	@Element(required=false)
	private String id;
	
	/**
	 * The element name comes from this field, so under hyphen style it reads as reviews-list.
	 */
	@Element(required=false)
	private ReviewsList reviewsList;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public ReviewsList getReviewsList() {
		return reviewsList;
	}
	
	public void setReviewsList(ReviewsList list) {
		this.reviewsList = list;
	}
	
}
