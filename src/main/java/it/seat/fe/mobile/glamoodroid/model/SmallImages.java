/*
 * Maps an element holding an id and a nested list of small images, both optional and null when
 * their element is missing. The class declares no read or write methods of its own.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class SmallImages implements Serializable {
	private static final long serialVersionUID = 8904353145326198970L;
	@Element(required = false)
	private String id;
	@Element(required = false)
	private ImgSmallList imgSmallList;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public ImgSmallList getImgSmallList() {
		return imgSmallList;
	}
	public void setImgSmallList(ImgSmallList imgSmallList) {
		this.imgSmallList = imgSmallList;
	}
	
}
