/*
 * Unchecked exception with the same constructors and optional transient displayMsg as the class in
 * MyqException.java, but it extends RuntimeException directly, so a catch for one does not catch
 * the other. CoreModules.checkInstances throws it through the message-only constructor when a
 * required module field is null.
 */
package cz.obranix.embedded.core;

public class NotImplementedException extends RuntimeException {
    public final transient Language.Msg displayMsg;

    public NotImplementedException() {
        super("An exception has occured in the MyQ application.");
        displayMsg = null;
    }

    public NotImplementedException(String message) {
        super(message);
        displayMsg = null;
    }

    public NotImplementedException(String message, Language.Msg displayMsg) {
        super(message);
        this.displayMsg = displayMsg;
    }

    public NotImplementedException(Throwable throwable) {
        super(throwable);
        displayMsg = null;
    }

    public NotImplementedException(String message, Throwable throwable) {
        super(message, throwable);
        displayMsg = null;
    }

    public NotImplementedException(String message, Language.Msg displayMsg, Throwable throwable) {
        super(message, throwable);
        this.displayMsg = displayMsg;
    }
}
