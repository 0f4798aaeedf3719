/*
 * Maps account type strings to int codes and back. parse ignores case and returns NONE for
 * anything unrecognised, including null.
 */
package cz.obranix.embedded.core.session.payment;

public class AccountType {
	public final static int NONE = 0;
	public final static int CREDIT = 1;
	public final static int QUOTA = 2;
	public final static int COST_CENTER = 3;
	public static int parse(final String account) {
		if ("credit".equalsIgnoreCase(account)) {
			return AccountType.CREDIT;
		}
		if ("quota".equalsIgnoreCase(account)) {
			return AccountType.QUOTA;
		}
		if ("costCenter".equalsIgnoreCase(account)) {
			return AccountType.COST_CENTER;
		}
		return AccountType.NONE;
	}
	/**
	 * Instance method: codes it does not know give "none".
	 */
	public String toString(int type) {
		switch (type) {
			case AccountType.CREDIT: return "credit";
			case AccountType.QUOTA: return "quota"; 
			case AccountType.COST_CENTER: return "costCenter"; 
			case AccountType.NONE: 
			default: return "none"; 
		}
	}
}
