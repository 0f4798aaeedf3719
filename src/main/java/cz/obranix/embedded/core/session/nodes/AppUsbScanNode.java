/*
 * Menu node whose validity and logging are exactly those of AppScanNode. Its isValid override only
 * delegates to the parent.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class AppUsbScanNode extends AppScanNode {
    public AppUsbScanNode(LoginSession session) {
		super(session);
	}

    @Override
    public boolean isValid() {
    	return super.isValid();
    }

    public AppUsbScanNode(LoginSession session, Item item) {
		super(session, item);
	}
}
