/*
 * Base for the copy, scan and fax app entries, which keeps a scan profile built from the menu item
 * and uses it in validity checks and logging. initialize turns the item's profile info into JSON
 * and pairs it with the node's action. Until initialize runs with a non-null item, the profile
 * stays ProfileInfo.INVALID.
 */
package cz.obranix.embedded.core.session.nodes;

import cz.obranix.embedded.core.JsonConverter;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.net.dto.user.Item;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.ScanProfilesManager;

public class AppCopyScanNode extends MenuNode {
	private ScanProfilesManager.ProfileInfo profileInfo = ScanProfilesManager.ProfileInfo.INVALID;

	public AppCopyScanNode(LoginSession session) {
		super(session);
	}

	@Override
	public StringBuffer appendToLog(StringBuffer sb) {
		super.appendToLog(sb);
		sb.append(" ");
		sb.append(profileInfo.getLogHdr());
		return sb;
	}

	public ScanProfilesManager.ProfileInfo getProfileInfo() {
		return profileInfo;
	}

	@Override
	public void initialize(Item item) {
        if (item == null) {
        	return;
        }
        super.initialize(item);
        // getAction() is read after super.initialize, so the profile gets the action taken from
        // this same item.
        profileInfo = new ScanProfilesManager.ProfileInfo(JsonConverter.toJson(item.getProfileInfo()), getAction());
	}

	@Override
	public String invalidReason() {
		StringBuilder sb = new StringBuilder();
		sb.append("DeviceIsMFP:")
		  .append(Device.getInstance().isMFP())
		  .append(" profileInfo:").append(profileInfo)
		  .append(" validInfo:").append(null != profileInfo && profileInfo.isValid())
		  .append(" ").append(super.invalidReason());
		return sb.toString();
	}

    @Override
    public boolean isValid() {
    	// The null check covers a null passed to setProfileInfo.
    	return super.isValid()
    	       && Device.getInstance().isMFP()
    	       && null != profileInfo
    	       && profileInfo.isValid();
    }

	public void setProfileInfo(ScanProfilesManager.ProfileInfo profileInfo) {
		this.profileInfo = profileInfo;
	}

	public AppCopyScanNode(LoginSession session, Item item) {
		// This calls the one-argument parent constructor and then initializes here, after this
		// class's field initializer has run. If MenuNode's constructor ran initialize instead, the
		// profileInfo default would then overwrite the profile it built.
		super(session);
		initialize(item);
	}
}
