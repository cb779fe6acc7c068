package cz.aldano.isdsclient;

/**
 * Login failure on ISDS
 */
public class ISDSLoginFailure extends Exception {
	/**
	 * Wraps the exception from the last failed login attempt.
	 */
	public ISDSLoginFailure(Throwable t) {
		super(t);
	}
}
