/*
 * Integer codes 1 to 5 for the counters, held in an abstract class with only static members;
 * toString maps a code to its constant's name.
 */
package cz.obranix.embedded.core.session.payment.quota;

/**
 * Counter a quota rule limits, as QuotaRule.counter carries it.
 */
public abstract class CounterType {

	public static final int TOTAL = 1;

	public static final int COLOR = 2;

	public static final int SCAN = 3;

	public static final int PRICE = 4;

	public static final int MONO = 5;

	public static String toString(int counter) {
		switch (counter) {
		case TOTAL:
			return "TOTAL";
		case COLOR:
			return "COLOR";
		case SCAN:
			return "SCAN";
		case PRICE:
			return "PRICE";
		case MONO:
			return "MONO";
		default:
			// Codes outside 1 to 5 do not fail; 7, for example, gives UNKNOWN(7).
			return "UNKNOWN(" + counter + ")";
		}
	}
}
