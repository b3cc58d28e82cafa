/*
 * Checked exception whose only constructor wraps an underlying throwable as its cause.
 */
package it.seat.fe.mobile.glamoodroid.exception;

public class ConnectorException extends Exception {

	private static final long serialVersionUID = -6218525228126246396L;

	public ConnectorException(Throwable throwable) {
		super(throwable);
	}

}
