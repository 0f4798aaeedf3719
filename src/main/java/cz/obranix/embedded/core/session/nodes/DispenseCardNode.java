/*
 * Menu node with no checks of its own. isValid returns MenuNode's result: a known action that has
 * not been marked invalid.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class DispenseCardNode extends MenuNode {
    public DispenseCardNode(LoginSession session) {
		super(session);
	}

    @Override
    public boolean isValid() {
    	return super.isValid()
    			;
    }

    public DispenseCardNode(LoginSession session, Item item) {
		super(session, item);
	}
}
