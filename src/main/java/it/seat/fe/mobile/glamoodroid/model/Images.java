/*
 * Pairs an optional id with an optional list of images, both read as optional XML elements that
 * are null when absent.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Images implements Serializable {

	private static final long serialVersionUID = -5179019678141525678L;
	
	@Element(required = false)
	private String id;

	@Element(required = false)
	private ImagesList imagesList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The accessors are named ImgList, but the element name comes from the field, so it is
	 * images-list under hyphen style. Renaming the field changes the XML.
	 */
	public ImagesList getImgList() {
		return imagesList;
	}

	public void setImgList(ImagesList imagesList) {
		this.imagesList = imagesList;
	}

}
