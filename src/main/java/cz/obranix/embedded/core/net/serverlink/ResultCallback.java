/*
 * Receives an operation's outcome: success, or failure with its exception.
 */
package cz.obranix.embedded.core.net.serverlink;

public interface ResultCallback {
	
	void onSuccess();
	void onFailure(Exception ex);

}
