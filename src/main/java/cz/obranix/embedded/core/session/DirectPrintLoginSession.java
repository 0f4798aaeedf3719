/*
 * A login session that builds no menu, sets up no projects manager, gives its jobs handler an
 * empty init, and returns null in place of a session service.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.net.dto.user.Delegate;
import cz.obranix.embedded.core.net.dto.user.UserInfo;
import cz.obranix.embedded.core.net.serverlink.service.IMyQSessionService;
import cz.obranix.embedded.core.session.job.KJobsHandler;

public class DirectPrintLoginSession extends KLoginSession {
	public DirectPrintLoginSession(UserInfo userInfo, Delegate[] delegates, boolean allowScannerGroups) {
		super(userInfo, delegates, allowScannerGroups);
	}

	@Override
	public void buildMenu() {}

	@Override
	public KJobsHandler createJobsHandler() {
		return new KJobsHandler(this) {
			@Override
			public void init() {}
		};
	}

	@Override
	public IMyQSessionService generateMyQSessionService() {
		// Callers get null as the session service from this session type, so code that uses the
		// result has to allow for null.
		return null;
	}

	@Override
	public void initProjectsManager() {}
}
