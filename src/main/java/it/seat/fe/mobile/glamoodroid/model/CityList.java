/*
 * XML model of a city search reply, holding an optional error element and a list of city elements.
 * Either part may be absent and then stays null. toXml and fromXml build the same serializer, an
 * annotation strategy with hyphenated names. A failed write gives null, and a failed read opens
 * the error screen and also gives null.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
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
public class CityList implements Serializable{

	private static final long serialVersionUID = -978223151865642015L;

	@Element(required = false)
	private Error error;
	
	/**
	 * Inline means the city elements sit directly under the root, with no wrapping list element.
	 */
	@ElementList(inline = true,required = false)
	private List<City> cities;

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public List<City> getCities(){
		return cities;
	}

	public void setCities(List<City> cities) {
		
		this.cities = cities;
	}

	/**
	 * The write exception is swallowed, so a failure returns null rather than throwing.
	 */
	public String toXml(){
		String xml = null;
		Strategy strategy = new AnnotationStrategy();
		Style hyphedStyle = new HyphenStyle();
		Format format = new Format(hyphedStyle);
		Serializer serializer = new Persister(strategy, format);
		Writer writer = new StringWriter();
		try {
			serializer.write(this, writer);
			xml = writer.toString();
		} catch (Exception e) {
		}
		return xml;
	}
	
	public static CityList fromXml(String xml){
		Strategy strategy = new AnnotationStrategy();
		Style hyphedStyle = new HyphenStyle();
		Format format = new Format(hyphedStyle);
		Serializer serializer = new Persister(strategy, format);
		CityList result = null;
		try {
			// Every & not already starting an entity is escaped, so bare ampersands do not stop the
			// parser. The non-strict read ignores elements not mapped here.
			result = serializer.read(CityList.class, new StringReader(xml.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;")),false);
		} catch (Exception e) {
			e.printStackTrace();
			GlamooFunctions.startErrorActivity(null, null, "Errore nella ricerca delle città");
		}
		// Null whenever parsing fails. A null xml also lands here, because replaceAll throws
		// inside the try.
		return result;
	}
	
}
