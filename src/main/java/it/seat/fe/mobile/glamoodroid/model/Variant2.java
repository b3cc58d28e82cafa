/*
 * One second-level option with an id, a value and two counts. quantity and residualQuantity are
 * boxed Integers, so a missing element gives null rather than 0, and callers that compare them
 * check for null first.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Second-level variant, read from the inline <variant-2> entries of Variants2List.
 */
@Root
public class Variant2 implements Serializable {

	private static final long serialVersionUID = 4850684998401571724L;

	@Element(required = false)
	private String id;

	@Element(required = false)
	private String value;

	@Element(required = false)
	private Integer quantity;

	@Element(required = false)
	private Integer residualQuantity;

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public Integer getResidualQuantity() {
		return residualQuantity;
	}
}
