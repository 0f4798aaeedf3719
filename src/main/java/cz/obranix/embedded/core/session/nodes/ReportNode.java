package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

/**
 * Tree node representing the main 'Report Problem' action.
 * The node is present only if enabled using a property.
 */
public class ReportNode extends MenuNode {
	
	public ReportNode(LoginSession session) {
		super(session);
	}
	
	public ReportNode(LoginSession session, Item menuItem) {
		super(session, menuItem);
	}
	
	/**
	 * The property is read on every call, so the node follows the current report-problem setting.
	 */
	@Override
    public boolean isValid() {
        return super.isValid() && PropManager.getInstance().isReportProblemEnabled();
    }
	
}
