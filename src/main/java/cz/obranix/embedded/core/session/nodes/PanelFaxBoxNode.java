/*
 * Panel node that is valid when the PanelHomeNode checks pass, the user may print and the fax
 * module is enabled. Print permission alone already satisfies the inherited any-of check.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class PanelFaxBoxNode extends PanelHomeNode {
    public PanelFaxBoxNode(LoginSession session) {
		super(session);
	}

    @Override
	public String invalidReason() {
		// Lists the two extra conditions before PanelHomeNode's print, copy and scan values.
		return "isPrint: " + getSession().getUserInfo().getPrinterData().getPolicies().isPrint() 
				   + "isFaxModule " + PropManager.getInstance().isFaxModuleEnabled()
				   + " " + super.invalidReason();
	}


    @Override
    public boolean isValid() {
    	return super.isValid()
    			&& getSession().getUserInfo().getPrinterData().getPolicies().isPrint()
    			&& PropManager.getInstance().isFaxModuleEnabled()
    			;
    }

    public PanelFaxBoxNode(LoginSession session, Item item) {
		super(session, item);
	}
}
