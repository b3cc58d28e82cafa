/*
 * Loads one voucher's detail. Unlike the other tasks, execute takes username first, then session,
 * then voucherId. The base class delivers the VoucherDetail, or reports failure when it is null.
 */
package it.seat.fe.mobile.glamoodroid.task;

import android.content.Context;

import it.seat.fe.mobile.glamoodroid.model.VoucherDetail;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;
import it.seat.fe.mobile.glamoodroid.service.GlamooConnector;

public class VoucherDetailTask extends AbstractGlamooTask{

	public VoucherDetailTask(String name, Context activity) {
		super(name, activity);
	}

	@Override
	protected VoucherDetail doInBackground(String... params) {
		Parameters parameters = new Parameters();
		parameters.set("username", params[0]);
		parameters.set("session", params[1]);
		parameters.set("voucherId", params[2]);
		return new GlamooConnector().getVoucherDetail(parameters);
	}

}
