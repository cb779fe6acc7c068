/*
 * Checked exception that carries a message and the underlying failure as its cause.
 */
package cz.aldano.isdsclient;

public class ZfoException extends Exception {
	public ZfoException(String msg, Throwable t) {
		super(msg,t);
	}
}
