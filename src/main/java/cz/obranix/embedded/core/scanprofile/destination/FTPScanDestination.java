/*
 * Holds FTP server settings for a scan destination: the no-argument constructor takes host and
 * port from the shared server link and property manager, keeping the anonymous user and empty
 * password and path, while the other constructor takes all five values.
 */
package cz.obranix.embedded.core.scanprofile.destination;

import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.net.serverlink.ServerLink;

/**
 * Configured scan-to-FTP destination.
 */
public class FTPScanDestination extends ScanDestination {

	private String host;
	private String path = "";
	private int port;
	private String user = "anonymous";
	private String password = "";
	
	public FTPScanDestination() {
		// The base constructor lowercases the target to "ftpserver"; since equality compares only
		// type and target, any two FTP destinations compare equal whatever their host, port or
		// user.
		super(DstType.FTP, "ftpServer");
		host = ServerLink.getInstance().getPackageHost();
		port = PropManager.getInstance().getFtpServerPort();
	}
	
	public FTPScanDestination(String user, String path, String password, String host, int port) {
		super(DstType.FTP, "ftpServer");
		this.user = user;
		this.path = path;
		this.password = password;
		this.host = host;
		this.port = port;
	}
	
	@Override
	public StringBuffer appendToLog(StringBuffer buff) {
		buff.append("FTP -> " + getHost() + " Port " + getPort());
        return buff;
	}

	public String getHost() {
		return host;
	}

	public String getPassword() {
		return password;
	}

	public String getPath() {
		return path;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}


	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public boolean isTargetValid() {
		return true;
	}	

}
