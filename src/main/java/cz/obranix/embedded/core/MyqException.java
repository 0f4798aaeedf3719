/*
 * Unchecked exception that can carry, besides the usual message and cause, an optional
 * Language.Msg in displayMsg. Only the constructors taking a Language.Msg set it; every other
 * constructor leaves it null. The no-argument form supplies a fixed default message. displayMsg is
 * transient, so default serialization drops it.
 */
package cz.obranix.embedded.core;

/**
 * Exception in the MyQ application.
 */
public class MyqException extends RuntimeException {
    public final transient Language.Msg displayMsg;

    public MyqException() {
        super("An exception has occured in the MyQ application.");
        displayMsg = null;
    }

    public MyqException(String message) {
        super(message);
        displayMsg = null;
    }

    public MyqException(String message, Language.Msg displayMsg) {
        super(message);
        this.displayMsg = displayMsg;
    }

    public MyqException(Throwable throwable) {
        super(throwable);
        displayMsg = null;
    }

    public MyqException(String message, Throwable throwable) {
        super(message, throwable);
        displayMsg = null;
    }

    public MyqException(String message, Language.Msg displayMsg, Throwable throwable) {
        super(message, throwable);
        this.displayMsg = displayMsg;
    }

}
