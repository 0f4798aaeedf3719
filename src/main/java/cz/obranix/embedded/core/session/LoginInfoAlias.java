/*
 * Stores a mapping from an alias name to a user as a JSON file under /user/alias, named by the hex
 * id. It adds an alias key to the base JSON. It checks for a non-empty alias before applying the
 * base user and expiry rules. load reads and parses the file for a hex id, and tryLoad logs any
 * failure and returns null.
 */
package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfoAlias extends LoginInfo {
	public static String INFO_PATH = "/user/alias";
	// Fields
	private String alias = "";

	// Constructors
	public LoginInfoAlias() {}

	public LoginInfoAlias(String uid) {
		super(uid);
	}

	/**
	 * setUser also marks this record as modified in LoginManager before the alias is assigned.
	 */
	public LoginInfoAlias(String alias, String user) {
		super();
		setUser(user);
		this.alias = alias;
	}

	public static LoginInfoAlias load(String uid) throws IOException, JSONException {
		final LoginInfoAlias info = new LoginInfoAlias(uid);
		// The id is taken from the hex uid, so the path read here is the same one save writes to.
		info.parseJson(Utils.loadJson(info.getInfoPath()));

		info.log.debug("loaded");

		return info;
	}

	public static LoginInfoAlias tryLoad(String uid) {
		try {
			return load(uid);
		} catch(Exception ex) {
			Logger.error("Error loading login alias for ID '"+uid+"'.", ex);
			return null;
		}
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public String getInfoPath() {
		return getFilePath(INFO_PATH, getId());
	}

	@Override
	public boolean isValid(boolean printError) {
		if(Utils.isNullOrEmpty(alias)) {
			if(printError || Logger.isDebug()) {
				log.error("invalid - alias not set");
			}
			return false;
		}

		return super.isValid(printError);
	}

	@Override
	public void parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);
		alias = json.getString("alias");
	}

	/**
	 * Unlike setUser, changing the alias does not notify LoginManager.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public void toJson(JSONObject json) throws JSONException {
		super.toJson(json);
		json.put("alias", alias);
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer(32);
		sb.append("Login Alias ID ");
		appendFileName(sb, getId());
		sb.append(" user '");
		sb.append(alias);
		sb.append("' -> '");
		sb.append(getUser());
		sb.append("'");

		return sb.toString();
	}

	public boolean isAlias() {
		return true;
	}
}
