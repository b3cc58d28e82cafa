/*
 * Maps a notifications response to and from XML: an optional id, inline notification entries and
 * an optional error. Both directions use a Persister with annotation strategy and hyphen style.
 * fromXml reads non-strictly and, on failure, logs through the Android log, prints the trace and
 * returns null without starting an error screen. toXml returns null if writing throws, and the
 * exception is discarded.
 */
package it.seat.fe.mobile.glamoodroid.model;

import android.util.Log;

import java.io.Reader;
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
public class NotificationList implements Serializable {

	private static final long serialVersionUID = -6924946889389812314L;

	@Element(required = false)
	private String id;

	/**
	 * Inline: notification elements appear directly under the root. The field is singular in name
	 * but holds the whole list, and it is null when no entries exist.
	 */
	@ElementList(inline = true, required = false)
	private List<Notification> notification;
	
	@Element(required = false)
	private Error error;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Notification> getNotification() {
		return notification;
	}

	public void setNotification(List<Notification> notification) {
		this.notification = notification;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	/**
	 * Builds a new serializer per call and returns null when the write fails.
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

	public static NotificationList fromXml(String input) {
		NotificationList cr = null;
		Strategy strategy = new AnnotationStrategy();
		Style style = new HyphenStyle();
		Format format = new Format(style);
		Serializer serializer = new Persister(strategy, format);

		try {

			Reader reader = new StringReader(input);
			// The false flag makes unknown elements harmless. A null input throws from
			// StringReader and follows the catch path.
			cr = serializer.read(NotificationList.class, reader, false);

		} catch (Exception e) {
			// Logs under a fixed tag, then prints the trace. Unlike DealsList no error screen is
			// shown, and null is returned.
			Log.e("Eccezione in NotificationList", "errore XMLserializer");
			e.printStackTrace();

		}
		return cr;
	}

}
