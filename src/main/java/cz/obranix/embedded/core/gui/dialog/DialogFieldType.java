/*
 * Defines integer codes for the kinds of dialog field, a range check over the dialog block, and a
 * text name for each code. DialogField subclasses store these codes through setType.
 */
package cz.obranix.embedded.core.gui.dialog;

public class DialogFieldType {

	public static final int INVALID = 0;

	public static final int DIALOG_START = 500;
	public static final int TEXT  = 500;
	public static final int LIST  = 501;
	public static final int CHECK = 502;
	public static final int DATASET = 503;
	public static final int BROWSE = 504;
	public static final int PAGE_RANGE = 509;
	public static final int DIALOG_END = 510;

	public static boolean isTypeValid(int type) {

		// Accepts DIALOG_START up to but not including DIALOG_END, so 500 and 509 pass, while 499,
		// 510 and INVALID (0) fail.
		return !(DIALOG_START > type || DIALOG_END <= type);
	}

	public static String toString(int type) {

		switch (type) {
		case TEXT :
			return "text";
		case LIST :
			return "list";
		case CHECK :
			return "checkbox";
		case DATASET :
			return "dataset";
		case PAGE_RANGE :
			return "page_range";
		// Codes without a case of their own fall through to "invalid".
		default :
			return "invalid";
		}
	}

	public boolean isValid(int type) {
		return isTypeValid(type);
	}
}
