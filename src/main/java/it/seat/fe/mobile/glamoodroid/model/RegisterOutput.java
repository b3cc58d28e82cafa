/*
 * Parses and writes the registration reply, which carries an optional user or an optional error
 * that callers inspect after parsing. Both methods use a Persister with annotation strategy and
 * hyphen style. A parse failure only prints the trace and returns null. A write failure starts an
 * error screen and returns null.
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
public class RegisterOutput implements Serializable {

	private static final long serialVersionUID = -1691428287928626440L;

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

	public static RegisterOutput fromXml(String input) {
		RegisterOutput cr = null;
		Strategy strategy = new AnnotationStrategy();
		Style style = new HyphenStyle();
		Format format = new Format(style);
		Serializer serializer = new Persister(strategy, format);

		try {
			Reader reader = new StringReader(input);
			// The false flag skips unknown elements. A null input throws in StringReader and is
			// handled by the catch.
			cr = serializer.read(RegisterOutput.class, reader, false);
		} catch (Exception e) {
			// No error screen here; the caller receives null and must report it.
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
			// Shows the error screen with null leading arguments before null is returned.
			GlamooFunctions.startErrorActivity(null,null,"Errore in fase di registrazione");
		}
		return recordsXML;
	}
}
