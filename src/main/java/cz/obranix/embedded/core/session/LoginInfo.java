/*
 * Base for login records that are stored as JSON files and identified by a 64-bit id, whose file
 * name is the id written as 16 lowercase hex digits. Subclasses supply the storage path and extend
 * toJson and parseJson, which here carry the user name and last update time. save writes that JSON
 * through Utils, and delete removes the file from secure storage. A record is valid while its user
 * is non-empty and its last update is newer than the configured store timeout. isRefreshPending
 * reports true once ONLINE_UPDATE_TIMEOUT passes while the terminal is online.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.LogWriter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.HddStorageSecure;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginInfo {
	/**
	 * Five minutes in milliseconds; it is public and not final, so it can be changed at run time.
	 */
	public static int ONLINE_UPDATE_TIMEOUT = 5 * 60 * 1000;

	// Fields
	private long lastUpdateTime;
	private final long id;
	private String user = "";

	public transient LogWriter log = new LogWriter() {
		@Override
		public String formatMsg(String msg) {
			return LoginInfo.this + " " + msg + ".";
		}
	};
 
	/**
	 * Left-pads the hex id with zeros to 16 characters, for example id 255 gives
	 * "00000000000000ff". Negative ids already give 16 digits, so no padding is added.
	 */
	public static StringBuffer appendFileName(StringBuffer sb, long id) {
		final String hexStr = Long.toHexString(id);
		for(int i = 16 - hexStr.length(); i > 0; --i) {
			sb.append('0');
		}
		sb.append(hexStr);

		return sb;
	}

	public static String getFilePath(String dir, long id) {
		final StringBuffer sb = new StringBuffer(32);
		sb.append(dir);
		sb.append('/');
		appendFileName(sb, id);

		return sb.toString();
	}

	public LoginInfo() {
		id = Utils.getUid();
		// A new record counts as just updated; load paths then replace lastUpdateTime from the
		// parsed JSON.
		markUpdated();
	}

	public LoginInfo(String uid) {
		// Reads the hex file name back into the id. Non-hex text, or a value above Long.MAX_VALUE,
		// throws NumberFormatException.
		id = Long.parseLong(uid, 16);
		markUpdated();
	}

	private JSONObject toJson() {
		final JSONObject json = new JSONObject();
		// A JSONException is swallowed, so the returned object keeps whatever keys were put before
		// the failure.
		try {
			toJson(json);
		} catch (JSONException e) {
		}
		return json;
	}

	public void delete() throws IOException {
		HddStorageSecure.getInstance().delete(getInfoPath());
	}

	public abstract String getInfoPath();

	public String getFileName() {
		final StringBuffer sb = new StringBuffer(32);
		appendFileName(sb, id);

		return sb.toString();
	}

	public long getId() {
		return id;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getUser() {
		return user;
	}

	public boolean isExpired() {
		// The timeout is in seconds and is widened to long before multiplying, so large values
		// don't overflow int. For example, 86400 puts the cutoff one day back.
		final long expirationTime = System.currentTimeMillis() - ((long)PropManager.getInstance().getUserStoreTimeout() * 1000);
		return lastUpdateTime < expirationTime;
	}

	public boolean isRefreshPending() {
		// if terminal is offline skip update not necessary
		if(Terminal.getInstance().isOffline()) {
			return false;
		}
		// or if it has been updated within the online update timeout
		final long expirationTime = System.currentTimeMillis() - ONLINE_UPDATE_TIMEOUT;
		return lastUpdateTime < expirationTime;
	}

	public boolean isValid() {
		return isValid(false);
	}

	public void markUpdated() {
		lastUpdateTime = System.currentTimeMillis();
	}
	
	public void parseJson(JSONObject json) throws JSONException {
		lastUpdateTime = json.getLong("lastUpdateTime");
		user = json.getString("user");
	}

	public void save() {
		try {
			Utils.saveJson(toJson(), getInfoPath());	
		} catch (IOException e) {
			log.error("exception while storing the info file", e);
		}
	}

	public void setUser(String user) {
		this.user = user;

		// Every user change is reported to LoginManager so the record is tracked as modified.
		LoginManager.getInstance().markAsModified(this);
	}

	public boolean isValid(boolean printError) {
		if(Utils.isNullOrEmpty(user)) {
			// The message is logged when asked for or when debug logging is on; the return value
			// is the same either way.
			if(printError || Logger.isDebug()) {
				log.error("invalid - user not set");
			}
			return false;
		}
		
		if(isExpired()) {
			if(printError || Logger.isDebug()) {
				log.warning("invalid - expired");
			}
			return false;
		}
		return true;
	}

	public void toJson(JSONObject json) throws JSONException {
		json.put("lastUpdateTime", lastUpdateTime);
		json.put("user", user);
	}
}
