/*
 * Wraps one optional voucher list element, left null when absent. It declares no @Root and no read
 * or write methods.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class Voucher implements Serializable {
	private static final long serialVersionUID = -1897258553957052066L;
	@Element(required = false)
	private VoucherList voucherList;

	public VoucherList getVoucherList() {
		return voucherList;
	}

	public void setVoucherList(VoucherList voucherList) {
		this.voucherList = voucherList;
	}

	
}
