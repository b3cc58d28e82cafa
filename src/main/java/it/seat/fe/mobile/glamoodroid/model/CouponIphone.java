/*
 * XML model of a coupon reply carrying an optional id, result string and error element, each null
 * when absent. toXml uses an annotation strategy with hyphenated names and returns null if writing
 * fails. fromXml reads non-strictly, so unmapped elements are ignored. A read failure opens the
 * error screen and returns null.
 */
package it.seat.fe.mobile.glamoodroid.model;

import it.seat.fe.mobile.glamoodroid.service.GlamooFunctions;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;
import org.simpleframework.xml.stream.Style;


@Root
public class CouponIphone implements Serializable{

	private static final long serialVersionUID = 3536134529441004995L;

	@Element(required = false)
	private String id;
	
	
	@Element(required = false)
	private String result;
	
	
	

	@Element(required = false)
	private Error error;

	
	
	
	

	
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}


	
	
	public String toXml(){
		String xml = null;
		Strategy strategy = new AnnotationStrategy();
		Style hyphedStyle = new HyphenStyle();
		Format format = new Format(hyphedStyle);
		Serializer serializer = new Persister(strategy, format);
		Writer writer = new StringWriter();
		try {
			serializer.write(this, writer);
			xml = writer.toString();
		} catch (Exception e) {
		}
		return xml;
	}
	
	public static CouponIphone fromXml(String xml){
		Strategy strategy = new AnnotationStrategy();
		Style hyphedStyle = new HyphenStyle();
		Format format = new Format(hyphedStyle);
		Serializer serializer = new Persister(strategy, format);
		CouponIphone result = null;
		try {
			// Unlike the city list reader, this one does not escape ampersands, so a bare & makes
			// the read fail and take the error path.
			result = serializer.read(CouponIphone.class, new StringReader(xml),false);
		} catch (Exception e) {
			e.printStackTrace();
			GlamooFunctions.startErrorActivity(null, null, "Errore nella ricerca dei coupon");
		}
		// Null on any failure, including a null xml, since the StringReader constructor throws
		// inside the try.
		return result;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
