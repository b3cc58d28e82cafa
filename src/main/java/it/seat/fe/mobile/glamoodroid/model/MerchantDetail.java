/*
 * Data holder for a merchant's detail, built by fromXml from a reply string. fromXml uses a
 * Persister with AnnotationStrategy, so @Convert annotations are honoured, and with HyphenStyle,
 * so hyphenated element names map onto the camel-case fields. The read is non-strict. Callers get
 * null when parsing fails and check for it. After that they check getError() for an id before
 * using the other fields. merchantRetinaImage has a setter, so it can be replaced after parsing.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.io.Serializable;
import java.io.StringReader;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;

/**
 * Merchant detail reply (get_merchant_details and res/raw/glamoomerchant). It carries an <error>
 * element even on success.
 */
@Root
public class MerchantDetail implements Serializable {

	private static final long serialVersionUID = 61929050614952047L;

	@Element(required = false)
	private String id;

	@Element(required = false)
	private String merchantName;

	@Element(required = false)
	private String address;

	@Element(required = false)
	private String phone;

	@Element(required = false)
	private String summary;

	@Element(required = false)
	private String description;

	@Element(required = false)
	private Float latitude;

	@Element(required = false)
	private Float longitude;

	@Element(required = false)
	private String merchantRetinaImage;

	@Element(required = false)
	private Images images;

	@Element(required = false)
	private Error error;

	/**
	 * Reads in non-strict mode, like DealDetail.fromXml. On any failure it reports through
	 * GlamooFunctions and returns null.
	 */
	public static MerchantDetail fromXml(String xml){
		MerchantDetail dettaglio = null;
		// AnnotationStrategy makes any @Convert annotations on nested fields take effect during
		// this read.
		Strategy strategy = new AnnotationStrategy();
		HyphenStyle hyphen = new HyphenStyle();
		Format format = new Format(hyphen);
		Serializer serializer = new Persister(strategy, format);
		try {
			// The third argument, false, selects non-strict reading: elements without a matching
			// field are skipped instead of failing the whole read.
			dettaglio = serializer.read(MerchantDetail.class, new StringReader(xml), false);
		}
		catch (Exception e) {
			e.printStackTrace();
			// The error screen is requested with only a message, and the method then returns null,
			// never a partly read object.
			GlamooFunctions.startErrorActivity(null, null, "Errore nella ricerca del Merchant");
		}
		return dettaglio;
	}

	public String getId() {
		return id;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getSummary() {
		return summary;
	}

	public String getDescription() {
		return description;
	}

	public Float getLatitude() {
		return latitude;
	}

	public Float getLongitude() {
		return longitude;
	}

	public String getMerchantRetinaImage() {
		return merchantRetinaImage;
	}

	public void setMerchantRetinaImage(String merchantRetinaImage) {
		this.merchantRetinaImage = merchantRetinaImage;
	}

	public Images getImages() {
		return images;
	}

	public Error getError() {
		return error;
	}
}
