/*
 * Holds the parent deal that a DealDetail points to through its deal-parent element, filled by the
 * same Simple XML persister as the detail. Each field maps to one explicitly named child element.
 * Values are read and written only through plain getters and setters, with nothing derived.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * The nested deal_parent element. HyphenStyle hyphenates the explicit names too, so
 * deal_parent_retina-red-stripe is read from deal-parent-retina-red-stripe. Every element
 * is optional, so absent ones stay null. Changing serialVersionUID breaks reading previously
 * serialized instances.
 */
public class DealParent implements Serializable {
	
	private static final long serialVersionUID = 4999056736660099405L;

	/**
	 * An Integer, while DealSon keeps its id as a String, so a non-numeric parent id aborts the
	 * whole fromXml read.
	 */
	@Element(name="deal_parent_id",required = false)
	private Integer dealParentId;
	
	@Element(name="deal_parent_title",required = false)
	private String dealParentTitle;

	@Element(name="deal_parent_desc",required = false)
	private String dealParentDesc;
	
	@Element(name="deal_parent_sub",required = false)
	private String dealParentSub;
	
	/**
	 * The four stripe strings are normal and retina versions of a red and a big stripe; nothing
	 * here picks one of a pair.
	 */
	@Element(name="deal_parent_retina-red-stripe",required = false)
	private String dealParentRetinaRedStripe;
	
	@Element(name="deal_parent_red-stripe",required = false)
	private String dealParentRedStripe;
	
	@Element(name="deal_parent_retina-big-stripe",required = false)
	private String dealParentRetinaBigStripe;
	
	@Element(name="deal_parent_big-stripe",required = false)
	private String dealParentBigStripe;
	
	@Element(name="deal_parent_claim",required = false)
	private String dealParentClaim;

	/**
	 * Null when the deal-parent element had no id, so unboxing it to int throws.
	 */
	public Integer getDealParentId() {
		return dealParentId;
	}

	public void setDealParentId(Integer dealParentId) {
		this.dealParentId = dealParentId;
	}

	public String getDealParentTitle() {
		return dealParentTitle;
	}

	public void setDealParentTitle(String dealParentTitle) {
		this.dealParentTitle = dealParentTitle;
	}

	public String getDealParentDesc() {
		return dealParentDesc;
	}

	public void setDealParentDesc(String dealParentDesc) {
		this.dealParentDesc = dealParentDesc;
	}

	public String getDealParentSub() {
		return dealParentSub;
	}

	public void setDealParentSub(String dealParentSub) {
		this.dealParentSub = dealParentSub;
	}

	public String getDealParentRetinaRedStripe() {
		return dealParentRetinaRedStripe;
	}

	public void setDealParentRetinaRedStripe(String dealParentRetinaRedStripe) {
		this.dealParentRetinaRedStripe = dealParentRetinaRedStripe;
	}

	public String getDealParentRedStripe() {
		return dealParentRedStripe;
	}

	public void setDealParentRedStripe(String dealParentRedStripe) {
		this.dealParentRedStripe = dealParentRedStripe;
	}

	public String getDealParentRetinaBigStripe() {
		return dealParentRetinaBigStripe;
	}

	public void setDealParentRetinaBigStripe(String dealParentRetinaBigStripe) {
		this.dealParentRetinaBigStripe = dealParentRetinaBigStripe;
	}

	public String getDealParentBigStripe() {
		return dealParentBigStripe;
	}

	public void setDealParentBigStripe(String dealParentBigStripe) {
		this.dealParentBigStripe = dealParentBigStripe;
	}

	/**
	 * Like the other getters, returns null for an absent element rather than an empty string.
	 */
	public String getDealParentClaim() {
		return dealParentClaim;
	}

	public void setDealParentClaim(String dealParentClaim) {
		this.dealParentClaim = dealParentClaim;
	}
}
