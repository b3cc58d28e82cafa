/*
 * Describes one child deal listed under a parent's deal-son-list, as one entry of the list that
 * DealSonList reads inline. Simple XML fills the fields through explicit names, applying
 * NumberConverter to the discount and FlagConverter to the sold-out flag. Those converters take
 * effect only because DealDetail's persister uses an AnnotationStrategy. DealSonList.hasImages
 * reads dealSonImgPath of the first entry to decide whether the children have images.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.model.convert.FlagConverter;
import it.seat.fe.mobile.glamoodroid.model.convert.NumberConverter;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.convert.Convert;

/**
 * One deal-son entry inside deal-son-list. Element names are explicit with the deal_son_ prefix,
 * some with hyphenated suffixes. All are optional and stay null when absent.
 */
public class DealSon implements Serializable{
	
	/**
	 * Changing this value makes previously serialized DealSon objects, and any DealSonList holding
	 * them, unreadable.
	 */
	private static final long serialVersionUID = 4503134352266698686L;

	/**
	 * A String here, unlike DealParent's Integer id, so any text is accepted without parsing.
	 */
	@Element(name="deal_son_id",required = false)
	private String dealSonId;
	@Element(name="deal_son_title",required = false)
	private String dealSonTitle;
	@Element(name="deal_son_desc",required = false)
	private String dealSonDesc;
	@Element(name="deal_son_sub",required = false)
	private String dealSonSub;
	@Element(name="deal_son_claim",required = false)
	private String dealSonClaim;
	/**
	 * Price and final price are plain Floats parsed by Simple's default transform, while the
	 * discount goes through NumberConverter; nothing here computes one from another.
	 */
	@Element(name="deal_son_price",required = false)
	private Float dealSonPrice;
	@Element(name="deal_son_discount",required = false)
	@Convert(NumberConverter.class)
	private Float dealSonDiscount;
	/**
	 * Kept as a String, so the quantity is not parsed and a non-numeric value does not fail the
	 * read.
	 */
	@Element(name="deal_son_res_qty",required = false)
	private String dealSonResQty;
	/**
	 * An Integer, so a non-numeric sale type id makes the whole read throw.
	 */
	@Element(name="deal_son_sale_type_id",required = false)
	private Integer dealSonSaleTypeId;
	/**
	 * DealSonList.hasImages treats null or an empty string here as no image, and it looks only at
	 * the first son's path.
	 */
	@Element(name="deal_son_img_path",required = false)
	private String dealSonImgPath;
	@Element(name="deal_son_retina-red-stripe",required = false)
	private String dealSonRetinaRedStripe;
	@Element(name="deal_son_red-stripe",required = false)
	private String dealSonRedStripe;
	@Element(name="deal_son_retina-big-stripe",required = false)
	private String dealSonRetinaBigStripe;
	@Element(name="deal_son_big-stripe",required = false)
	private String dealSonBigStripe;
	@Element(name="deal_son_final_price",required = false)
	private Float dealSonFinalPrice;
	/**
	 * Null when absent, so getDealSonSoldout() can return null; unbox it only after a null check.
	 */
	@Element(name="deal_son_soldout",required = false)
	@Convert(FlagConverter.class)
	private Boolean dealSonSoldout;
	public Boolean getDealSonSoldout() {
		return dealSonSoldout;
	}
	public void setDealSonSoldout(Boolean dealSonSoldout) {
		this.dealSonSoldout = dealSonSoldout;
	}
	public String getDealSonRetinaRedStripe() {
		return dealSonRetinaRedStripe;
	}
	public void setDealSonRetinaRedStripe(String dealSonRetinaRedStripe) {
		this.dealSonRetinaRedStripe = dealSonRetinaRedStripe;
	}
	public String getDealSonRedStripe() {
		return dealSonRedStripe;
	}
	public void setDealSonRedStripe(String dealSonRedStripe) {
		this.dealSonRedStripe = dealSonRedStripe;
	}
	public String getDealSonRetinaBigStripe() {
		return dealSonRetinaBigStripe;
	}
	public void setDealSonRetinaBigStripe(String dealSonRetinaBigStripe) {
		this.dealSonRetinaBigStripe = dealSonRetinaBigStripe;
	}
	public String getDealSonBigStripe() {
		return dealSonBigStripe;
	}
	public void setDealSonBigStripe(String dealSonBigStripe) {
		this.dealSonBigStripe = dealSonBigStripe;
	}
	/**
	 * Null when deal_son_final_price was absent; no fallback to dealSonPrice is applied.
	 */
	public Float getDealSonFinalPrice() {
		return dealSonFinalPrice;
	}
	public void setDealSonFinalPrice(Float dealSonFinalPrice) {
		this.dealSonFinalPrice = dealSonFinalPrice;
	}
	public String getDealSonId() {
		return dealSonId;
	}
	public void setDealSonId(String dealSonId) {
		this.dealSonId = dealSonId;
	}
	public String getDealSonTitle() {
		return dealSonTitle;
	}
	public void setDealSonTitle(String dealSonTitle) {
		this.dealSonTitle = dealSonTitle;
	}
	public String getDealSonDesc() {
		return dealSonDesc;
	}
	public void setDealSonDesc(String dealSonDesc) {
		this.dealSonDesc = dealSonDesc;
	}
	public String getDealSonSub() {
		return dealSonSub;
	}
	public void setDealSonSub(String dealSonSub) {
		this.dealSonSub = dealSonSub;
	}
	public String getDealSonClaim() {
		return dealSonClaim;
	}
	public void setDealSonClaim(String dealSonClaim) {
		this.dealSonClaim = dealSonClaim;
	}
	public Float getDealSonPrice() {
		return dealSonPrice;
	}
	public void setDealSonPrice(Float dealSonPrice) {
		this.dealSonPrice = dealSonPrice;
	}
	public Float getDealSonDiscount() {
		return dealSonDiscount;
	}
	public void setDealSonDiscount(Float dealSonDiscount) {
		this.dealSonDiscount = dealSonDiscount;
	}
	public String getDealSonResQty() {
		return dealSonResQty;
	}
	public void setDealSonResQty(String dealSonResQty) {
		this.dealSonResQty = dealSonResQty;
	}
	public Integer getDealSonSaleTypeId() {
		return dealSonSaleTypeId;
	}
	public void setDealSonSaleTypeId(Integer dealSonSaleTypeId) {
		this.dealSonSaleTypeId = dealSonSaleTypeId;
	}
	/**
	 * Returned unchanged, with no trimming, so a path of only spaces counts as an image in
	 * DealSonList.hasImages.
	 */
	public String getDealSonImgPath() {
		return dealSonImgPath;
	}
	public void setDealSonImgPath(String dealSonImgPath) {
		this.dealSonImgPath = dealSonImgPath;
	}
	

	

}
