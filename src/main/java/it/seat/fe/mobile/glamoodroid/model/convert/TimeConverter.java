/*
 * Converts between Date and time-of-day text in hours, minutes and seconds, with no day part.
 */
package it.seat.fe.mobile.glamoodroid.model.convert;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class TimeConverter implements Converter<Date> {

	// One per converter, as SimpleDateFormat is not thread-safe.
	private final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

	public Date read(InputNode node) throws Exception {
		String value = node.getValue();
		// A missing value reads as the current moment.
		return value != null ? toTime(value) : new Date();
	}

	public void write(OutputNode node, Date date) throws Exception {
		node.setValue(toString(date));
	}
	
	public String toString(Date date) {
		return timeFormat.format(date);
	}
	
	public Date toTime(String time) {
		Date date = null;
		try {
			// Text that does not match the pattern is logged and yields null, so read can return
			// null.
			date = timeFormat.parse(time);
		} catch (ParseException e) {
			Log.e("_TAG_","errore nel formato del TimeConverter");
		}
		return date;
	}
	
}
