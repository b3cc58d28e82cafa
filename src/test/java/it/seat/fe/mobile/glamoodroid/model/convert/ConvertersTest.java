/*
 * Reads a small Reply class through Simple XML's Persister to check the three converters the
 * models use. AnnotationStrategy makes @Convert choose DateConverter, FlagConverter or
 * NumberConverter for a field, and HyphenStyle maps a field such as endDate to the element
 * end-date. Each test puts one element in the body and reads only the field it sets.
 */
package it.seat.fe.mobile.glamoodroid.model.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.simpleframework.xml.stream.HyphenStyle;

/** The readers the models use for dates, "1"/"0" flags and lenient numbers. */
public class ConvertersTest {

    @Root
    public static class Reply {
        @Element(required = false) @Convert(DateConverter.class) Date endDate;
        @Element(required = false) @Convert(FlagConverter.class) Boolean active;
        @Element(required = false) @Convert(NumberConverter.class) Float discount;
    }

    private static Reply read(String body) throws Exception {
        // The false flag reads in non-strict mode, so elements the class does not map are skipped
        // instead of failing.
        return new Persister(new AnnotationStrategy(), new Format(new HyphenStyle()))
                .read(Reply.class, new StringReader("<reply>" + body + "</reply>"), false);
    }

    @Test
    public void readsTimestampsAndBareDates() throws Exception {
        // The checks use the JVM's default time zone, so they pass only if the converter parses in
        // that zone too.
        Calendar c = Calendar.getInstance();
        c.setTime(read("<end-date>2026-03-04 10:20:30.400</end-date>").endDate);
        assertEquals(10, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(400, c.get(Calendar.MILLISECOND));
        // A bare date reads as midnight, so the hour is 0.
        c.setTime(read("<end-date>2026-03-04</end-date>").endDate);
        assertEquals(4, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void repliesReadAtOnceOnTwoThreadsKeepTheirDates() throws Exception {
        // Two threads parse dates at once; if the converter shared mutable parsing state between
        // them, one would read the other's day or hour.
        ExecutorService threads = Executors.newFixedThreadPool(2);
        try {
            Future<?>[] running = new Future<?>[2];
            for (int t = 0; t < 2; t++) {
                // Thread t uses 10 + t as both day and hour, so thread 1 expects day 11 at hour
                // 11.
                final int day = 10 + t;
                running[t] = threads.submit((Callable<Void>) () -> {
                    Calendar c = Calendar.getInstance();
                    for (int i = 0; i < 1000; i++) {
                        c.setTime(read("<end-date>2026-03-" + day + " " + day + ":20:30.400</end-date>").endDate);
                        assertEquals(day + " " + day, c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY));
                    }
                    return null;
                });
            }
            // f.get rethrows a failed assertion from a worker as ExecutionException, which fails
            // the test.
            for (Future<?> f : running)
                f.get();
        } finally {
            // Shutting down in finally keeps the pool from outliving a failed test.
            threads.shutdown();
        }
    }

    @Test
    public void onlyOneIsATrueFlag() throws Exception {
        assertTrue(read("<active>1</active>").active);
        assertFalse(read("<active>0</active>").active);
        // Only "1" reads as true; "true" reads as false.
        assertFalse(read("<active>true</active>").active);
    }

    @Test
    public void numbersThatDoNotParseReadAsZero() throws Exception {
        assertEquals(12.5f, read("<discount>12.5</discount>").discount, 0f);
        // "n/d" does not parse, so it reads as 0 instead of throwing.
        assertEquals(0f, read("<discount>n/d</discount>").discount, 0f);
    }
}
