/*
 * Describes a single voucher: ids, merchant and deal text, image, status, two dates, two flags,
 * and deal and parent subject and claim texts. Every field is optional and stays null when its
 * element is missing. Dates go through DateConverter and the flags through FlagConverter. Those
 * @Convert bindings take effect only when the reading Persister uses AnnotationStrategy, as the
 * fromXml methods shown here do. The class has no parse methods itself and serves as the entry
 * type of VoucherList.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.model.convert.DateConverter;
import it.seat.fe.mobile.glamoodroid.model.convert.FlagConverter;

import java.io.Serializable;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.convert.Convert;

/**
 * One voucher entry. Fields without an explicit name take their XML name from the field name.
 * is_gift and the deal and parent subject and claim fields use the names given here, which
 * HyphenStyle hyphenates like the others (is-gift).
 */
public class VoucherInfo implements Serializable {
	private static final long serialVersionUID = 1330069426243871561L;
	@Element(required = false)
	private String id;
	@Element(required = false)
	private String merchantName;
	@Element(required = false)
	private String imgBig;
	@Element(required = false)
	private String dealTitle;
	@Element(required = false)
	private String text;
	@Element(required = false)
	private String merchantId;
	/**
	 * The accepted date text is set by DateConverter. A missing element leaves the Date null
	 * rather than defaulting to any time.
	 */
	@Element(required = false)
	@Convert(DateConverter.class)
	private Date expirationDate;
	/**
	 * Same conversion as expirationDate. Both getters return the stored Date object itself, and
	 * Date is mutable, so changing a returned Date alters this voucher.
	 */
	@Element(required = false)
	@Convert(DateConverter.class)
	private Date burnDate;
	@Element(required = false)
	private String status;
	/**
	 * product and isGift are Booleans read through FlagConverter. Test them with
	 * Boolean.TRUE.equals or a null check, because an absent element leaves them null.
	 */
	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean product;
	@Element(name="is_gift",required = false)
	@Convert(FlagConverter.class)
	private Boolean isGift;
	/**
	 * These four take their names from the annotation, not the camel-case field, so renaming the
	 * field alone does not change which element is matched.
	 */
	@Element(name="deal_subject",required = false)
	private String dealSubject;
	@Element(name="deal_claim",required = false)
	private String dealClaim;
	@Element(name="parent_subject",required = false)
	private String parentSubject;
	@Element(name="parent_claim",required = false)
	private String parentClaim;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMerchantName() {
		return merchantName;
	}
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	public String getImgBig() {
		return imgBig;
	}
	public void setImgBig(String imgBig) {
		this.imgBig = imgBig;
	}
	public String getDealTitle() {
		return dealTitle;
	}
	public void setDealTitle(String dealTitle) {
		this.dealTitle = dealTitle;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public Date getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Boolean getProduct() {
		return product;
	}
	public void setProduct(Boolean product) {
		this.product = product;
	}
	public Boolean getIsGift() {
		return isGift;
	}
	public void setIsGift(Boolean isGift) {
		this.isGift = isGift;
	}
	public String getDealSubject() {
		return dealSubject;
	}
	public void setDealSubject(String dealSubject) {
		this.dealSubject = dealSubject;
	}
	public String getDealClaim() {
		return dealClaim;
	}
	public void setDealClaim(String dealClaim) {
		this.dealClaim = dealClaim;
	}
	public String getParentSubject() {
		return parentSubject;
	}
	public void setParentSubject(String parentSubject) {
		this.parentSubject = parentSubject;
	}
	public String getParentClaim() {
		return parentClaim;
	}
	public void setParentClaim(String parentClaim) {
		this.parentClaim = parentClaim;
	}
	public Date getBurnDate() {
		return burnDate;
	}
	public void setBurnDate(Date burnDate) {
		this.burnDate = burnDate;
	}

}
