/*
 * With inline mapping the <review> children sit directly under the list element. When there are
 * none, the list stays null rather than empty, so callers check for null.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reviews of a deal, read from <reviews-list> with inline <review> entries.
 */
@Root
public class ReviewsList implements Serializable {

	private static final long serialVersionUID = -3575323157195558998L;

	@ElementList(inline = true, required = false)
	private List<Review> reviews;

	public List<Review> getReviews() {
		return reviews;
	}
}
