/*
 * Fax entry of the app menu. It is valid when the AppCopyScanNode checks pass, the user's policies
 * allow fax and the fax module is enabled in the properties.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class AppFaxNode extends AppCopyScanNode {
    public AppFaxNode(LoginSession session) {
		super(session);
	}

    @Override
	public boolean isValid() {
    	return super.isValid()
    	           && getSession().getUserInfo().getPrinterData().getPolicies().isFax()
    	           && PropManager.getInstance().isFaxModuleEnabled();
	}

    public AppFaxNode(LoginSession session, Item item) {
		super(session, item);
		// The parent constructor has already initialized from this item, so this builds the label,
		// action and profile again from the same item.
		initialize(item);
	}
}
