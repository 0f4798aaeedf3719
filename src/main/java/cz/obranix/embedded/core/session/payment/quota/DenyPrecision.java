package cz.obranix.embedded.core.session.payment.quota;

/**
 * Precision constants. toString returns "UNKNOWN" for any value other than PAGE or JOB.
 */
public abstract class DenyPrecision {

	/**
	 * The user is not allowed to execute the operation on single page (PAGE -
	 * e.g. copy one page to print).
	 */
	public static final int PAGE = 1;

	/**
	 * The user is not allowed to execute any operation on many pages (JOB -
	 * e.g. print job, and then copy C requested pages), but if only the first
	 * operation is executed (e.g. print many pages) the defined quota limits
	 * can be exceeded.
	 */
	public static final int JOB = 2;

	public static String toString(int precision) {
		return (precision == PAGE) ? "PAGE" : (precision == JOB) ? "JOB"
				: "UNKNOWN";
	}

}
