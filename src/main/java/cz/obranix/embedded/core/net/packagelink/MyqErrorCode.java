/*
 * Defines named integer result codes as constants in a holder that cannot be instantiated, with a
 * lookup that turns a code back into the constant's name.
 */
package cz.obranix.embedded.core.net.packagelink;

public final class MyqErrorCode {

   /**
    * Constants are listed by name rather than by value; each has a matching case in toString, so a
    * new constant needs a new case there too.
    */
   public static final int CREDIT_LOW = 536870919;
   public static final int EXTERNAL_ACCOUNT_FAILED = 536870922;
   public static final int INTERACTIVE_SESSION_IN_PROGRESS = 536870917;
   public static final int INVALID_CONFIGURATION = 536870916;
   public static final int INVALID_LICENSE = 536870915;
   public static final int INVALID_OPERATION = 4317;
   public static final int NOT_ENOUGH_RESOURCES = 536870924;
   public static final int NO_ACCOUNT = 536870934;
   public static final int NO_TERMINAL = 536870933;
   public static final int PMT_PROVIDER_NOT_AVAILABLE = 536870931;
   public static final int PRINTER_DEACTIVATED = 536870932;
   public static final int QUOTA_SPENT = 536870920;
   public static final int SUCCESS = 0;
   public static final int UNKNOWN_JOB = 536870930;


   /**
    * Private, so the class serves only as a namespace for the constants and the static lookup.
    */
   private MyqErrorCode() {}

   /**
    * Switches on the literal values of the constants and returns the name spelled as the constant,
    * e.g. 536870915 gives "INVALID_LICENSE". Any other code, negative ones included, takes the
    * default branch, so 42 gives "UNKNOWN (42)".
    */
   public static String toString(int errorCode) {
      String result = "";
      switch(errorCode) {
      case 536870915:
         result = "INVALID_LICENSE";
         break;
      case 536870916:
         result = "INVALID_CONFIGURATION";
         break;
      case 536870917:
         result = "INTERACTIVE_SESSION_IN_PROGRESS";
         break;
      case 536870919:
         result = "CREDIT_LOW";
         break;
      case 536870920:
         result = "QUOTA_SPENT";
         break;
      case 536870922:
         result = "EXTERNAL_ACCOUNT_FAILED";
         break;
      case 536870924:
         result = "NOT_ENOUGH_RESOURCES";
         break;
      case 536870930:
         result = "UNKNOWN_JOB";
         break;
      case 536870931:
         result = "PMT_PROVIDER_NOT_AVAILABLE";
         break;
      case 536870932:
         result = "PRINTER_DEACTIVATED";
         break;
      case 536870933:
         result = "NO_TERMINAL";
         break;
      case 536870934:
         result = "NO_ACCOUNT";
         break;
      case 0:
         result = "SUCCESS";
         break;
      case 4317:
         result = "INVALID_OPERATION";
         break;
      default:
         result = "UNKNOWN (" + errorCode + ")";
      }

      return result;
   }
}
