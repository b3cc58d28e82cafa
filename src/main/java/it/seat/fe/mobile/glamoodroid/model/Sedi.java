/*
 * The <sede> children sit directly under <sedi>. When there are none, the list stays null rather
 * than empty.
 */
package it.seat.fe.mobile.glamoodroid.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Sedi of a deal, read from <sedi> with inline <sede> entries.
 */
@Root
public class Sedi implements Serializable {

	private static final long serialVersionUID = 2036979598564295259L;

	@ElementList(inline = true, required = false)
	private List<Sede> sedi;

	public List<Sede> getSedi() {
		return sedi;
	}
}
