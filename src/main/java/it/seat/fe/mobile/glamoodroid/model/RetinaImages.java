/*
 * Pairs an optional id with an optional list of retina images. Both are optional XML elements that
 * remain null when absent.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class RetinaImages implements Serializable {

	private static final long serialVersionUID = -6468270329779985457L;

	@Element(required = false)
	private String id;

	@Element(required = false)
	private ImgRetinaList imgRetinaList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The getter begins with a lowercase i, so bean-style lookups expecting getImgRetinaList will
	 * not find it. The XML side uses the field name.
	 */
	public ImgRetinaList getimgRetinaList() {
		return imgRetinaList;
	}

	public void setImgRetinaList(ImgRetinaList list) {
		this.imgRetinaList = list;
	}

}
