/*
 * Panel node with exactly PanelBoxNode's behaviour, so it is valid only when the print policy is
 * granted.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class PanelCustomBoxNode extends PanelBoxNode {
    public PanelCustomBoxNode(LoginSession session) {
		super(session);
	}

    public PanelCustomBoxNode(LoginSession session, Item item) {
		super(session, item);
	}
}
