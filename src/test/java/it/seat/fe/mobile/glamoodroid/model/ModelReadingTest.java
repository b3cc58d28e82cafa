/*
 * Parses hand-written replies with DealsList.fromXml and DealDetail.fromXml and checks the fields
 * that are read. It pins the two error contracts: a deals list has no error element on success, so
 * getError is null, while a deal detail always carries one and success shows as a null error id.
 */
package it.seat.fe.mobile.glamoodroid.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.seat.fe.mobile.glamoodroid.GlamooTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The reading rules the jobs rest on: inline deal rows, and the two error contracts. */
@RunWith(GlamooTestRunner.class)
public class ModelReadingTest {

	@Test
	public void readsDealsAndErrors() {
		// A deals list: inline <deal> rows, no <error> on success.
		DealsList list = DealsList.fromXml("<deals-list>"
				+ "<deal><id>11</id><merchant-name>Bar</merchant-name><price>20.0</price>"
				+ "<discount>50</discount><distance>1.5</distance><is-father>1</is-father></deal>"
				+ "<deal><id>12</id><discount>x</discount></deal>"
				+ "<deals-list-params/></deals-list>");
		assertNull(list.getError());
		// The second deal has only an id and a discount that does not parse, yet it is still read
		// as a row.
		assertEquals(2, list.getDeals().size());
		Deal first = list.getDeals().get(0);
		assertEquals("11", first.getId());
		assertEquals("Bar", first.getMerchantName());
		assertEquals(20.0f, first.getPrice(), 0f);
		assertEquals(50f, first.getDiscount(), 0f);
		assertEquals(1.5f, first.getDistance(), 0f);
		assertTrue(first.isFather());
		// A discount of "x" reads as 0 instead of failing the whole list.
		assertEquals(0f, list.getDeals().get(1).getDiscount(), 0f);

		// A deal detail on success carries an empty <error/>.
		DealDetail detail = DealDetail.fromXml("<deal-detail><id>11</id><error/></deal-detail>");
		assertNotNull(detail.getError());
		// An empty error element still gives an error object, so callers must test its id, not the
		// object.
		assertNull(detail.getError().getId());

		// A failed reply carries the error id.
		DealDetail failed = DealDetail.fromXml("<deal-detail><error><id>404</id></error></deal-detail>");
		assertEquals("404", failed.getError().getId());
	}
}
