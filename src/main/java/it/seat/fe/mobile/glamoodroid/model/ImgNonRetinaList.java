/*
 * The list is mapped so the element parses into Image entries, but it has no getter, so the
 * entries are only reachable through serialization.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Non-retina images of a deal, read from <img-non-retina-list>; no code reads them.
 */
@Root
public class ImgNonRetinaList implements Serializable {

	private static final long serialVersionUID = -1140173550574422910L;

	@ElementList(inline = true, required = false)
	private List<Image> images;
}
