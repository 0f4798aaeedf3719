/*
 * Panel node offered when the user may use at least one of print, copy or scan. Several panel
 * types extend it and narrow that rule.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class PanelHomeNode extends PanelNode {
    public PanelHomeNode(LoginSession session) {
		super(session);
	}

    @Override
    public String invalidReason() {
		return "isPrint:" + getSession().getUserInfo().getPrinterData().getPolicies().isPrint()
				+ " isCopy: " + getSession().getUserInfo().getPrinterData().getPolicies().isCopy()
			    + " isScan: " + getSession().getUserInfo().getPrinterData().getPolicies().isScan()
				+ " " + super.invalidReason();
	}
    
    @Override
    public boolean isValid() {
    	// Example: a user with only the scan policy passes, while one with none of the three fails
    	// even with a valid action.
    	return super.isValid()
    			&& (
    					getSession().getUserInfo().getPrinterData().getPolicies().isPrint()
    					|| getSession().getUserInfo().getPrinterData().getPolicies().isCopy()
    					|| getSession().getUserInfo().getPrinterData().getPolicies().isScan()
    			)
    			;
    }

    public PanelHomeNode(LoginSession session, Item item) {
		super(session, item);
	}
}
