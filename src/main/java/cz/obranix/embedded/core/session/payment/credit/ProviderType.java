/*
 * Defines integer codes for recharge provider types and turns them back into names.
 * getProviderTypeFrom ignores its argument and returns INTERNAL.
 */
package cz.obranix.embedded.core.session.payment.credit;

import cz.obranix.embedded.core.net.dto.user.RechargeProvider;

public abstract class ProviderType {

    public static final int UNKNOWN = -1;
    public static final int INTERNAL = 0;
    public static final int LOCAL = 2;

	public static int getProviderTypeFrom(RechargeProvider rechargeProvider) {
	    return INTERNAL;
	}

    public static String toString(int providerType) {
        switch (providerType) {
            case INTERNAL:
                return "INTERNAL";
            case LOCAL:
                return "LOCAL";
            // Any code other than 0 or 2, UNKNOWN included, gives "UNKNOWN".
            default:
                return "UNKNOWN";
        }
    }
}
