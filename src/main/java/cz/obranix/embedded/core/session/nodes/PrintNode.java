package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

/**
 * Tree node representing the main 'Print' action.
 * The node is valid only if the user has the print policy.
 */
public class PrintNode extends MenuNode {
	
	public PrintNode(LoginSession session) {
		super(session);
	}
	
	public PrintNode(LoginSession session, Item menuItem) {
		super(session, menuItem);
		initialize(menuItem);
    }
	
	/**
     * Returns the reason why the component should be deactivated. 
     */
    @Override
    public String invalidReason() {
    	// Prints the print policy first, then the parent's reason, e.g. "printPolicy: false "
    	// followed by that reason.
    	return "printPolicy: " + getSession().getUserInfo().getPrinterData().getPolicies().isPrint() + " " + super.invalidReason();
    }
    
    /**
     * Tests the same policy that invalidReason reports, so the logged reason matches the result.
     */
    @Override
    public boolean isValid() {
    	return super.isValid() && getSession().getUserInfo().getPrinterData().getPolicies().isPrint();
    }

}
