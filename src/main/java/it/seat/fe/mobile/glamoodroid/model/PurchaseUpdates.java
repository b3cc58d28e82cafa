package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Root;

/**
 * The <purchase-updates> element of a per-user-feed reply; no member is read.
 */
@Root
public class PurchaseUpdates implements Serializable {

	private static final long serialVersionUID = -8911455980398408374L;
}
