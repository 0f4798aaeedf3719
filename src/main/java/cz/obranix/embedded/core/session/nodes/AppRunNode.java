/*
 * Menu entry that holds an app name, taken from the item's app reference or, when that is null or
 * empty, from the label. It is valid only while that name is non-empty.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;

public class AppRunNode extends MenuNode {
    private String appName;
	
    public AppRunNode(LoginSession session) {
		super(session);
	}

	public String getAppName() {
		return appName;
	}

	@Override
	public void initialize(Item item) {
        if (item == null) {
        	return;
        }
        super.initialize(item);
        // Example: an empty app reference with the label "Scan" gives appName "Scan".
        appName = item.getAppReference();
        if (Utils.isNullOrEmpty(appName)) {
        	appName = getLabel();
        }		
	}
    	  
	@Override
	public String invalidReason() {
		return "Appname: " + appName + " " + super.invalidReason();
	}

    @Override
    public boolean isValid() {
    	return super.isValid()
    			&& !Utils.isNullOrEmpty(appName);
    }

	public void setAppName(String appName) {
		this.appName = appName;
	}

    public AppRunNode(LoginSession session, Item item) {
		// MenuNode's constructor calls the overriding initialize, which sets appName. The value
		// survives because the field has no initializer that would run afterwards.
		super(session, item);
	}
}
