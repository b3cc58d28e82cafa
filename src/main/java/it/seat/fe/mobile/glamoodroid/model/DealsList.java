/*
 * Maps a deals response to and from XML with the Simple XML library. The root element holds any
 * number of deal elements, an optional params element and an optional error element. toXml and
 * fromXml each build the same Persister, with annotation strategy and hyphen style, so camel-case
 * field names map to hyphenated element names in both directions, for example dealsListParams to
 * deals-list-params. fromXml reads non-strictly and, on any failure, shows an error screen and
 * returns null; toXml returns null if writing fails.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;
import org.simpleframework.xml.stream.Style;

@Root
public class DealsList implements Serializable {

	private static final long serialVersionUID = -2653154766465630191L;

	/**
	 * Inline means each deal element sits directly under the root with no wrapper. When the XML
	 * has none, the field stays null, so callers must check before iterating.
	 */
	@ElementList(required=false, inline=true)
	private List<Deal> deals;
	
	@Element(required = false)
	private DealsListParams dealsListParams;
	
	@Element(required = false)
	private Error error;

	public Error getError() {
		return this.error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public List<Deal> getDeals() {
		return deals;
	}

	public void setDeals(List<Deal> deals) {
		this.deals = deals;
	}

	/**
	 * Creates the list on first use, so an instance that was built empty, or read without deals,
	 * can still take entries. Duplicates and null are appended as given.
	 */
	public void addDeal(Deal obj) {
		if (this.deals == null) {
			this.deals = new ArrayList<Deal>();
		}

		this.deals.add(obj);
	}

	public DealsListParams getDealsListParams() {
		return dealsListParams;
	}

	public void setDealsListParams(DealsListParams dealsListParams) {
		this.dealsListParams = dealsListParams;
	}

	/**
	 * Builds a fresh serializer on each call; if the write throws, the exception is dropped and
	 * null is returned instead of XML.
	 */
	public String toXml() {
		String recordsXML = null;
		Strategy strategy = new AnnotationStrategy();
		Style style = new HyphenStyle();
		Format format = new Format(style);
		Serializer serializer = new Persister(strategy, format);

		Writer writer = new StringWriter();
		try {
			serializer.write(this, writer);
			recordsXML = writer.toString();
		} catch (Exception e) {
		}
		return recordsXML;
	}

	public static DealsList fromXml(String input) {
		DealsList cr = null;
		Strategy strategy = new AnnotationStrategy();
		Style style = new HyphenStyle();
		Format format = new Format(style);
		Serializer serializer = new Persister(strategy, format);

		try {

			Reader reader = new StringReader(input);
			// The false flag makes the read non-strict, so elements this class does not map are
			// skipped rather than failing the parse. A null input throws in the StringReader
			// constructor and takes the same catch path.
			cr = serializer.read(DealsList.class, reader, false);

		} catch (Exception e) {
			e.printStackTrace();
			// Both leading arguments are null. The method still falls through and returns null, so
			// the caller must handle a null DealsList.
			GlamooFunctions.startErrorActivity(null,null,"Errore nella ricerca dei Deal");
		}
		return cr;
	}

}
