/*
 * Data holder for a voucher's detail, built by fromXml with the same Persister setup as
 * MerchantDetail. AnnotationStrategy makes the @Convert fields use FlagConverter and
 * DateConverter, HyphenStyle maps the element names, and the read is non-strict. UserDealsActivity
 * passes it to VoucherDetailActivity as a Serializable extra only when getError() is null or has
 * no id. For that reason the nested Sede, Variant and Error are Serializable too. The flags
 * isGift, product and status are boxed Booleans and may be null.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.model.convert.DateConverter;
import it.seat.fe.mobile.glamoodroid.model.convert.FlagConverter;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;

/**
 * Voucher detail reply (get_voucher_detail). status true means the voucher is already burned.
 */
@Root
public class VoucherDetail implements Serializable {

	private static final long serialVersionUID = -6625077947556286405L;

	@Element(required = false)
	private String id;

	@Element(required = false)
	private String idDeal;

	@Element(required = false)
	private String title;

	@Element(required = false)
	private String codice1;

	@Element(required = false)
	private String codice2;

	/**
	 * The three flags use FlagConverter; unlike Deal.isFather, no getter here turns null into
	 * false.
	 */
	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean isGift;

	@Element(required = false)
	private String giftEmail;

	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean product;

	@Element(required = false)
	@Convert(DateConverter.class)
	private Date validity;

	@Element(required = false)
	private String type;

	@Element(required = false)
	private String qrImageUrl;

	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean status;

	@Element(required = false)
	private Sede sede;

	@Element(required = false)
	private Variant variant;

	@Element(required = false)
	private Error error;

	/**
	 * Reads in non-strict mode, like DealDetail.fromXml. On any failure it reports through
	 * GlamooFunctions and returns null.
	 */
	public static VoucherDetail fromXml(String xml){
		VoucherDetail dettaglio = null;
		// Without AnnotationStrategy the @Convert annotations above would be ignored, and the flag
		// and date fields would go through Simple's default transforms.
		Strategy strategy = new AnnotationStrategy();
		HyphenStyle hyphen = new HyphenStyle();
		Format format = new Format(hyphen);
		Serializer serializer = new Persister(strategy, format);
		try {
			// Non-strict: unknown elements in the reply are skipped instead of failing the read.
			dettaglio = serializer.read(VoucherDetail.class, new StringReader(xml), false);
		}
		catch (Exception e) {
			e.printStackTrace();
			// The error screen is requested with only a message, and the method then returns null,
			// never a partly read object.
			GlamooFunctions.startErrorActivity(null, null, "Errore nella ricerca del Voucher");
		}
		return dettaglio;
	}

	public String getId() {
		return id;
	}

	public String getIdDeal() {
		return idDeal;
	}

	public String getTitle() {
		return title;
	}

	public String getCodice1() {
		return codice1;
	}

	public String getCodice2() {
		return codice2;
	}

	public Boolean getIsGift() {
		return isGift;
	}

	public String getGiftEmail() {
		return giftEmail;
	}

	public Boolean getProduct() {
		return product;
	}

	public Date getValidity() {
		return validity;
	}

	public String getType() {
		return type;
	}

	public String getQrImageUrl() {
		return qrImageUrl;
	}

	public Boolean getStatus() {
		return status;
	}

	public Sede getSede() {
		return sede;
	}

	public Variant getVariant() {
		return variant;
	}

	public Error getError() {
		return error;
	}
}
