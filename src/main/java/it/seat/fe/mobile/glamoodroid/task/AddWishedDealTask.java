/*
 * Sends a wish-list change for one deal through GlamooConnector.updateWishList and hands the
 * returned ShortlistDeal to the base class, which notifies listeners or reports failure when it is
 * null.
 */
package it.seat.fe.mobile.glamoodroid.task;

import android.content.Context;

import it.seat.fe.mobile.glamoodroid.model.ShortlistDeal;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;

public class AddWishedDealTask extends AbstractGlamooTask{

	public AddWishedDealTask(String name, Context activity) {
		super(name, activity);
	}

	@Override
	protected ShortlistDeal doInBackground(String... params) {
		// execute must pass four strings in order: session, username, dealId, status.
		Parameters parameters = new Parameters();
		parameters.set("session", params[0]);
		parameters.set("username", params[1]);
		parameters.set("dealId", params[2]);
		parameters.set("status", params[3]);
		return new GlamooConnector().updateWishList(parameters);
	}

}
