/*
 * Menu node type that adds no behaviour of its own. It takes every validity check and its log
 * format from AppScanNode.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class AppBoxScanNode extends AppScanNode {
    public AppBoxScanNode(LoginSession session) {
		super(session);
	}

    public AppBoxScanNode(LoginSession session, Item item) {
		super(session, item);
	}
}
