/*
 * With inline mapping the <image> children sit directly under the list element. When there are
 * none, the list stays null rather than empty, so callers check for null.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Merchant images, read from <images-list> with inline <image> entries.
 */
@Root
public class ImagesList implements Serializable {

	private static final long serialVersionUID = -1792799223898413466L;

	@ElementList(inline = true, required = false)
	private List<Image> images;

	public List<Image> getImages() {
		return images;
	}
}
