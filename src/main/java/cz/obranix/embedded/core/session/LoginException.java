/*
 * A login failure carrying its own message, a numeric reason that defaults to 120 when none is
 * given, and an optional wrapped exception. Every constructor chains to the three-argument one.
 */
package cz.obranix.embedded.core.session;

public class LoginException extends Exception {
	public final Exception innerException;
	public final String message;
	public final int reason;

	public LoginException(String message) {
		this(message, 120, null);
	}

	public LoginException(String message, int reason) {
		this(message, reason, null);
	}

	public LoginException(String message, Exception innerException) {
		this(message, 120, innerException);
	}

	public LoginException(String message, int reason, Exception innerException) {
		this.message = message;
		this.reason = reason;
		this.innerException = innerException;
	}
}
