/*
 * Panel node that is valid when the user may print or scan. A user with only the copy policy
 * passes PanelHomeNode's check but fails the added one.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class PanelUsbNode extends PanelHomeNode {
    public PanelUsbNode(LoginSession session) {
		super(session);
	}

    @Override
    public boolean isValid() {
    	return super.isValid()
				&& (getSession().getUserInfo().getPrinterData().getPolicies().isPrint()
    			|| getSession().getUserInfo().getPrinterData().getPolicies().isScan())
    			;
    }

    public PanelUsbNode(LoginSession session, Item item) {
		super(session, item);
	}
}
