package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;

public class DealSonList implements Serializable{

	private static final long serialVersionUID = -4680515227732768129L;

	/**
	 * Inline: deal-son elements sit directly inside deal-son-list with no wrapper. The list stays
	 * null when none are present.
	 */
	@ElementList(inline=true,name="deal_son",required=false)
	private List<DealSon> dealSon;

	public List<DealSon> getDealSon() {
		return dealSon;
	}

	public void setDealSon(List<DealSon> dealSon) {
		this.dealSon = dealSon;
	}
	
	/**
	 * Only the first son is checked. An empty image path counts as no image.
	 */
	public boolean hasImages(){
		if (dealSon == null || dealSon.isEmpty()) {
			return false;
		}
		String imagepath = dealSon.get(0).getDealSonImgPath();
		return (imagepath!=null && !imagepath.equals(""));
	}
}
