/*
 * Checked exception whose only constructor wraps an underlying throwable as its cause.
 */
package it.seat.fe.mobile.glamoodroid.exception;

public class InitException extends Exception {

	private static final long serialVersionUID = 8783356566628058404L;

	public InitException(Throwable throwable) {
		super(throwable);
	}
	
}
