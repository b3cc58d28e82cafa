package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * The two type values are attributes of the list element itself. Each variant-1 child becomes one
 * entry inline, and the list is null when there are none.
 */
public class VariantsList implements Serializable {
	private static final long serialVersionUID = -5797375132255546360L;
	@Attribute(name="variantType1" ,required = false)
	private String variantType1;
	@Attribute(name="variantType2" ,required = false)
	private String variantType2;
	@ElementList(inline=true,name="variant1", required=false )
	private List<Variant1> variants;
	
	public String getVariantType1() {
		return variantType1;
	}
	public void setVariantType1(String variantType1) {
		this.variantType1 = variantType1;
	}
	public String getVariantType2() {
		return variantType2;
	}
	public void setVariantType2(String variantType2) {
		this.variantType2 = variantType2;
	}
	public List<Variant1> getVariants() {
		return variants;
	}
	public void setVariants(List<Variant1> variants) {
		this.variants = variants;
	}
 
}
