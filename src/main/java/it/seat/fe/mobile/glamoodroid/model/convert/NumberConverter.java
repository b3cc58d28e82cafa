/*
 * Reads XML text as a Float for the Simple XML framework; a missing or unparseable value, such as
 * an empty string or "abc", reads as 0.
 */
package it.seat.fe.mobile.glamoodroid.model.convert;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class NumberConverter implements Converter<Float> {

	public Float read(InputNode node) throws Exception {
		Float number = 0f;
		
		try {
			number = Float.parseFloat(node.getValue());
		} catch(Exception e) {
			// missing or unparseable values fall back to 0
		}
		
		return number;
	}

	public void write(OutputNode node, Float number) throws Exception {
		
	}
}
