package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;

/**
 * First-level variant: a value plus its nested second-level list, read from variants-2-list
 * (HyphenStyle hyphenates the name variants2_list).
 */
public class Variant1 implements Serializable {
	private static final long serialVersionUID = 5953795882339493198L;
	@Element(required = false)
	private String value;
	@Element(name="variants2_list",required = false)
	private Variants2List variants2List;
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}	
	public Variants2List getVariants2List() {
		return variants2List;
	}
	public void setVariants2List(Variants2List variants2List) {
		this.variants2List = variants2List;
	}

}
