/*
 * Parses and writes the login reply, which holds an optional user and an optional error. Callers
 * test which one is set after parsing. Both methods build a Persister with annotation strategy and
 * hyphen style. fromXml reads non-strictly and returns null on failure after only printing the
 * trace. toXml starts an error screen on failure and returns null.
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
public class LoginOutput implements Serializable {

	private static final long serialVersionUID = 4754060179020547411L;

	@Element(required = false)
	private User user;

	@Element(required = false)
	private Error error;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	public static LoginOutput fromXml(String input) {
		LoginOutput cr = null;
		Strategy strategy = new AnnotationStrategy();
		Style style = new HyphenStyle();
		Format format = new Format(style);
		Serializer serializer = new Persister(strategy, format);

		try {
			Reader reader = new StringReader(input);
			// Non-strict: unmapped elements are skipped. A null input throws in StringReader and
			// is caught below.
			cr = serializer.read(LoginOutput.class, reader, false);
		} catch (Exception e) {
			// Only prints the trace. No error screen starts on this path, so reporting a null
			// result is up to the caller.
			e.printStackTrace();
		}
		return cr;
	}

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
			// A write failure shows the error screen with null leading arguments, then null is
			// returned.
			GlamooFunctions.startErrorActivity(null,null,"Errore nella gestione del Login");
		}
		return recordsXML;
	}

}
