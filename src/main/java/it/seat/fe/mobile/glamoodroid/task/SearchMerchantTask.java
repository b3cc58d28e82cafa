/*
 * Loads a merchant's detail for a given deal and location; execute takes merchantId, dealId, lat
 * and lon in that order. The base class delivers the MerchantDetail, or reports failure when it is
 * null.
 */
package it.seat.fe.mobile.glamoodroid.task;

import android.content.Context;

import it.seat.fe.mobile.glamoodroid.model.MerchantDetail;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;

public class SearchMerchantTask extends AbstractGlamooTask{

	public SearchMerchantTask(String name, Context activity) {
		super(name, activity);
	}

	@Override
	protected MerchantDetail doInBackground(String... params) {
		Parameters parameters = new Parameters();
		parameters.set("merchantId", params[0]);
		parameters.set("dealId", params[1]);
		parameters.set("lat", params[2]);
		parameters.set("lon", params[3]);
		return new GlamooConnector().getMerchantDetail(parameters);
	}

}
