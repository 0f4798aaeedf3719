/*
 * Signals a data stream failure as a MyqException. It can carry a Language.Msg for display
 * alongside the plain message and cause. Constructors without a display message leave that field
 * null.
 */
package cz.obranix.embedded.core.net;

import cz.obranix.embedded.core.Language;
import cz.obranix.embedded.core.MyqException;

public class DataStreamException extends MyqException {
   /**
    * The field is transient, so it is left out of Java serialization and is null after the
    * exception is deserialized.
    */
   public final transient Language.Msg displayDataStreamExceptionMsg;

   public DataStreamException() {
      super("An exception has occured in the MyQ application.");
      this.displayDataStreamExceptionMsg = null;
   }

   public DataStreamException(String message) {
      super(message);
      this.displayDataStreamExceptionMsg = null;
   }

   public DataStreamException(String message, Language.Msg displayMsg) {
      super(message);
      this.displayDataStreamExceptionMsg = displayMsg;
   }

   public DataStreamException(String message, Language.Msg displayMsg, Throwable cause) {
      super(message, cause);
      this.displayDataStreamExceptionMsg = displayMsg;
   }

   public DataStreamException(String message, Throwable cause) {
      super(message, cause);
      this.displayDataStreamExceptionMsg = null;
   }

   public DataStreamException(Throwable cause) {
      super(cause);
      this.displayDataStreamExceptionMsg = null;
   }
}
