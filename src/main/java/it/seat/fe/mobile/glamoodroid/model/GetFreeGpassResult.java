/*
 * Carries the reply to a free-pass request: an id, a result string and an optional error, all
 * optional XML elements. fromXml parses with a Persister using annotation strategy and hyphen
 * style, non-strictly; on failure it prints the trace, starts an error screen and returns null.
 * toXml uses the same setup to write the object back and returns null if the write throws.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.io.Reader;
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
public class GetFreeGpassResult implements Serializable {

	private static final long serialVersionUID = 4511917290772270478L;

	@Element(required = false)
	private String id;

	/**
	 * Kept as raw text; nothing here maps it to success or failure, so callers compare the string
	 * themselves and should check error as well.
	 */
	@Element(required = false)
	private String result;

	@Element(required = false)
	private Error error;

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

	public static GetFreeGpassResult fromXml(String input) {
		GetFreeGpassResult cr = null;
		Strategy strategy = new AnnotationStrategy();
		Style style = new HyphenStyle();
		Format format = new Format(style);
		Serializer serializer = new Persister(strategy, format);

		try {

			Reader reader = new StringReader(input);
			// The false flag tolerates elements this class does not map. A null input fails in the
			// StringReader constructor and lands in the catch.
			cr = serializer.read(GetFreeGpassResult.class, reader, false);

		} catch (Exception e) {
			e.printStackTrace();
			// The error screen gets null leading arguments; the caller still receives null
			// afterwards.
			GlamooFunctions.startErrorActivity(null,null,"Errore nella ricerca dei vouchers");
		}
		return cr;
	}

	/**
	 * Any exception is dropped, and null comes back in place of XML.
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

}
