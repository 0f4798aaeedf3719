package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

/**
 * Tree node representing the main 'Recharge Credit' action.
 * The only information used by the node is whether recharging is enabled.
 */
public class RechargeCreditNode extends MenuNode {

	public RechargeCreditNode(LoginSession session) {
        super(session);
    }
	
	public RechargeCreditNode(LoginSession session, Item menuItem) {
        super(session, menuItem);
    }
	
	/**
	 * Returns the reason why the node is invalid, including whether recharging is enabled
	 * by the account session handler.
	 */
	@Override
    public String invalidReason() {
        // A missing account session handler counts as recharging disabled, matching isValid.
        return "isRechargeEnabled: " + (getSession().getAccountSessionHandler() != null && getSession().getAccountSessionHandler().isRechargeEnabled()) + " " + super.invalidReason();
    }
	
	@Override
    public boolean isValid() {
        // The null check comes first, so a session without an account handler makes the node
        // invalid instead of throwing.
        return super.isValid() && getSession().getAccountSessionHandler() != null && getSession().getAccountSessionHandler().isRechargeEnabled();
    }
	
}
