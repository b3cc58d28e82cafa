/*
 * Maps a friends response to and from XML with the Simple XML library: inline friend entries, an
 * optional params element and an optional error element. Both directions use a Persister with
 * annotation strategy and hyphen style, so field names become hyphenated element names, for
 * example friendsListParams to friends-list-params. fromXml reads non-strictly and, on failure,
 * prints the trace, starts an error screen and returns null. toXml returns null if writing throws.
 * Unlike DealsList there is no add method, so the list exists only when set or parsed.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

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
public class FriendList implements Serializable{

	private static final long serialVersionUID = -9193155785631565040L;

	/**
	 * Entries sit directly under the root. With none present the field remains null rather than an
	 * empty list.
	 */
	@ElementList(inline=true, required=false)
	private List<Friend> friends;
	
	@Element(required = false)
	private FriendsListParams friendsListParams;
	
	@Element(required = false)
	private Error error;

	public Error getError() {
		return this.error;
	}
	
	public void setError(Error error) {
		this.error = error;
	}
	
	public FriendsListParams getFriendsListParams() {
		return friendsListParams;
	}

	public void setFriendsListParams(FriendsListParams friendsListParams) {
		this.friendsListParams = friendsListParams;
	}

	public List<Friend> getFriends() {
		return friends;
	}

	public void setFriends(List<Friend> friends) {
		this.friends = friends;
	}

	/**
	 * Any serialization exception is discarded and the method returns null.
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

	public static FriendList fromXml(String input) {
		FriendList cr = null;
		Strategy strategy = new AnnotationStrategy();
		Style style = new HyphenStyle();
		Format format = new Format(style);
		Serializer serializer = new Persister(strategy, format);

		try {

			Reader reader = new StringReader(input);
			// Non-strict read: unknown elements are ignored. A null input throws from StringReader
			// and is handled by the catch below.
			cr = serializer.read(FriendList.class, reader, false);

		} catch (Exception e) {
			e.printStackTrace();
			// Starts the error screen with null leading arguments, then the method returns null to
			// its caller.
			GlamooFunctions.startErrorActivity(null,null,"Errore nella ricerca degli amici");
		}
		return cr;
	}
}
