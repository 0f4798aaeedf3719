/*
 * Copy entry of the app menu. It is valid only when every AppCopyScanNode condition holds and the
 * user's printer policies allow copying.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class AppCopyNode extends AppCopyScanNode {
    public AppCopyNode(LoginSession session) {
		super(session);
	}

    @Override
    public boolean isValid() {
    	return super.isValid()
    			&& getSession().getUserInfo().getPrinterData().getPolicies().isCopy();
    }

    public AppCopyNode(LoginSession session, Item item) {
		super(session, item);
	}
}
