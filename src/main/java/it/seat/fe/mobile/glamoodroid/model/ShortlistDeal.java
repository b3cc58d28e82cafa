/*
 * Parses the reply to a shortlist request for a deal into its id, result string and optional
 * error. Only reading is provided. fromXml escapes stray ampersands first, then parses with the
 * same AnnotationStrategy and HyphenStyle setup the other readers here use.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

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
public class ShortlistDeal implements Serializable {
	private static final long serialVersionUID = -833962291015011549L;
	@Element(required = false )
	private String id;
	@Element(required = false )
	private String result;
	@Element(required = false )
	private Error  error;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public Error getError() {
		return error;
	}
	public void setError(Error error) {
		this.error = error;
	}

	/**
	 * A null xml makes replaceAll throw inside the try, so it ends like any parse failure: a stack
	 * trace, startErrorActivity with null arguments and a fixed message, and a null return.
	 */
	public static ShortlistDeal fromXml(String xml) {
		Strategy strategy = new AnnotationStrategy();
 		Style style = new HyphenStyle(); 
		Format format = new Format(style);
		Serializer serializer = new Persister(strategy, format);
		ShortlistDeal result = null;
		// For example "R&D" becomes "R&amp;D", while "&lt;" and "&#38;" pass through unchanged.
		// Named entities outside the five XML ones, such as "&nbsp;", are escaped too and reach
		// the field as literal text.
		try {
			// Every '&' that does not start an entity becomes '&amp;' before parsing so raw
			// ampersands in the reply do not stop the parser.
			xml = xml.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
			result = serializer.read(ShortlistDeal.class, new StringReader(xml), false);
		} catch (Exception e) {
			e.printStackTrace();
			GlamooFunctions.startErrorActivity(null, null, "Errore nel servizio");
		}
		return result;
	}
	
}
