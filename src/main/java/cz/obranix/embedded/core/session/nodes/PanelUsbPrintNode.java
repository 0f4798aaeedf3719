package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

/**
 * USB panel shortcut for printing.
 * It is available if it is available on USB Block panel and user has print policy.
 */
public class PanelUsbPrintNode extends PanelHomeNode {
	
	public PanelUsbPrintNode(LoginSession loginSession) {
		super(loginSession);
	}
	
	public PanelUsbPrintNode(LoginSession loginSession, Item item) {
		super(loginSession, item);
	}

	/**
	 * The shortcut needs both the base USB panel check and the user's print policy; if either is
	 * false, the shortcut is hidden.
	 */
	@Override
	public boolean isValid() {
		return super.isValid() && getSession().getUserInfo().getPrinterData().getPolicies().isPrint();
	}

}
