/*
 * Maps one deal's detail XML onto a flat bean with Simple XML and back again. fromXml and toXml
 * each build a Persister with an AnnotationStrategy, so the @Convert converters on the flag,
 * number and date fields apply. They also use a HyphenStyle format, so a field such as
 * merchantPhone matches the element merchant-phone. Every element is optional, so whatever the XML
 * lacks stays null, and numbers and flags are wrapper types that can hold that null. Child deals
 * are reached through dealSonList, where hasOthers must be checked before othersHaveImages.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.model.convert.DateConverter;
import it.seat.fe.mobile.glamoodroid.model.convert.FlagConverter;
import it.seat.fe.mobile.glamoodroid.model.convert.NumberConverter;
import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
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

/** Oggetto deal dettaglio */
@Root
public class DealDetail implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier unreadable. Writing an instance also
	 * throws NotSerializableException if a non-null field holds an object whose class is not
	 * Serializable.
	 */
	private static final long serialVersionUID = 1552887801274572214L;
	
	/**
	 * Kept as a String, unlike idMerchant, so the id text is not parsed and any value reads
	 * without error.
	 */
	@Element(required = false)
	private String id;
	
	/**
	 * Read from id-merchant. It is an Integer, so non-numeric text makes Simple throw and fromXml
	 * returns null for the whole deal.
	 */
	@Element(required = false)
	private Integer idMerchant;
	
	@Element(required = false)
	private String merchantName;
	
	@Element(required = false)
	private String merchantImage;
	
	@Element(required = false)
	private String merchantRetinaImage;
	
	@Element(required = false)
	private String merchantUrl;
	
	@Element(required = false)
	private String merchantPhone;
	
	@Element(required = false)
	private String merchantEmail;
	
	@Element(required = false)
	private String merchantCity;
	
	/**
	 * Goes through NumberConverter, as discount and credits do; totalValue, price, latitude,
	 * longitude, numeroLiked and finalPrice use Simple's default float parsing instead.
	 */
	@Element(required = false)
	@Convert(NumberConverter.class)
	private Float merchantDiscount;
	
	@Element(required = false)
    private String category;
	
	@Element(required = false)
	private String type;
	
	@Element(required = false)
	private String dealTitle;
	
	@Element(required = false)
	private String claim;
	
	@Element(required = false)
	private String subject;
	
	@Element(required = false)
	private String summary;
	
	@Element(required = false)
	private String description;
	
	@Element(required = false)
	@Convert(NumberConverter.class)
	private Float discount;   
	
	@Element(required = false)
	private Float totalValue;  
	
	@Element(required = false)
	private Integer minBuyers;
	
	@Element(required = false)
	private Integer purchases;
	
	/**
	 * The accepted date text is set by DateConverter rather than by Simple's own Date transform.
	 */
	@Element(required = false)
	@Convert(DateConverter.class)
	private Date expirationDate;
	
	@Element(required = false)
	private Float price;
	
	/**
	 * Flags use FlagConverter, as do special, status, shippingRequired, product, hasVariants,
	 * isFather, multisede and multiprice. Each stays null when its element is absent, so unboxing
	 * one without a check throws.
	 */
	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean soldout;
	
	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean special;
	
	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean status;

	@Element(required = false)
	@Convert(NumberConverter.class)
	private Float credits;
	
	@Element(required = false)
	private Float latitude;
	
	@Element(required = false)
	private Float longitude;
	
	@Element(required = false)
	private String merchantAddress;
	
	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean shippingRequired;
	
	@Element(required = false)
	private Integer shortlist;
	
	@Element(required = false)
	@Convert(FlagConverter.class)
	private Boolean product;

	/**
	 * Nested objects such as bigImages, smallImages, reviews, sedi and the image groups below are
	 * mapped by their own annotations and stay null when their element is absent.
	 */
	@Element(required = false)
	private BigImages bigImages;
	
	@Element(required = false)
	private SmallImages smallImages;
	
	@Element(required = false)
	private Float numeroLiked;
	
	@Element(required = false)
	private Integer numeroLikedFriends;
	
	@Element(required = false)
	private Reviews reviews;

	/**
	 * HyphenStyle hyphenates explicit names too, so has_variants is read from has-variants, as
	 * hasVariants would be.
	 */
	@Element(name = "has_variants",required=false)
	@Convert(FlagConverter.class)
	private Boolean hasVariants;
	
	/**
	 * The explicit name isFather still becomes is-father under HyphenStyle. Read it through
	 * isFather(), which turns null into false.
	 */
	@Element(name ="isFather",required=false)
	@Convert(FlagConverter.class)
	private Boolean isFather;
	
	@Element(required=false)
	@Convert(FlagConverter.class)
	private Boolean multisede;

   /**
    * The underscore name resolves to variants-list, the same element the field name alone would
    * give.
    */
   @Element(name = "variants_list",required=false)
   private VariantsList variantsList;
   
	@Element(required=false)
	private Sedi sedi;
	
	@Element(required = false)
	private DealsListParams dealsListParams;
	
	@Element(required = false)
	private String redStripe;
	
	@Element(required = false)
	private String retinaRedStripe;
	
	@Element(required = false)
	private String bigStripe;
	
	@Element(required = false)
	private String retinaBigStripe;
	
	/**
	 * Read from deal-son-list. Its mere presence makes hasOthers() true, and othersHaveImages()
	 * dereferences it with no null check.
	 */
	@Element(name="deal_son_list",required = false)
	private DealSonList dealSonList;
	
	/**
	 * Read from deal-parent and set independently of isFather and dealSonList; no code here keeps
	 * these three consistent.
	 */
	@Element(name="deal_parent",required = false)
	private DealParent dealParent;
	
    @Element(required=false)
    @Convert(FlagConverter.class)
    private Boolean multiprice;
    
    @Element(required = false)
    private String conditions;
    
	/**
	 * fromXml does not look at this element, so a response carrying an error still yields a
	 * non-null DealDetail.
	 */
	@Element(required = false)
	private Error error;
	
	@Element(required = false)
	private RetinaImages retinaImages;
	
	@Element(required = false)
	private NonRetinaImages nonRetinaImages;	
	
	/**
	 * Read as its own Float beside price and discount; nothing in this class derives one from the
	 * others.
	 */
	@Element(required = false)
	private Float finalPrice;
	
	

	public String getConditions()
    {
    
        return conditions;
    }

	public void setConditions( String conditions )
	{
	
	    this.conditions = conditions;
	}

	public String getRedStripe() {
		return redStripe;
	}

	public void setRedStripe(String redStripe) {
		this.redStripe = redStripe;
	}

	public String getRetinaRedStripe() {
		return retinaRedStripe;
	}

	public void setRetinaRedStripe(String retinaRedStripe) {
		this.retinaRedStripe = retinaRedStripe;
	}

	public String getBigStripe() {
		return bigStripe;
	}

	public void setBigStripe(String bigStripe) {
		this.bigStripe = bigStripe;
	}

	public String getRetinaBigStripe() {
		return retinaBigStripe;
	}

	public void setRetinaBigStripe(String retinaBigStripe) {
		this.retinaBigStripe = retinaBigStripe;
	}

	public Sedi getSedi() {
		return sedi;
	}

	public void setSedi(Sedi sedi) {
		this.sedi = sedi;
	}

	public VariantsList getVariantsList() {
		return variantsList;
	}

	public void setVariantsList(VariantsList variantsList) {
		this.variantsList = variantsList;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDealTitle() {
		return dealTitle;
	}

	public void setDealTitle(String dealTitle) {
		this.dealTitle = dealTitle;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public Integer getMinBuyers() {
		return minBuyers;
	}

	public void setMinBuyers(Integer minBuyers) {
		this.minBuyers = minBuyers;
	}

	public Integer getPurchases() {
		return purchases;
	}

	public void setPurchases(Integer purchases) {
		this.purchases = purchases;
	}

	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public Float getMerchantDiscount() {
		return merchantDiscount;
	}

	public void setMerchantDiscount(Float merchantDiscount) {
		this.merchantDiscount = merchantDiscount;
	}

	public Float getTotalValue() {
		return totalValue;
	}

	public void setTotalValue(Float totalValue) {
		this.totalValue = totalValue;
	}

	public Boolean getSpecial() {
		return special;
	}

	public void setSpecial(Boolean special) {
		this.special = special;
	}

	public Boolean getShippingRequired() {
		return shippingRequired;
	}

	public void setShippingRequired(Boolean shippingRequired) {
		this.shippingRequired = shippingRequired;
	}

	public String getMerchantAddress() {
		return merchantAddress;
	}

	public void setMerchantAddress(String merchantAddress) {
		this.merchantAddress = merchantAddress;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Float getDiscount() {
		return discount;
	}

	public void setDiscount(Float discount) {
		this.discount = discount;
	}

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public Float getCredits() {
		return credits;
	}

	public void setCredits(Float credits) {
		this.credits = credits;
	}

	public Integer getShortlist() {
		return shortlist;
	}

	public void setShortlist(Integer shortlist) {
		this.shortlist = shortlist;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getClaim() {
		return claim;
	}

	public void setClaim(String claim) {
		this.claim = claim;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Boolean getProduct() {
		return product;
	}

	public void setProduct(Boolean product) {
		this.product = product;
	}

	/**
	 * Three-state result: true, false, or null when soldout was absent. isFather() is the only
	 * flag accessor here that folds null into false.
	 */
	public Boolean getSoldout() {
		return soldout;
	}

	public void setSoldout(Boolean soldout) {
		this.soldout = soldout;
	}

	public BigImages getBigImages() {
		return bigImages;
	}

	public void setBigImages(BigImages bigImages) {
		this.bigImages = bigImages;
	}

	public SmallImages getSmallImages() {
		return smallImages;
	}

	public void setSmallImages(SmallImages smallImages) {
		this.smallImages = smallImages;
	}

	public Float getNumeroLiked() {
		return numeroLiked;
	}

	public void setNumeroLiked(Float numeroLiked) {
		this.numeroLiked = numeroLiked;
	}

	public Integer getNumeroLikedFriends() {
		return numeroLikedFriends;
	}

	public void setNumeroLikedFriends(Integer numeroLikedFriends) {
		this.numeroLikedFriends = numeroLikedFriends;
	}

	public Reviews getReviews() {
		return reviews;
	}

	public void setReviews(Reviews reviews) {
		this.reviews = reviews;
	}

	public Integer getIdMerchant() {
		return idMerchant;
	}

	public void setIdMerchant(Integer idMerchant) {
		this.idMerchant = idMerchant;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getMerchantUrl() {
		return merchantUrl;
	}

	public void setMerchantUrl(String merchantUrl) {
		this.merchantUrl = merchantUrl;
	}

	public String getMerchantPhone() {
		return merchantPhone;
	}

	public void setMerchantPhone(String merchantPhone) {
		this.merchantPhone = merchantPhone;
	}

	public String getMerchantEmail() {
		return merchantEmail;
	}

	public void setMerchantEmail(String merchantEmail) {
		this.merchantEmail = merchantEmail;
	}

	public String getMerchantCity() {
		return merchantCity;
	}

	public void setMerchantCity(String merchantCity) {
		this.merchantCity = merchantCity;
	}


	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Boolean getMultisede() {
		return multisede;
	}

	public void setMultisede(Boolean multisede) {
		this.multisede = multisede;
	}

	public Boolean getHasVariants() {
		return hasVariants;
	}

	public void setHasVariants(Boolean has_variants) {
		this.hasVariants = has_variants;
	}

	/**
	 * Null-safe: an absent element (null) and an explicit false both return false, so only a true
	 * flag gives true. getIsFather still exposes the null.
	 */
	public boolean isFather() {
		return isFather!=null && isFather;
	}
	
	/**
	 * Only checks that a deal-son-list element was present. An empty list still returns true.
	 */
	public boolean hasOthers(){
		return dealSonList!=null;
	}

	public Boolean getIsFather() {
		return isFather;
	}

	public void setIsFather(Boolean isFather) {
		this.isFather = isFather;
	}

	public DealsListParams getDealsListParams() {
		return dealsListParams;
	}

	public void setDealsListParams(DealsListParams dealsListParams) {
		this.dealsListParams = dealsListParams;
	}
	
	/**
	 * Indica se il primo dei prodotti collegati (dealSonList) ha un'immagine
	 */
	public boolean othersHaveImages()
	{		
		
		// Precondition: hasOthers() must be true, since a null dealSonList throws
		// NullPointerException here. For a missing or empty son list, hasImages returns false.
		// Sons with paths "" then "a.jpg" also give false, because only the first path is checked.
		return dealSonList.hasImages();
	}

	public DealSonList getDealSonList() {
		return dealSonList;
	}

	public void setDealSonList(DealSonList dealSonList) {
		this.dealSonList = dealSonList;
	}

	public DealParent getDealParent() {
		return dealParent;
	}

	public void setDealParent(DealParent dealParent) {
		this.dealParent = dealParent;
	}

	public Boolean getMultiprice() {
		return multiprice;
	}

	public void setMultiprice(Boolean multiprice) {
		this.multiprice = multiprice;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	/**
	 * Returns null on any failure, including xml == null, because the StringReader constructor
	 * then throws inside the try and is caught there.
	 */
	public static DealDetail fromXml(String xml){
		DealDetail dettaglio = null;
		// Simple honours @Convert only with an AnnotationStrategy; without it, the flag, number
		// and date converters on the fields would be ignored.
		Strategy strategy = new AnnotationStrategy();
		// Element names must be hyphenated: merchantPhone is read from merchant-phone, and
		// variants_list from variants-list.
		HyphenStyle hyphen = new HyphenStyle();
		Format format = new Format(hyphen);
		Serializer serializer = new Persister(strategy, format);
		try {
			// The false argument selects non-strict reading, so elements with no matching field
			// are skipped instead of failing the parse.
			dettaglio = serializer.read(DealDetail.class, new StringReader(xml), false);
		}
		catch (Exception e) {
			// Both reports run before null is returned: the stack trace is printed, and
			// GlamooFunctions.startErrorActivity receives the message with two null arguments.
			e.printStackTrace();
			GlamooFunctions.startErrorActivity(null, null, "Errore nella ricerca del Deal");
		}
		return dettaglio;
	}
	
	/**
	 * Uses the same strategy and style as fromXml, so the output carries the same hyphenated names
	 * and converters. Unlike fromXml, any exception is swallowed and null is returned with nothing
	 * logged.
	 */
	public String toXml (){
		
		Strategy strategy = new AnnotationStrategy();
		HyphenStyle hyphen = new HyphenStyle();
		Format format = new Format(hyphen);
		Serializer serializer = new Persister(strategy, format);
		Writer w = new StringWriter(); 
		
		try{
			serializer.write(this, w);
			return w.toString();
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Retina and non-retina image groups are separate elements; either can be null while the other
	 * is set.
	 */
	public RetinaImages getRetinaImages() {
		return retinaImages;
	}

	public void setRetinaImages(RetinaImages retinaImages) {
		this.retinaImages = retinaImages;
	}

	public String getMerchantRetinaImage() {
		return merchantRetinaImage;
	}

	public void setMerchantRetinaImage(String merchantRetinaImage) {
		this.merchantRetinaImage = merchantRetinaImage;
	}

	public String getMerchantImage() {
		return merchantImage;
	}

	public void setMerchantImage(String merchantImage) {
		this.merchantImage = merchantImage;
	}

	public Float getFinalPrice() {
		return finalPrice;
	}

	public void setFinalPrice(Float finalPrice) {
		this.finalPrice = finalPrice;
	}

	public NonRetinaImages getNonRetinaImages() {
		return nonRetinaImages;
	}

	public void setNonRetinaImages(NonRetinaImages nonRetinaImages) {
		this.nonRetinaImages = nonRetinaImages;
	}
}
