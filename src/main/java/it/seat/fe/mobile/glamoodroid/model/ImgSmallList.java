/*
 * The list is mapped so the element parses into Image entries, but it has no getter to reach them.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Small images of a deal, read from <img-small-list>; no code reads them.
 */
@Root
public class ImgSmallList implements Serializable {

	private static final long serialVersionUID = 728682761145409729L;

	@ElementList(inline = true, required = false)
	private List<Image> images;
}
