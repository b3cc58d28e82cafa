/*
 * Parses the per-user feed, a root that may carry an id, a size, purchase updates, a voucher
 * history, a voucher and an error. Each is an optional element and is null when missing. Only
 * reading is provided: fromXml builds a Persister with annotation strategy and hyphen style, reads
 * non-strictly, and on failure prints the trace, starts an error screen and returns null.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;
import org.simpleframework.xml.stream.Style;

@Root
public class PerUserFeed implements Serializable {

	private static final long serialVersionUID = -4870574213669831772L;

	@Element(required = false)
	private String id;

	/**
	 * An Integer rather than an int, so a missing element leaves null; unboxing it without a check
	 * throws NullPointerException.
	 */
	@Element(required = false)
	private Integer size;

	@Element(required = false)
	private PurchaseUpdates purchaseUpdates;

	/**
	 * The history element nests a further history list element, so reaching the vouchers takes two
	 * null checks.
	 */
	@Element(required = false)
	private History history;

	@Element(required = false)
	private Voucher voucher;

	@Element(required = false)
	private Error error;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		this.size = size;
	}

	public PurchaseUpdates getPurchaseUpdates() {
		return purchaseUpdates;
	}

	public void setPurchaseUpdates(PurchaseUpdates purchaseUpdates) {
		this.purchaseUpdates = purchaseUpdates;
	}

	public History getHistory() {
		return history;
	}

	public void setHistory(History history) {
		this.history = history;
	}

	public Voucher getVoucher() {
		return voucher;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public void setVoucher(Voucher voucher) {
		this.voucher = voucher;
	}

	/**
	 * The class has no toXml counterpart, so feeds only come in from XML here.
	 */
	public static PerUserFeed fromXml(String input) {
		PerUserFeed cr = null;
		Strategy strategy = new AnnotationStrategy();
		Style style = new HyphenStyle();
		Format format = new Format(style);
		Serializer serializer = new Persister(strategy, format);

		try {
			Reader reader = new StringReader(input);
			// Non-strict read: unmapped elements are ignored. A null input fails inside
			// StringReader and is caught.
			cr = serializer.read(PerUserFeed.class, reader, false);

		} catch (Exception e) {
			e.printStackTrace();
			// Shows the error screen with null leading arguments, then returns null to the caller.
			GlamooFunctions.startErrorActivity(null,null,"Errore nella ricerca dei dati utente");
		}
		return cr;
	}
}
