/*
 * Converts dates between XML text and Date for the Simple XML framework, reading either a
 * millisecond timestamp or a bare day and always writing the timestamp form. toUTC and toLocal
 * shift a Date by whole hours. The zone and daylight offsets come from the device's default
 * calendar, while whether daylight time applies is checked against the fixed Rome zone.
 */
package it.seat.fe.mobile.glamoodroid.model.convert;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class DateConverter implements Converter<Date> {
	
	private static final TimeZone timeZone = java.util.TimeZone.getTimeZone("Europe/Rome");
	// One pair per converter, as SimpleDateFormat is not thread-safe and each read builds its own.
	private final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss.SSS");
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public Date read(InputNode node) throws Exception {
		String value = node.getValue();
		// A node with no value reads as the current moment rather than null.
		return value != null ? toDate(value) : new Date();
	}

	public void write(OutputNode node, Date date) throws Exception {
		node.setValue(toString(date));
	}
	
	public Date toDate(String string) throws ParseException {
		Date date;
		
		try {
			// The full pattern is tried first. Text with only year, month and day fails it and is
			// parsed as midnight of that day, and a failure there reaches the caller.
			date = dateTimeFormat.parse(string);
		} catch(ParseException e) {
			date = dateFormat.parse(string);
		}
		
		return date;
	}
	
	public String toString(Date date) {
		return dateTimeFormat.format(date);
	}
	
	public Date toUTC(Date date) {
	    Calendar calendar = Calendar.getInstance();
	    	    
	    calendar.setTime(date);
	
	    // Offsets are in milliseconds, so dividing by 3600000 keeps whole hours: an offset of
	    // 3600000 gives 1, and the shift is then one hour back.
	    int fuso = calendar.get(Calendar.ZONE_OFFSET)/3600000;
	    calendar.add(Calendar.HOUR_OF_DAY,-fuso);
	    int oraLegale = calendar.get(Calendar.DST_OFFSET)/3600000;
	
	    if(timeZone.inDaylightTime(calendar.getTime()))
	        calendar.add(Calendar.HOUR_OF_DAY,-oraLegale);
	
	    return calendar.getTime();
	}
	
	public Date toLocal(Date date) {
	    Calendar calendar = Calendar.getInstance();
	    	    
	    calendar.setTime(date);
	
	    int fuso = calendar.get(Calendar.ZONE_OFFSET)/3600000;
	    calendar.add(Calendar.HOUR_OF_DAY,fuso);
	    int oraLegale = calendar.get(Calendar.DST_OFFSET)/3600000;
	
	    if(timeZone.inDaylightTime(calendar.getTime()))
	        calendar.add(Calendar.HOUR_OF_DAY,oraLegale);
	
	    return calendar.getTime();
	}
	
}
