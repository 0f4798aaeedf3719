/*
 * Fax panel entry. It is valid when MenuNode's action checks pass, the user's policies allow fax
 * and the fax module is enabled in the properties.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class PanelFaxNode extends PanelNode {
    public PanelFaxNode(LoginSession session) {
		super(session);
	}

    @Override
    public boolean isValid() {
    	return super.isValid()
    			&& getSession().getUserInfo().getPrinterData().getPolicies().isFax()
    			&& PropManager.getInstance().isFaxModuleEnabled()
    			;
    }

    public PanelFaxNode(LoginSession session, Item item) {
		super(session, item);
	}
}
