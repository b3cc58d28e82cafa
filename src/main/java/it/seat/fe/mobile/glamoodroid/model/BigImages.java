/*
 * Simple XML model holding an optional id and an optional ImgBigList; a missing element leaves its
 * field null. It is Serializable so it can be stored or passed whole.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;


@Root
public class BigImages implements Serializable{

	private static final long serialVersionUID = -421198482987577116L;

	@Element(required = false)
	private String id;

	@Element(required = false)
	private ImgBigList imgBigList;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

		public ImgBigList getImgBigList() {
			return imgBigList;
		}

		public void setImgBigList(ImgBigList imgBigList) {
			this.imgBigList = imgBigList;
		}



	
}
