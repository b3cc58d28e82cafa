/*
 * Pairs an optional id with an optional list of non-retina images, both optional elements that
 * stay null when absent from the XML.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class NonRetinaImages implements Serializable {

	@Element(required = false)
	private String id;

	@Element(required = false)
	private ImgNonRetinaList imgNonRetinaList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the list as read; it is null when the element was missing.
	 */
	public ImgNonRetinaList getImgNonRetinaList() {
		return imgNonRetinaList;
	}

	public void setImgNonRetinaList(ImgNonRetinaList list) {
		this.imgNonRetinaList = list;
	}
}
