/*
 * Menu node that carries the item's type and url. It is valid only on an MFP device, and only when
 * the user's policies allow scanning.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class ExternalWorkflowNode extends MenuNode {
    private String type;
    private String url;

    public ExternalWorkflowNode(LoginSession session) {
		super(session);
	}

    public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	@Override
    public boolean isValid() {
    	return super.isValid()
    			&& Device.getInstance().isMFP()
    			&& getSession().getUserInfo().getPrinterData().getPolicies().isScan()
    			;
    }

    public ExternalWorkflowNode(LoginSession session, Item item) {
		super(session, item);
        // Unlike MenuNode.initialize, these reads require a non-null item.
        type = item.getType();
        url = item.getUrl();
	}
}
