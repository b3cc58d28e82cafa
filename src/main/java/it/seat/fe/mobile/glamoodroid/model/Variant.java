/*
 * Two pairs of optional Strings, one pair per variant level: type1 with value1 and type2 with
 * value2. Either level may be missing, which leaves its pair null.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Variant chosen for a voucher (type and value of the two levels).
 */
@Root
public class Variant implements Serializable {

	private static final long serialVersionUID = 6152782795976398169L;

	@Element(required = false)
	private String type1;

	@Element(required = false)
	private String value1;

	@Element(required = false)
	private String type2;

	@Element(required = false)
	private String value2;

	public String getType1() {
		return type1;
	}

	public String getValue1() {
		return value1;
	}

	public String getType2() {
		return type2;
	}

	public String getValue2() {
		return value2;
	}
}
