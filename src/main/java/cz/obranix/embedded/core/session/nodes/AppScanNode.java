/*
 * Scan entry of the app menu. It requires the AppCopyScanNode checks plus the user's scan policy,
 * and it puts that policy first in the invalid-reason text.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class AppScanNode extends AppCopyScanNode {
    public AppScanNode(LoginSession session) {
		super(session);
	}

    @Override
    public String invalidReason() {
		return "isScan: " + getSession().getUserInfo().getPrinterData().getPolicies().isScan()
				+ " " + super.invalidReason();
	}

    @Override
    public boolean isValid() {
    	return super.isValid()
    			&& getSession().getUserInfo().getPrinterData().getPolicies().isScan();
	}

    public AppScanNode(LoginSession session, Item item) {
		super(session, item);
	}
}
