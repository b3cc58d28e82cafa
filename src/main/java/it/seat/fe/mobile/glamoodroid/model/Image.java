/*
 * One picture reference, shared by the image list classes; imagePath is the only mapped element
 * and is null when it is missing.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Image of a deal or merchant gallery (inline <image> entries).
 */
@Root
public class Image implements Serializable {

	private static final long serialVersionUID = 1798650074892982045L;

	@Element(required = false)
	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}
}
