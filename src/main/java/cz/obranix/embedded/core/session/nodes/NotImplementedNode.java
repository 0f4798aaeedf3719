/*
 * Node that keeps only an action's name, which getName reports. It has no session, its action
 * field stays 0, and it is never valid.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.session.MenuAction;

public class NotImplementedNode extends MenuNode {
   private String actionName;

    public NotImplementedNode(int action) {
		super(null);
		actionName = MenuAction.toString(action);
	}

	@Override
	public String getName() {
		return "Node-" + actionName;
	}

	@Override
	public String invalidReason() {
		return "not implemented";
	}

    @Override
    public boolean isValid() {
    	return false;
    }
}
