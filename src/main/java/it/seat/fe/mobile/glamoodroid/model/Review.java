/*
 * Data holder for one review, filled by Simple XML; all three elements are optional. smileStatus
 * is a boxed Integer code, left for the displaying code to interpret, and is null when its element
 * is missing.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Review of a deal (inline <review> entries of ReviewsList).
 */
@Root
public class Review implements Serializable {

	private static final long serialVersionUID = 9131991067562190572L;

	@Element(required = false)
	private String name;

	@Element(required = false)
	private Integer smileStatus;

	@Element(required = false)
	private String textReview;

	public String getName() {
		return name;
	}

	public Integer getSmileStatus() {
		return smileStatus;
	}

	public String getTextReview() {
		return textReview;
	}
}
