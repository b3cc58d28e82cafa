/*
 * Holds a page of updates: list parameters, the updates themselves and an optional error,
 * converted with Simple using AnnotationStrategy and HyphenStyle. fromXml builds the object from a
 * reply. toXml writes it back with the same settings, so its output uses the names fromXml
 * expects.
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
public class UpdatesList implements Serializable {
	private static final long serialVersionUID = 2665052735223526246L;
	/**
	 * Through HyphenStyle this field is matched as the updates-list-params element and mapped onto
	 * the FriendsListParams type.
	 */
	@Element(required = false)
	private FriendsListParams updatesListParams;
	/**
	 * Each update appears as a direct child with no wrapper element. The list stays null, not
	 * empty, when the reply has none, so callers must null-check before iterating.
	 */
	@ElementList(inline=true, required=false )
	private List<Update>   updates;
	@Element(required = false )
	private Error  error;
	
	
	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public List<Update> getUpdates() {
		return updates;
	}

	public void setUpdates(List<Update> updates) {
		this.updates = updates;
	}

	public FriendsListParams getUpdatesListParams() {
		return updatesListParams;
	}

	public void setUpdatesListParams(FriendsListParams updatesListParams) {
		this.updatesListParams = updatesListParams;
	}
	
	
	/**
	 * Returns null if writing throws, because the exception is dropped without logging.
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
	 * The non-strict read ignores unknown elements. On any failure, null input included, it prints
	 * the trace, calls startErrorActivity with null arguments and a fixed message, and returns
	 * null.
	 */
	public static UpdatesList fromXml(String xml) {
		Strategy strategy = new AnnotationStrategy();
 		Style style = new HyphenStyle(); 
		Format format = new Format(style);
		Serializer serializer = new Persister(strategy, format);
		UpdatesList result = null;
		try {
			result = serializer.read(UpdatesList.class, new StringReader(xml), false);
		} catch (Exception e) {
			e.printStackTrace();
			GlamooFunctions.startErrorActivity(null, null, "Errore nella ricerca delle novità");
		}
		return result;
	}
	
	
}
