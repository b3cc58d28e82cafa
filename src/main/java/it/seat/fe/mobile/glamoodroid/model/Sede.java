/*
 * Four optional String elements for one sede. VoucherDetail holds a single Sede directly, while
 * Sedi holds a list; any field is null when its element is missing.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Sede (sales point) of a deal or voucher.
 */
@Root
public class Sede implements Serializable {

	private static final long serialVersionUID = -2391885325232368335L;

	@Element(required = false)
	private String idSede;

	@Element(required = false)
	private String city;

	@Element(required = false)
	private String address;

	@Element(required = false)
	private String phone;

	public String getIdSede() {
		return idSede;
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}
}
