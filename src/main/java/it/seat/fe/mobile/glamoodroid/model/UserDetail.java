/*
 * Carries a user's profile as returned by the service: identity, image, credits, gift and voucher
 * counts, contact and card details, an invitation URL, two flags, display and privacy settings,
 * and an optional error. fromXml builds it from a reply and toXml writes it back, both with a
 * Persister using AnnotationStrategy and HyphenStyle. That strategy is what routes the two
 * @Convert flags through FlagConverter in both directions. Without it, those fields would fall
 * back to Simple's default Boolean handling and be read and written differently.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.model.convert.FlagConverter;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;
import org.simpleframework.xml.stream.Style;

@Root
public class UserDetail  implements Serializable {
	private static final long serialVersionUID = -4839374994053817599L;
	/**
	 * Every element is optional, so an absent one leaves its field null. The numeric fields are
	 * boxed; for example, a missing credits element gives a null Float, and unboxing it throws
	 * NullPointerException.
	 */
	@Element(required = false)
	private String id;
	@Element(required = false)
	private String name;
	@Element(required = false)
	private String surname;
	/**
	 * Field names reach the XML through HyphenStyle, so userImg is matched as user-img and
	 * individualInvitationUrl as individual-invitation-url.
	 */
	@Element(required = false)
	private String userImg;
	@Element(required = false)
	private Float credits;
	@Element(required = false)
	private Integer giftsNumber;
	@Element(required = false)
	private String location;
	@Element(required = false)
	private Integer activeVoucher;
	@Element(required = false)
	private String phone;
	@Element(required = false)
	private String numCard;
	@Element(required = false)
	private String individualInvitationUrl;
	/**
	 * Converted by FlagConverter instead of Simple's default Boolean handling; sharingObj below
	 * works the same way. Either may still be null when its element is missing.
	 */
	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean isFacebookLinked;
	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean sharingObj;
	/**
	 * Nested elements are mapped by their own classes' annotations, and each stays null when its
	 * element is absent.
	 */
	@Element(required = false)
	private FriendDisplay friendDisplay;
	@Element(required = false)
	private AccountPrivacy accountPrivacy;
	@Element(required = false)
	private Error error;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSurname() {
		return surname;
	}
	public void setSurname(String surname) {
		this.surname = surname;
	}
	public String getUserImg() {
		return userImg;
	}
	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}
	public Float getCredits() {
		return credits;
	}
	public void setCredits(Float credits) {
		this.credits = credits;
	}
	public Integer getGiftsNumber() {
		return giftsNumber;
	}
	public void setGiftsNumber(Integer giftsNumber) {
		this.giftsNumber = giftsNumber;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public Integer getActiveVoucher() {
		return activeVoucher;
	}
	public void setActiveVoucher(Integer activeVoucher) {
		this.activeVoucher = activeVoucher;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getNumCard() {
		return numCard;
	}
	public void setNumCard(String numCard) {
		this.numCard = numCard;
	}
	public String getIndividualInvitationUrl() {
		return individualInvitationUrl;
	}
	public void setIndividualInvitationUrl(String individualInvitationUrl) {
		this.individualInvitationUrl = individualInvitationUrl;
	}
	public Boolean getIsFacebookLinked() {
		return isFacebookLinked;
	}
	/**
	 * The parameter name differs from the field, but it sets the same flag that
	 * getIsFacebookLinked returns.
	 */
	public void setIsFacebookLinked(Boolean fbLinked) {
		this.isFacebookLinked = fbLinked;
	}
	public Boolean getSharingObj() {
		return sharingObj;
	}
	public void setSharingObj(Boolean sharingObj) {
		this.sharingObj = sharingObj;
	}
	public FriendDisplay getFriendDisplay() {
		return friendDisplay;
	}
	public void setFriendDisplay(FriendDisplay friendDisplay) {
		this.friendDisplay = friendDisplay;
	}
	public AccountPrivacy getAccountPrivacy() {
		return accountPrivacy;
	}
	public void setAccountPrivacy(AccountPrivacy accountPrivacy) {
		this.accountPrivacy = accountPrivacy;
	}
	
	
	public Error getError() {
		return error;
	}
	public void setError(Error error) {
		this.error = error;
	}
	

	/**
	 * The read is non-strict, so elements this class does not declare are skipped. Null or
	 * malformed input is caught, logged, reported through startErrorActivity with null arguments
	 * and a fixed message, and yields null.
	 */
	public static UserDetail fromXml(String xml) {
		Strategy strategy = new AnnotationStrategy();
 		Style style = new HyphenStyle(); 
		Format format = new Format(style);
		Serializer serializer = new Persister(strategy, format);
		UserDetail result = null;
		try {
			result = serializer.read(UserDetail.class, new StringReader(xml), false);
		} catch (Exception e) {
			e.printStackTrace();
			GlamooFunctions.startErrorActivity(null, null, "Errore nella ricerca dei dati utente");
		}
		return result;
	}
	
	/**
	 * Writes with the same strategy and style as fromXml, so the flags go back out through
	 * FlagConverter. Any write failure is swallowed, and null is returned.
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
}
