/*
 * Maps flag text to Boolean: only "1" reads as true, while a missing or other value reads as
 * false; writing gives "1", "0" or, for null, no value.
 */
package it.seat.fe.mobile.glamoodroid.model.convert;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class FlagConverter implements Converter<Boolean> {

	public Boolean read(InputNode node) throws Exception {
		String flag = node.getValue();
		return flag == null ? false : flag.equals("1");
	}

	public void write(OutputNode node, Boolean flag) throws Exception {
		node.setValue(flag == null ? null : (flag ? "1" : "0"));
	}
}
