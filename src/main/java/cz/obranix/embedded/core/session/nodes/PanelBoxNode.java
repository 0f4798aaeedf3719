/*
 * Panel node that needs the PanelHomeNode checks plus the print policy. Because PanelHomeNode
 * accepts print, copy or scan, the net rule is a valid action plus print permission.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class PanelBoxNode extends PanelHomeNode {
    public PanelBoxNode(LoginSession session) {
		super(session);
	}

    @Override
	public String invalidReason() {
		return "is print: " + getSession().getUserInfo().getPrinterData().getPolicies().isPrint()
				   + " " + super.invalidReason();
	}

    @Override
    public boolean isValid() {
    	return super.isValid()
               && getSession().getUserInfo().getPrinterData().getPolicies().isPrint();
    }

    public PanelBoxNode(LoginSession session, Item item) {
		super(session, item);
	}
}
