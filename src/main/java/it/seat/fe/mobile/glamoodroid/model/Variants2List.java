package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class Variants2List implements Serializable {
	private static final long serialVersionUID = -1506983939190868759L;
	/**
	 * Entries appear as repeated variant-2 elements with no wrapper. The list is null when none are
	 * present.
	 */
	@ElementList(inline=true,name="variant2", required=false )
	private List<Variant2> variants;

	public List<Variant2> getVariants() {
		return variants;
	}

	public void setVariants(List<Variant2> variants) {
		this.variants = variants;
	}
}
