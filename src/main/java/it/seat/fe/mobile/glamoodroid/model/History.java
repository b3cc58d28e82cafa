/*
 * Wraps a single optional history list element so that, inside PerUserFeed, the voucher history
 * can be absent (null) without failing the parse.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

public class History implements Serializable {

	private static final long serialVersionUID = -7315745057578771884L;

	@Element(required=false)
	private HistoryList historyList;

	public HistoryList getHistoryList() {
		return historyList;
	}

	public void setHistoryList(HistoryList historyList) {
		this.historyList = historyList;
	}

}
