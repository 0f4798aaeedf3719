/*
 * Panel node that is always valid. Its isValid ignores the print policy, MenuNode's action check
 * and setValid(false).
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class PanelUnlockNode extends PanelBoxNode {
    public PanelUnlockNode(LoginSession session) {
		super(session);
	}

    public PanelUnlockNode(LoginSession session, Item item) {
		super(session, item);
	}

    @Override
    public boolean isValid() {
    	return true; // skip PanelBoxNode validity check
    }

}
