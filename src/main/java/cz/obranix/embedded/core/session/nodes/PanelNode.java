/*
 * Common parent of the panel nodes. It adds nothing to MenuNode, so its validity is MenuNode's
 * action check.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class PanelNode extends MenuNode {
    public PanelNode(LoginSession session) {
		super(session);
	}

    public PanelNode(LoginSession session, Item item) {
		super(session, item);
	}
}
