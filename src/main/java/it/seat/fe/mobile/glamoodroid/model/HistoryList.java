/*
 * Holds the voucher history as inline voucher-info entries plus an optional error. Either one may
 * be missing from the XML and is then null, so callers check both.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class HistoryList implements Serializable {

	private static final long serialVersionUID = 1050340555933980325L;

	/**
	 * Entries sit directly inside the parent element with no wrapper, and the field stays null
	 * when none are present.
	 */
	@ElementList(inline=true,required = false)
	private List<VoucherInfo> voucherInfos;
	
	@Element(required = false)
	private Error error;

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public List<VoucherInfo> getVoucherInfos() {
		return voucherInfos;
	}

	public void setVoucherInfos(List<VoucherInfo> voucherInfos) {
		this.voucherInfos = voucherInfos;
	}

}
