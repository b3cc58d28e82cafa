/*
 * Holds the reply to sending a deal review: the review id, username, like count, a result string
 * and an optional error, bound to XML with the Simple framework. toXml and fromXml each build a
 * fresh Persister with AnnotationStrategy and HyphenStyle, so both directions match element names
 * in the same hyphenated form and no serializer state is shared between calls.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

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
public class SendDealReviewResult implements Serializable {
	private static final long serialVersionUID = -9017523759176396782L;
	/**
	 * Every element is optional, so an absent one leaves its field null; like is a boxed Integer,
	 * and unboxing it when absent throws NullPointerException.
	 */
	@Element(required = false )
	private String id;
	@Element(required = false )
	private String username;
	@Element(required = false )
	private Integer like;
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
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public Integer getLike() {
		return like;
	}
	public void setLike(Integer like) {
		this.like = like;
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
	 * Any exception from writing is discarded, and the method then returns null, so callers must
	 * check for null rather than expect an empty string.
	 */
	public String toXml() {
		Strategy strategy = new AnnotationStrategy();
		Style style = new HyphenStyle(); 
		Format format = new Format(style);
		Serializer serializer = new Persister(strategy, format);
		Writer writer = new StringWriter();
		String result = null;
		try {
			serializer.write(this, writer);
			result = writer.toString();
		} catch (Exception e) {
		}

		return result;
	}
	
	/**
	 * Parses non-strictly (the false flag), so elements the class does not map are skipped instead
	 * of failing the read. Null or malformed input throws inside the try. That path prints the
	 * trace, calls GlamooFunctions.startErrorActivity with two null arguments and a fixed message,
	 * and returns null.
	 */
	public static SendDealReviewResult fromXml(String xml) {
		Strategy strategy = new AnnotationStrategy();
 		Style style = new HyphenStyle(); 
		Format format = new Format(style);
		Serializer serializer = new Persister(strategy, format);
		SendDealReviewResult result = null;
		try {
			result = serializer.read(SendDealReviewResult.class, new StringReader(xml), false);
		} catch (Exception e) {
			e.printStackTrace();
			GlamooFunctions.startErrorActivity(null, null, "Errore nell'inserimento della recensione");
		}
		return result;
	}
}
