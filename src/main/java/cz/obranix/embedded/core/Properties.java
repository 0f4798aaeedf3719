/*
 * Holds a device's settings as public fields and moves them between JSON and those fields.
 * parseJson merges a JSON object into the current values: a key that is absent or null keeps the
 * old value. toJson writes the values back out and can mask sensitive entries. normalize clamps
 * ranges and repairs invalid values; patch calls it, but parseJson does not, so callers normalize
 * after parsing. Many boolean options share the configFlags bit field through the CF_ constants
 * and the isCFSet, isAnyCFSet, setCF and toggleCF methods. Server cluster addresses are kept as
 * InetAddress objects and exchanged in JSON as Base64 strings of their raw bytes.
 */
package cz.obranix.embedded.core;

import cz.obranix.embedded.core.device.Skin;
import cz.obranix.embedded.core.net.NetUtils;
import cz.obranix.embedded.core.net.dto.properties.LoginMethodDefault;
import cz.obranix.embedded.core.scanprofile.param.IntScanParam;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds various settings.
 */
public abstract class Properties {

	/**
	 * Values for noLoginOperations are plain codes, not bits. normalize accepts 0 up to NL_END
	 * minus one (0 to 3) and resets anything else to NL_NONE.
	 */
	public static final int NL_NONE = 0;
	public static final int NL_SCAN = 1;
	public static final int NL_COPY = 2;
	public static final int NL_COPY_COLOR = 3;
	public static final int NL_END = 4;

	//new notification enum
	public static final int NLV2_NONE = 0;
	/**
	 * Unlike the NL_ codes, these are bit flags that can be combined in noLoginOperationsV2.
	 */
	public static final int NLV2_SCAN = 1 << 0;
	public static final int NLV2_COPY = 1 << 1;
	public static final int NLV2_COPY_COLOR = 1 << 2;
	public static final int NLV2_FAX = 1 << 3;
	public static final int NLV2_END = 1 << 4;
	/**
	 * This works out to 15, the four bits SCAN, COPY, COPY_COLOR and FAX. NLV2_END (16) is the
	 * exclusive upper bound that normalize checks.
	 */
	public static final int NLV2_ALL = (1 << 4) - 1;

	/**
	 * normalize resets startScreen to SS_USER_LOGIN unless the value is 1 or 2.
	 */
	public static final int SS_USER_LOGIN = 0;
	public static final int SS_DEVICE_PANEL = 2;
	public static final int SS_END = 3;

	//PAYMENT TERMINAL
	public static final int PT_NONE = 0;
	public static final int PT_XTC = 1;
	public static final int PT_CV2000 = 2;
	public static final int PT_KC_KEYCOUNTER = 3;
	public static final int PT_KC_COINVENDOR = 4;
	public static final int PT_END = 5;

	//jobs archiving
	public static final int JOBS_ARCH_FORMAT_NORMAL = 0;
	public static final int JOBS_ARCH_FORMAT_KISS = 1;
	public static final int JOBS_ARCH_FORMAT_END = 2;

	/**
	 * jobsArchRange is accepted from 0 to 5; any other value becomes JOBS_ARCH_RANGE_ALL.
	 */
	public static final int JOBS_ARCH_RANGE_ALL = 0;
	public static final int JOBS_ARCH_RANGE_END = 6;

	/**
	 * The two masks differ only in bit 31. The implemented mask covers bits 0 to 7 and 24 to 30,
	 * and every CF_ constant below lies within it.
	 */
	public static final int CF_CORE_RESERVED_MASK = 0xFF0000FF;
	/**
	 * toJson sends this value as configFlagsMask, so a parseJson on the receiving side replaces
	 * exactly these bits.
	 */
	public static final int CF_CORE_IMPLEMENTED_MASK = 0x7F0000FF;

	/**
	 * Single-bit flags stored in configFlags. The JSON booleans in parseJson and toJson map onto
	 * them by key.
	 */
	public static final int CF_MYQ_DISABLED = 1 << 0;
	public static final int CF_MYQ_DEBUG_MODE = 1 << 1;
	public static final int CF_IDLE_LOGOUT = 1 << 3;
	public static final int CF_LOGIN_READER_EXTERNAL = 1 << 4;
	public static final int CF_LOGIN_BY_PIN = 1 << 5;
	public static final int CF_LOGIN_BY_PASSWD = 1 << 6;
	public static final int CF_LOGIN_BY_IDCARD = 1 << 7;
	public static final int CF_LOGIN_MASK = 0xE0; // (1 << 5) | (1 << 6) | (1 << 7)
	public static final int CF_LOGIN_DOMAIN = 1 << 29;
	public static final int CF_LOGIN_TWO_FACTOR = 1 << 24;
	public static final int CF_FAX_MODULE = 1 << 27;
	public static final int CF_JOB_ARCHIVING = 1 << 25;
	public static final int CF_GUEST_LOGIN = 1 << 30;

	/**
	 * reset uses this port, and normalize falls back to it when serverPort is below 1.
	 */
	public static final int DEFAULT_PORT = 8090;

	public boolean alwaysDisplayPrice = false;

	public boolean keepPrintingAfterLogout = true;

	public boolean discardJobs = true;

	public boolean coverage = false;

	public boolean jobPreviewEnabled = false;

	/**
	 * parseJson always overwrites this field and uses 1 when the key is missing, unlike most
	 * fields, which keep their previous value.
	 */
	public int jobPreviewPages = 1;

	/**
	 * normalize keeps only the low three bits of this value.
	 */
	public int customOptions = 0;

	public String version;
	/**
	 * Recomputed from version by Utils.getVersionInt in parseJson and reset.
	 */
	public int versionInt;
	public String serverName;
	public String packageUrl;
	/**
	 * Bit field built from the CF_ constants above. Read it with isCFSet or isAnyCFSet, and change
	 * it with setCF or toggleCF.
	 */
	public int configFlags;
	public int logLevel;
	public int paymentTerminal;

	public String guiLangId;
	public int guiIdleTimeout;

	public String adminPin;
	public String adminUsername;
	public String adminPassword;
	public int noLoginOperations;
	public int noLoginOperationsV2;
	/**
	 * Raw bytes. In JSON this field travels as a Base64 string.
	 */
	public byte[] configPassword;

	/**
	 * normalize empties this key unless it is exactly 16 bytes long.
	 */
	public byte[] udpKey;
	public int userStoreTimeout;

	public int bigFormatDevice; // 0 == unsupported, 1 == supported, -1 == use device data
	public int colorDevice; // 0 == unsupported, 1 == supported, -1 == use device data

	public boolean langSelection;
	public int prohibitLanguageOverride; // 0 == nothing, 1 == it prohibits changing of interface language.
	public boolean displayNumericKeypad; // default value is true.
	public int userInfoSynchronizationInterval; // in seconds
	public boolean projectsEnabled;
	public boolean scanWithoutProjectsEnabled;
	public boolean idleLogout;
	public String currency;
	public String logoUrl;
	public String themeId;
	public String serverCertificate;
	public String serverCertificateAuthority;
	public int precision;

	public int guestScreen; // guest screen ID
	/**
	 * Written to JSON as a string and parsed back with Double.parseDouble. normalize clamps
	 * negative values to 0.
	 */
	public double guestUserScanPrice;
	public int startScreen;
	public int ftpServerPort;

	public int jobsArchResolution;
	public int jobsArchRange;
	public int jobsArchFormat;
	public boolean jobFilterColorOnBw;
	public boolean jobFilterBigOnSmall;
	public boolean loginGuardUser;
	public boolean loginGuardGuest;
	public boolean localSpool;
	public boolean localFollowMe;
	public int localDeleteTimeout;
	public boolean serverCluster;
	public boolean ftpServerEnabled;
	public String ftpUsername;
	public String ftpPassword;
	/**
	 * normalizeServerClusterAddresses keeps only entries that pass NetUtils.isValidHostAddr. In
	 * JSON each address is the Base64 of its raw bytes.
	 */
	public InetAddress[] serverClusterAddresses;
	public boolean printAllAfterLogin;

	public String configHash;
	/**
	 * Text of a JSON array. normalize falls back to "[]" when the text does not parse as one.
	 */
	public String authServers;
	public String siteSmtpAddress;
	public String accessToken;
	public String secret;
	public String clientId;
	public String scope;
	public String terminalId;
	public int printerId;
	public int serverPort;
	public String serverScheme;
	public String offlineTopMenu;
	public int siteSmtpPort;
	public String siteSmtpSecurity;

	public boolean scanForwarding;
	public boolean filterApps;
	public boolean multipleDomains;
	public boolean faxPresent;
	public boolean userInfoSynchronization;
	public boolean reportProblem;

	public boolean offlineLogin;

	public int accountingMode;

	public String loginMethodDefault;
	public String licenseSpecialEdition;
	public String licenseWarning;

	/**
	 * Constructor.
	 */
	public Properties() {
		// Starts from the reset defaults without normalizing them.
		reset();
	}

	/**
	 * Copy constructor.
	 *
	 * @param properties Properties to copy.
	 */
	public Properties(Properties properties) {
		// Strings and primitives are assigned directly. The three array fields go through
		// Utils.duplicate.
		version = properties.version;
		versionInt = properties.versionInt;
		serverName = properties.serverName;
		packageUrl = properties.packageUrl;
		configFlags = properties.configFlags;
		logLevel = properties.logLevel;
		paymentTerminal = properties.paymentTerminal;
		guiLangId = properties.guiLangId;
		guiIdleTimeout = properties.guiIdleTimeout;
		adminPin = properties.adminPin;
		adminUsername = properties.adminUsername;
		adminPassword = properties.adminPassword;
		noLoginOperations = properties.noLoginOperations;
		noLoginOperationsV2 = properties.noLoginOperationsV2;
		configPassword = Utils.duplicate(properties.configPassword);
		udpKey = Utils.duplicate(properties.udpKey);
		userStoreTimeout = properties.userStoreTimeout;
		bigFormatDevice = properties.bigFormatDevice;
		colorDevice = properties.colorDevice;
		langSelection = properties.langSelection;
		prohibitLanguageOverride = properties.prohibitLanguageOverride;
		displayNumericKeypad = properties.displayNumericKeypad;
		userInfoSynchronizationInterval = properties.userInfoSynchronizationInterval;
		projectsEnabled = properties.projectsEnabled;
		scanWithoutProjectsEnabled = properties.scanWithoutProjectsEnabled;
		idleLogout = properties.idleLogout;
		currency = properties.currency;
		logoUrl = properties.logoUrl;
		themeId = properties.themeId;
		serverCertificate = properties.serverCertificate;
		serverCertificateAuthority = properties.serverCertificateAuthority;
		precision = properties.precision;
		guestScreen = properties.guestScreen;
		guestUserScanPrice = properties.guestUserScanPrice;
		startScreen = properties.startScreen;
		ftpServerPort = properties.ftpServerPort;
		jobsArchResolution = properties.jobsArchResolution;
		jobsArchRange = properties.jobsArchRange;
		jobsArchFormat = properties.jobsArchFormat;
		jobFilterColorOnBw = properties.jobFilterColorOnBw;
		jobFilterBigOnSmall = properties.jobFilterBigOnSmall;
		loginGuardUser = properties.loginGuardUser;
		loginGuardGuest = properties.loginGuardGuest;
		localSpool = properties.localSpool;
		localFollowMe = properties.localFollowMe;
		localDeleteTimeout = properties.localDeleteTimeout;
		serverCluster = properties.serverCluster;
		ftpServerEnabled = properties.ftpServerEnabled;
		ftpUsername = properties.ftpUsername;
		ftpPassword = properties.ftpPassword;
		// Utils.duplicate evidently returns a general type, so the result is cast back to
		// InetAddress[].
		serverClusterAddresses = (InetAddress[]) Utils.duplicate(properties.serverClusterAddresses);
		printAllAfterLogin = properties.printAllAfterLogin;
		configHash = properties.configHash;
		authServers = properties.authServers;
		siteSmtpAddress = properties.siteSmtpAddress;
		accessToken = properties.accessToken;
		secret = properties.secret;
		clientId = properties.clientId;
		scope = properties.scope;
		terminalId = properties.terminalId;
		printerId = properties.printerId;
		serverPort = properties.serverPort;
		serverScheme = properties.serverScheme;
		offlineTopMenu = properties.offlineTopMenu;
		siteSmtpPort = properties.siteSmtpPort;
		siteSmtpSecurity = properties.siteSmtpSecurity;
		scanForwarding = properties.scanForwarding;
		filterApps = properties.filterApps;
		multipleDomains = properties.multipleDomains;
		faxPresent = properties.faxPresent;
		userInfoSynchronization = properties.userInfoSynchronization;
		reportProblem = properties.reportProblem;
		offlineLogin = properties.offlineLogin;
		accountingMode = properties.accountingMode;
		loginMethodDefault = properties.loginMethodDefault;
		licenseSpecialEdition = properties.licenseSpecialEdition;
		licenseWarning = properties.licenseWarning;
		alwaysDisplayPrice = properties.alwaysDisplayPrice;
		keepPrintingAfterLogout = properties.keepPrintingAfterLogout;
		discardJobs = properties.discardJobs;
		coverage = properties.coverage;
		jobPreviewEnabled = properties.jobPreviewEnabled;
		jobPreviewPages = properties.jobPreviewPages;
		customOptions = properties.customOptions;
	}

	// <editor-fold defaultstate="collapsed" desc="Private methods">
	private String defaultValue(String value, String defaultValue) {
		// Lets normalize substitute a default wherever a string field was left null, for example
		// by patch or by a caller writing the field directly.
		if (value == null) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * Shorthand used for fields whose default is the empty string.
	 */
	private String defaultValue(String value) {
		return defaultValue(value, "");
	}

	public void normalizeServerClusterAddresses() {
		// A null array becomes empty first, so the loop below needs no null guard.
		if (serverClusterAddresses == null) {
			serverClusterAddresses = new InetAddress[]{};
		}
		// Builds a new array rather than editing in place, so the field always ends up holding a
		// freshly sized array of the accepted entries.
		List<InetAddress> clusterAddressList = new ArrayList<>();
		for (InetAddress addr : this.serverClusterAddresses) {
			if (NetUtils.isValidHostAddr(addr, true)) {
				clusterAddressList.add(addr);
			}
		}
		this.serverClusterAddresses = clusterAddressList.toArray(new InetAddress[clusterAddressList.size()]);
	}

	private JSONArray clusterAddressesToJson(InetAddress[] addresses) {
		JSONArray jsonArray = new JSONArray();
		for (InetAddress addr : addresses) {
			// getAddress returns the raw address bytes in network order: 4 bytes for IPv4 and 16
			// for IPv6.
			jsonArray.put(Base64.encodeToString(addr.getAddress(), false));
		}
		return jsonArray;
	}

	private InetAddress[] jsonToClusterAddresses(JSONArray jsonArray) {
		List<InetAddress> addresses = new ArrayList<>();
		for (int i = 0;
				i < jsonArray.length();
				i++) {
			// optString turns a missing or null slot into an empty string, which the check below
			// logs and skips.
			String addrStr = jsonArray.optString(i);
			if (Utils.isNullOrEmpty(addrStr)) {
				Logger.error("Empty server cluster address at position " + i + ".");
			} else {
				try {
					// InetAddress.getByAddress throws UnknownHostException when the decoded byte
					// count is neither 4 nor 16. Such an entry is logged and dropped, so the
					// result can be shorter than the JSON array.
					addresses.add(InetAddress.getByAddress(Base64.decode(addrStr)));
				} catch (UnknownHostException ex) {
					Logger.error("Invalid server cluster address at position " + i + '.', ex);
				}
			}
		}
		return addresses.toArray(new InetAddress[addresses.size()]);
	}

	private String[] jsonToResourceUrls(JSONObject jsonObject) {
		List<String> resourceUrls = new ArrayList<>();
		for (int i = 0;
				i < 3;
				i++) {
			String resourceUrl = jsonObject.optString(Integer.toString(i));
			if (resourceUrl == null) {
				resourceUrl = "";
			}
			resourceUrls.add(resourceUrl);
		}
		return resourceUrls.toArray(new String[resourceUrls.size()]);
	}

	// </editor-fold>
	/**
	 * Clears fields with private content such as encryption keys, passwords, etc.
	 */
	public void clearPrivateFields() {
		// normalize later turns these nulls back into empty arrays. configPassword and udpKey are
		// the fields this method clears.
		configPassword = null;
		udpKey = null;
	}

	public byte[] getServerClusterAddr(int idx) {
		// An index outside the array gives null instead of an exception. An in-range index gives
		// the raw address bytes.
		if (idx >= 0 && serverClusterAddresses.length > idx) {
			return serverClusterAddresses[idx].getAddress();
		}
		return null;
	}

	public InetAddress getServerClusterAddress(int idx) {
		// Same bounds rule as getServerClusterAddr, but returns the InetAddress object itself.
		if (idx >= 0 && serverClusterAddresses.length > idx) {
			return serverClusterAddresses[idx];
		}
		return null;
	}

	/**
	 * Checks whether any configuration flag is set.
	 *
	 * @param mask Flag-set to check against configuration flags.
	 *
	 * @return Whether any configuration flag is set.
	 */
	public boolean isAnyCFSet(int mask) {
		// Example: with configFlags 0x28 (idle logout plus PIN), isAnyCFSet(CF_LOGIN_MASK) masks
		// out 0x20 and returns true.
		return 0 != (configFlags & mask);
	}

	/**
	 * Checks whether all of the configuration flags are set.
	 *
	 * @param mask Flag-set to check against configuration flags.
	 *
	 * @return Whether all of the configuration flags are set.
	 */
	public boolean isCFSet(int mask) {
		// All bits of the mask must be present. With configFlags 0x28, isCFSet(CF_LOGIN_MASK)
		// gives 0x20, not 0xE0, so it returns false. A mask of 0 always returns true.
		return mask == (configFlags & mask);
	}

	/**
	 * Checks and fixes all values.
	 */
	public void normalize() {
		normalize(null);
	}

	/**
	 * Parses the JSON-object properties.
	 *
	 * @param root JSON-object containing property fields.
	 *
	 * @throws JSONException When the JSON object cannot be parsed correctly.
	 */
	public void parseJson(JSONObject root) throws JSONException, MyqException {
		Object tmp;
		int tmpInt;
		// opt returns null for a missing key, and JSONObject.NULL.equals treats both null and JSON
		// null as equal to itself. So either case skips the assignment and keeps the current
		// value.
		if (!JSONObject.NULL.equals(tmp = root.opt("version"))) {
			version = tmp.toString();
		}
		// Runs even when no version key was present, keeping versionInt in step with whatever
		// version now holds.
		versionInt = Utils.getVersionInt(version);
		if (!JSONObject.NULL.equals(tmp = root.opt("serverName"))) {
			serverName = tmp.toString();
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("packageUrl"))) {
			packageUrl = tmp.toString();
		}

		// optInt yields 0 when the mask is absent, which leaves configFlags untouched.
		int tempConfigFlagsMask = root.optInt("configFlagsMask");
		// Only bits inside the received mask are cleared and replaced; bits outside it keep their
		// local value. Example: configFlags 0x08, mask 0xE0, incoming 0x20 gives (0x08 & ~0xE0) |
		// (0x20 & 0xE0) = 0x28.
		configFlags &= ~(tempConfigFlagsMask);
		configFlags |= root.optInt("configFlags") & tempConfigFlagsMask;

		// -1 is the "not provided" sentinel for integer keys: optInt returns it when the key is
		// missing or not numeric. So -1 itself can never be stored through JSON.
		if (-1 != (tmpInt = root.optInt("logLevel", -1))) {
			logLevel = tmpInt;
		}
		if (-1 != (tmpInt = root.optInt("paymentTerminal", -1))) {
			paymentTerminal = tmpInt;
		}
		// The lang key takes precedence; guiLangId is read only when lang is absent or null.
		if (!JSONObject.NULL.equals(tmp = root.opt("lang"))) {
			guiLangId = tmp.toString();
		} else if (!JSONObject.NULL.equals(tmp = root.opt("guiLangId"))) {
			guiLangId = tmp.toString();
		}
		if (-1 != (tmpInt = root.optInt("guiIdleTimeout", -1))) {
			guiIdleTimeout = tmpInt;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("adminPin"))) {
			adminPin = tmp.toString();
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("adminUsername"))) {
			adminUsername = tmp.toString();
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("adminPassword"))) {
			adminPassword = tmp.toString();
		}
		// The older key localSession is used when noLoginOperations is missing. toJson writes both
		// keys with the same value.
		tmpInt = root.optInt("noLoginOperations",
				root.optInt("localSession", -1));
		if (-1 != tmpInt) {
			noLoginOperations = tmpInt;
		}
		tmpInt = root.optInt("localSessionV2", -1);
		if (-1 != tmpInt) {
			noLoginOperationsV2 = tmpInt;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("configPassword"))) {
			// Decoded from Base64 into raw bytes. normalize later enforces the 16-byte length for
			// udpKey.
			configPassword = Base64.decode(tmp.toString());
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("udpKey"))) {
			udpKey = Base64.decode(tmp.toString());
		}
		if (-1 != (tmpInt = root.optInt("userStoreTimeout", -1))) {
			userStoreTimeout = tmpInt;
		}
		root.optInt("doubleClickMap", -1);
		if (-1 != (tmpInt = root.optInt("bigFormatDevice", -1))) {
			bigFormatDevice = tmpInt;
		}
		if (-1 != (tmpInt = root.optInt("colorDevice", -1))) {
			colorDevice = tmpInt;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("langSelection"))) {
			// The cast requires a JSON boolean. Any other type throws ClassCastException and
			// aborts the parse, leaving the fields assigned so far already changed.
			langSelection = (boolean) tmp;
		}
		if (-1 != (tmpInt = root.optInt("prohibitLanguageOverride", -1))) {
			prohibitLanguageOverride = tmpInt;
		}
		if (-1 != (tmpInt = root.optInt("precision", -1))) {
			precision = tmpInt;
		}
		if (-1 != (tmpInt = root.optInt("userInfoSynchronizationInterval", -1))) {
			userInfoSynchronizationInterval = tmpInt;
		}
		if (-1 != (tmpInt = root.optInt("guestScreen", -1))) {
			guestScreen = tmpInt;
		}
		if (-1 != (tmpInt = root.optInt("startScreen", -1))) {
			startScreen = tmpInt;
		}
		if (-1 != (tmpInt = root.optInt("ftpServerPort", -1))) {
			ftpServerPort = tmpInt;
		}

		if (-1 != (tmpInt = root.optInt("jobsArchResolution", -1))) {
			jobsArchResolution = tmpInt;
		}
		if (-1 != (tmpInt = root.optInt("jobsArchRange", -1))) {
			jobsArchRange = tmpInt;
		}
		if (-1 != (tmpInt = root.optInt("jobsArchFormat", -1))) {
			jobsArchFormat = tmpInt;
		}
		if (-1 != (tmpInt = root.optInt("accountingMode", -1))) {
			accountingMode = tmpInt;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("jobFilterColorOnBw"))) {
			jobFilterColorOnBw = (boolean) tmp;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("jobFilterBigOnSmall"))) {
			jobFilterBigOnSmall = (boolean) tmp;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("loginGuardUser"))) {
			loginGuardUser = (boolean) tmp;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("loginGuardGuest"))) {
			loginGuardGuest = (boolean) tmp;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("localSpool"))) {
			localSpool = (boolean) tmp;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("localFollowMe"))) {
			localFollowMe = (boolean) tmp;
		}
		if (-1 != (tmpInt = root.optInt("localDeleteTimeout", -1))) {
			localDeleteTimeout = tmpInt;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("serverCluster"))) {
			serverCluster = (boolean) tmp;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("ftpServerEnabled"))) {
			ftpServerEnabled = (boolean) tmp;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("ftpUsername"))) {
			ftpUsername = tmp.toString();
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("ftpPassword"))) {
			ftpPassword = tmp.toString();
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("printAllAfterLogin"))) {
			printAllAfterLogin = (boolean) tmp;
		}

		// optJSONArray returns null when the key is missing or is not an array. In that case the
		// existing addresses stay; otherwise the list is replaced wholesale.
		tmp = root.optJSONArray("serverClusterAddresses");
		if (tmp != null) {
			serverClusterAddresses = jsonToClusterAddresses((JSONArray) tmp);
		}

		// These per-flag booleans run after the configFlags mask merge above, so for the same bit
		// an explicit boolean key overrides the value taken from configFlags.
		if (!JSONObject.NULL.equals(tmp = root.opt("myqDisabled"))) {
			setCF(CF_MYQ_DISABLED, (boolean) tmp);
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("myqDebugMode"))) {
			setCF(CF_MYQ_DEBUG_MODE, (boolean) tmp);
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("loginReaderExternal"))) {
			setCF(CF_LOGIN_READER_EXTERNAL, (boolean) tmp);
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("loginByPin"))) {
			setCF(CF_LOGIN_BY_PIN, (boolean) tmp);
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("loginByPass"))) {
			setCF(CF_LOGIN_BY_PASSWD, (boolean) tmp);
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("loginByIdCard"))) {
			setCF(CF_LOGIN_BY_IDCARD, (boolean) tmp);
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("loginIdCardRequired"))) {
			setCF(CF_LOGIN_TWO_FACTOR, (boolean) tmp);
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("jobArchiving"))) {
			setCF(CF_JOB_ARCHIVING, (boolean) tmp);
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("faxModule"))) {
			setCF(CF_FAX_MODULE, (boolean) tmp);
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("offlineLogin"))) {
			offlineLogin = (boolean) tmp;
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("loginDomain"))) {
			setCF(CF_LOGIN_DOMAIN, (boolean) tmp);
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("guestLogin"))) {
			setCF(CF_GUEST_LOGIN, (boolean) tmp);
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("configHash"))) {
			configHash = tmp.toString();
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("authServers"))) {
			authServers = tmp.toString();
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("siteSmtpAddress"))) {
			siteSmtpAddress = tmp.toString();
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("currency"))) {
			currency = tmp.toString();
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("logoUrl"))) {
			logoUrl = tmp.toString();
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("themeId"))) {
			themeId = tmp.toString();
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("serverCertificate"))) {
			serverCertificate = tmp.toString();
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("serverCertificateAuthority"))) {
			serverCertificateAuthority = tmp.toString();
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("accessToken"))) {
			accessToken = tmp.toString();
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("secret"))) {
			secret = tmp.toString();
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("clientId"))) {
			clientId = tmp.toString();
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("terminalId"))) {
			terminalId = tmp.toString();
		}
		// Here the sentinel is 0, so a printerId of 0 in JSON never replaces an existing id.
		if (0 != (tmpInt = root.optInt("printerId", 0))) {
			printerId = tmpInt;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("scope"))) {
			scope = tmp.toString();
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("offlineTopMenu"))) {
			offlineTopMenu = tmp.toString();
		}
		if (-1 != (tmpInt = root.optInt("siteSmtpPort", -1))) {
			siteSmtpPort = tmpInt;
		}
		if (-1 != (tmpInt = root.optInt("serverPort", -1))) {
			serverPort = tmpInt;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("serverScheme"))) {
			serverScheme = tmp.toString();
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("siteSmtpSecurity"))) {
			siteSmtpSecurity = tmp.toString();
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("scanForwarderActive"))) {
			scanForwarding = (Boolean) tmp;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("filterApps"))) {
			filterApps = (Boolean) tmp;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("guestUserScanPrice"))) {
			// Parsed from text because toJson writes this value as a string. Text that is not
			// numeric throws NumberFormatException.
			guestUserScanPrice = Double.parseDouble(tmp.toString());
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("multipleDomains"))) {
			multipleDomains = (Boolean) tmp;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("faxPresent"))) {
			faxPresent = (Boolean) tmp;
		}
		if (!JSONObject.NULL.equals(tmp = root.opt("userInfoSynchronization"))) {
			userInfoSynchronization = (Boolean) tmp;
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("projectsEnabled"))) {
			projectsEnabled = (Boolean) tmp;
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("scanWithoutProjectsEnabled"))) {
			scanWithoutProjectsEnabled = (Boolean) tmp;
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("idleLogout"))) {
			idleLogout = (Boolean) tmp;
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("displayNumericKeypad"))) {
			displayNumericKeypad = (Boolean) tmp;
		}
		 
		if (!JSONObject.NULL.equals(tmp = root.opt("reportProblem"))) {
			reportProblem = (Boolean) tmp;
		}

		// optString always returns a String, so this condition is never false, and a missing key
		// still assigns the optString result. normalize afterwards resets loginMethodDefault to
		// "keyboard" if LoginMethodDefault.isValid rejects it.
		if (!JSONObject.NULL.equals(tmp = root.optString("loginMethodDefault"))) {
			loginMethodDefault = tmp.toString();
		}

		if (!JSONObject.NULL.equals(tmp = root.optString("licenseSpecialEdition"))) {
			licenseSpecialEdition = tmp.toString();
		}

		if (!JSONObject.NULL.equals(tmp = root.optString("licenseWarning"))) {
			licenseWarning = tmp.toString();
		}
		
		if (!JSONObject.NULL.equals(tmp = root.opt("alwaysDisplayPrice"))) {
			alwaysDisplayPrice = (Boolean) tmp;
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("keepPrintingAfterLogout"))) {
			keepPrintingAfterLogout = (Boolean) tmp;
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("discardJobs"))) {
			discardJobs = (Boolean) tmp;
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("coverage"))) {
			coverage = (Boolean) tmp;
		}

		if (!JSONObject.NULL.equals(tmp = root.opt("jobPreviewEnabled"))) {
			jobPreviewEnabled = (Boolean) tmp;
		}

		// Assigned unconditionally, so a JSON object without jobPreviewPages resets the field to
		// 1.
		jobPreviewPages = root.optInt("jobPreviewPages", 1);

		if (-1 != (tmpInt = root.optInt("customOptions", -1))) {
			customOptions = tmpInt;
		}
	}

	/**
	 * Patches public property fields by name.
	 *
	 * @param args Field names mapped to the new values.
	 */
	public void patch(Map<String, Object> args) {
		for (Map.Entry<String, Object> entry : args.entrySet()) {
			final String key = entry.getKey();
			try {
				// getField finds public fields only, looked up on the runtime class, so fields
				// declared by a subclass can be patched too. A value of the wrong type makes
				// Field.set throw IllegalArgumentException. That exception is not caught here, and
				// entries processed before it stay applied.
				getClass().getField(key).set(this, entry.getValue());
			} catch (NoSuchFieldException ex) {
				Logger.warning("Attempted to patch a non-existent field in the properties!", ex);
			} catch (IllegalAccessException ex) {
				Logger.error("Could not patch field: " + key, ex);
			}
		}
		// normalize runs once after all entries, so patched values are clamped and repaired just
		// as parsed ones would be.
		normalize();
	}

	/**
	 * Resets all property fields to the provided default values.
	 */
	public void reset() {
		version = "7.9";
		// Kept derived from version here, just as in parseJson.
		versionInt = Utils.getVersionInt(version);
		serverName = "";
		packageUrl = "";
		// No login-method bit is set here. normalize adds CF_LOGIN_BY_PIN when none of the three
		// is present.
		configFlags = CF_IDLE_LOGOUT;
		logLevel = 20;
		paymentTerminal = PT_NONE;
		guiLangId = "en";
		guiIdleTimeout = 60;
		adminPin = "1087";
		adminUsername = "admin";
		adminPassword = "";
		noLoginOperations = NL_NONE;
		noLoginOperationsV2 = 0;
		configPassword = new byte[0];
		udpKey = new byte[0];
		userStoreTimeout = 259200; //72 hours
		bigFormatDevice = -1;
		colorDevice = -1;

		guestScreen = 2000;
		guestUserScanPrice = 0;
		startScreen = 0;
		ftpServerPort = 21;

		jobsArchResolution = 502;
		jobsArchRange = JOBS_ARCH_RANGE_ALL;
		jobsArchFormat = JOBS_ARCH_FORMAT_NORMAL;
		jobFilterColorOnBw = false;
		jobFilterBigOnSmall = false;
		loginGuardUser = false;
		loginGuardGuest = false;
		localSpool = false;
		localFollowMe = false;
		// 10800 seconds, well above the 1200-second minimum that normalize enforces.
		localDeleteTimeout = 3 * 60 * 60;
		serverCluster = false;
		ftpServerEnabled = false;
		ftpUsername = "";
		ftpPassword = "";
		// An empty array, not null, so the cluster lookups and toJson can iterate without a null
		// check.
		serverClusterAddresses = new InetAddress[0];
		printAllAfterLogin = false;

		configHash = "";
		// The text of an empty JSON array, which the authServers check in normalize accepts.
		authServers = "[]";
		siteSmtpAddress = "";
		secret = "";
		clientId = "";
		scope = "";
		terminalId = "";
		printerId = 0;
		serverPort = DEFAULT_PORT;
		serverScheme = "https";
		accessToken = "";
		offlineTopMenu = "";
		siteSmtpPort = 25;
		siteSmtpSecurity = "";
		scanForwarding = false;
		filterApps = true;
		multipleDomains = false;
		faxPresent = false;
		userInfoSynchronization = false;
		langSelection = false;
		prohibitLanguageOverride = 0;
		displayNumericKeypad = true;
		userInfoSynchronizationInterval = 3600;
		projectsEnabled = false;
		scanWithoutProjectsEnabled = false;
		idleLogout = true;
		precision = 2;
		currency = "";
		logoUrl = "";
		themeId = "default";
		serverCertificate = "";
		serverCertificateAuthority = "";
		reportProblem = false;
		accountingMode = 0;
		loginMethodDefault = "keyboard";
		licenseSpecialEdition = "";
		licenseWarning = "";
		alwaysDisplayPrice = false;

		keepPrintingAfterLogout = true;
		discardJobs = true;
		coverage = false;
		jobPreviewEnabled = false;
		jobPreviewPages = 1;
		customOptions = 0;
	}

	/**
	 * Sets or unsets a single configuration flag.
	 *
	 * @param mask Configuration flag to be set.
	 * @param set Whether to set or unset the flag.
	 *
	 * @return (Boolean) Whether the flag was changed.
	 */
	public boolean setCF(int mask, boolean set) {
		// Snapshot the flags so the return value can report whether this call changed anything.
		// Setting a bit that is already set returns false.
		int prevConfigFlags = configFlags;
		if (set) {
			configFlags |= mask;
		} else {
			configFlags &= ~mask;
		}
		return (prevConfigFlags != configFlags);
	}

	/**
	 * Sets the server cluster addresses.
	 *
	 * @param newClusterAddresses Array of newClusterAddresses in network order.
	 */
	public void setServerClusterAddresses(InetAddress[] newClusterAddresses) {
		// The caller's array is only read: the normalize pass replaces the field with a new
		// filtered array.
		serverClusterAddresses = newClusterAddresses;
		normalizeServerClusterAddresses();
	}

	/**
	 * Converts the properties to a JSON object.
	 *
	 * @return JSON Object representing the properties.
	 *
	 * @throws JSONException In case the object is presented incorrectly.
	 */
	public JSONObject toJson() throws JSONException {
		return toJson(false);
	}

	/**
	 * Toggles the configuration flags.
	 *
	 * @param mask Flag-set to toggle in the configuration flags.
	 */
	public void toggleCF(int mask) {
		// XOR flips every bit in the mask. Example: configFlags 0x28 toggled with 0x60 becomes
		// 0x48.
		configFlags ^= mask;
	}

	/**
	 * Checks and fixes all values.
	 *
	 * @param oldProperties Not used.
	 */
	public void normalize(JSONObject oldProperties) {
		// String fields are trimmed before their checks, so whitespace-only values count as empty
		// where emptiness is tested.
		this.version = Utils.trim(this.version);
		this.serverName = Utils.trim(this.serverName);
		this.packageUrl = Utils.trim(this.packageUrl);
		// A non-empty package URL always ends with a slash afterwards, for example "host/pkg"
		// becomes "host/pkg/".
		if (!Utils.isNullOrEmpty(packageUrl) && !packageUrl.endsWith("/")) {
			packageUrl += "/";
		}
		// Two-factor login forces ID-card login on. If both PIN and password login are on at that
		// point, password login is turned off.
		if (isCFSet(CF_LOGIN_TWO_FACTOR)) {
			setCF(CF_LOGIN_BY_IDCARD, true);
			if (isCFSet(CF_LOGIN_BY_PIN | CF_LOGIN_BY_PASSWD)) {
				setCF(CF_LOGIN_BY_PASSWD, false);
			}
		}
		// At least one login method must remain. Example: flags 0x08 have no bit in 0xE0, so PIN
		// is added, giving 0x28.
		if (!isAnyCFSet(CF_LOGIN_MASK)) {
			setCF(CF_LOGIN_BY_PIN, true);
		}
		if (0 > logLevel || 100 < logLevel) {
			logLevel = 20;
		}
		if (0 > paymentTerminal || PT_END <= paymentTerminal) {
			paymentTerminal = PT_NONE;
		}

		this.guiLangId = defaultValue(this.guiLangId, "en");
		// Idle timeouts below 10 are raised to 10.
		if (10 > guiIdleTimeout) {
			guiIdleTimeout = 10;
		}
		this.adminPin = Utils.trim(this.adminPin);
		// A single non-digit empties the PIN. The length check below then restores the default, so
		// "12a4" and "123" both end up as "1087", while "98765" is kept.
		for (int i = 0;
				i < adminPin.length();
				i++) {
			if ('0' > adminPin.charAt(i) || '9' < adminPin.charAt(i)) {
				this.adminPin = "";
				break;
			}
		}
		if (4 > adminPin.length()) {
			adminPin = "1087";
		}
		this.adminUsername = Utils.trim(this.adminUsername);
		if (this.adminUsername.isEmpty()) {
			adminUsername = "admin";
		}
		this.adminPassword = Utils.trim(this.adminPassword);
		if (0 > this.noLoginOperations || NL_END <= this.noLoginOperations) {
			this.noLoginOperations = NL_NONE;
		}

		// Values outside 0 to 15 are reset to NLV2_NONE.
		if (0 > this.noLoginOperationsV2 || NLV2_END <= this.noLoginOperationsV2) {
			this.noLoginOperationsV2 = NLV2_NONE;
		}
		// Colour copy implies copy. For example, 4 (COPY_COLOR only) becomes 6.
		if ((this.noLoginOperationsV2 & NLV2_COPY_COLOR) != 0) {
			this.noLoginOperationsV2 |= NLV2_COPY;
		}

		if (null == this.configPassword) {
			this.configPassword = new byte[0];
		}
		// A key of any length other than 16 bytes is discarded rather than truncated or padded.
		if (null == this.udpKey || 16 != this.udpKey.length) {
			this.udpKey = new byte[0];
		}
		// Stored sessions last at least 3600 seconds. The reset value 259200 passes unchanged.
		if (3600 > userStoreTimeout) {
			userStoreTimeout = 3600;
		}
		if (1200 > localDeleteTimeout) {
			localDeleteTimeout = 1200;
		}
		bigFormatDevice = Utils.normalizeIntbool(bigFormatDevice);
		colorDevice = Utils.normalizeIntbool(colorDevice);
		// Only the listed guest screen ids are accepted; any other value becomes 2000.
		if ((guestScreen == 1000
				|| guestScreen == 1010
				|| guestScreen == 1020
				|| guestScreen == 1043
				|| guestScreen == 1040
				|| guestScreen == 2000) == false) {
			guestScreen = 2000;
		}
		if (guestUserScanPrice < 0) {
			guestUserScanPrice = 0;
		}
		// The check uses <= 0, so 0 is also "reset", though SS_USER_LOGIN is 0 itself. Only 1 and
		// 2 pass through untouched.
		if (0 >= startScreen || SS_END <= startScreen) {
			startScreen = SS_USER_LOGIN;
		}
		if (0 >= ftpServerPort) {
			ftpServerPort = 21;
		}
		// Any resolution that IntScanParam.isResParam rejects falls back to 502.
		if (!IntScanParam.isResParam(jobsArchResolution)) {
			jobsArchResolution = 502;
		}
		if (0 > jobsArchRange || JOBS_ARCH_RANGE_END <= jobsArchRange) {
			jobsArchRange = JOBS_ARCH_RANGE_ALL;
		}
		if (0 > jobsArchFormat || JOBS_ARCH_FORMAT_END <= jobsArchFormat) {
			jobsArchFormat = JOBS_ARCH_FORMAT_NORMAL;
		}

		this.configHash = defaultValue(this.configHash);
		this.authServers = defaultValue(this.authServers, "[]");
		// Parsing the string is the only way to detect malformed text; the parsed array itself is
		// discarded.
		try {
			// validates the JSON array syntax
			new JSONArray(authServers);
		} catch (JSONException e) {
			this.authServers = "[]";
		}
		this.accessToken = defaultValue(this.accessToken);
		this.secret = defaultValue(this.secret);
		this.clientId = defaultValue(this.clientId);
		this.terminalId = defaultValue(this.terminalId);
		// Negative printer ids are clamped to 0, which parseJson treats as "no id given".
		if (0 > printerId) {
			printerId = 0;
		}
		this.serverCertificate = defaultValue(this.serverCertificate);
		this.serverCertificateAuthority = defaultValue(this.serverCertificateAuthority);
		if (1 > serverPort) {
			serverPort = DEFAULT_PORT;
		}
		this.serverScheme = defaultValue(this.serverScheme, "https");
		this.scope = defaultValue(this.scope);
		this.offlineTopMenu = defaultValue(this.offlineTopMenu);
		this.siteSmtpAddress = Utils.trim(this.siteSmtpAddress);
		if (1 > siteSmtpPort) {
			siteSmtpPort = 25;
		}

		// Only 0 and 1 are meaningful here, as the field's own comment states; anything else
		// becomes 0.
		if (0 > this.prohibitLanguageOverride || 1 < this.prohibitLanguageOverride) {
			this.prohibitLanguageOverride = 0;
		}

		if (1 > this.userInfoSynchronizationInterval) {
			userInfoSynchronizationInterval = 3600;
		}

		// Zero decimal places are allowed; only negative precision reverts to 2.
		if (0 > precision) {
			this.precision = 2;
		}

		this.currency = defaultValue(this.currency);
		this.logoUrl = defaultValue(this.logoUrl);
		if (Utils.isNullOrEmpty(themeId)) {
			themeId = "default";
		}
		this.siteSmtpSecurity = Utils.trim(this.siteSmtpSecurity);
		// Also turns a null address array into an empty one, so later lookups need no null check.
		normalizeServerClusterAddresses();
		// Only accounting modes 0 and 1 are kept.
		if (0 > accountingMode || accountingMode > 1) {
			accountingMode = 0;
		}

		if (!LoginMethodDefault.isValid(loginMethodDefault)) {
			this.loginMethodDefault = "keyboard";
		}
		this.licenseSpecialEdition = defaultValue(this.licenseSpecialEdition);
		this.licenseWarning = defaultValue(this.licenseWarning);
		// Keeps the low three bits, for example 13 (binary 1101) becomes 5.
		customOptions &= 7;

	}

	// <editor-fold defaultstate="collapsed" desc="Helper methods">
	/**
	 * Converts the properties to a JSON object.
	 *
	 * @param mask If set, potentially sensitive information will be masked.
	 *
	 * @return JSON Object representing the properties.
	 *
	 * @throws JSONException In case the object is presented incorrectly.
	 */
	public JSONObject toJson(boolean mask) throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("version", version);
		obj.put("serverName", serverName);
		obj.put("packageUrl", packageUrl);
		// Sent alongside configFlags so that a parseJson reading this object applies every
		// implemented bit and leaves bit 31 on its side untouched.
		obj.put("configFlagsMask", CF_CORE_IMPLEMENTED_MASK);
		obj.put("configFlags", configFlags);
		obj.put("logLevel", logLevel);
		obj.put("paymentTerminal", paymentTerminal);
		obj.put("guiLangId", guiLangId);
		obj.put("guiIdleTimeout", guiIdleTimeout);
		// With mask set, the admin PIN, admin password, configPassword, udpKey, accessToken and
		// secret are replaced by the fixed text ---MASKED---.
		obj.put("adminPin", (mask ? "---MASKED---" : adminPin));
		obj.put("adminUsername", adminUsername);
		obj.put("adminPassword", (mask ? "---MASKED---" : adminPassword));
		obj.put("noLoginOperations", noLoginOperations);
		// The same value is written under the older key too, so readers that know only
		// localSession still get it.
		obj.put("localSession", noLoginOperations);
		obj.put("localSessionV2", noLoginOperationsV2);
		// Byte arrays go out as Base64 strings, matching the decoding in parseJson.
		obj.put("configPassword", (mask ? "---MASKED---" : Base64.encodeToString(configPassword, false)));
		obj.put("udpKey", (mask ? "---MASKED---" : Base64.encodeToString(udpKey, false)));
		obj.put("userStoreTimeout", userStoreTimeout);
		obj.put("bigFormatDevice", bigFormatDevice);
		obj.put("colorDevice", colorDevice);
		obj.put("langSelection", langSelection);
		obj.put("prohibitLanguageOverride", prohibitLanguageOverride);
		obj.put("displayNumericKeypad", displayNumericKeypad);
		obj.put("userInfoSynchronizationInterval", userInfoSynchronizationInterval);
		obj.put("currency", currency);
		obj.put("logoUrl", logoUrl);
		obj.put("themeId", themeId);
		obj.put("serverCertificate", serverCertificate);
		obj.put("serverCertificateAuthority", serverCertificateAuthority);
		obj.put("projectsEnabled", projectsEnabled);
		obj.put("scanWithoutProjectsEnabled", scanWithoutProjectsEnabled);
		obj.put("idleLogout", idleLogout);
		obj.put("precision", precision);

		obj.put("guestScreen", guestScreen);
		// Written as text; parseJson reads it back with Double.parseDouble.
		obj.put("guestUserScanPrice", String.valueOf(guestUserScanPrice));
		obj.put("ftpServerPort", ftpServerPort);
		obj.put("startScreen", startScreen);
		obj.put("jobsArchResolution", jobsArchResolution);
		obj.put("jobsArchRange", jobsArchRange);
		obj.put("jobsArchFormat", jobsArchFormat);
		obj.put("jobFilterColorOnBw", jobFilterColorOnBw);
		obj.put("jobFilterBigOnSmall", jobFilterBigOnSmall);
		obj.put("loginGuardUser", loginGuardUser);
		obj.put("loginGuardGuest", loginGuardGuest);
		obj.put("localSpool", localSpool);
		obj.put("localFollowMe", localFollowMe);
		obj.put("localDeleteTimeout", localDeleteTimeout);
		obj.put("serverCluster", serverCluster);
		obj.put("ftpServerEnabled", ftpServerEnabled);
		obj.put("ftpUsername", ftpUsername);
		obj.put("ftpPassword", ftpPassword);
		obj.put("printAllAfterLogin", printAllAfterLogin);
		obj.put("myqDisabled", isCFSet(CF_MYQ_DISABLED));
		obj.put("myqDebugMode", isCFSet(CF_MYQ_DEBUG_MODE));
		// This key was already written from the idleLogout field above. put replaces that entry,
		// so the JSON carries the CF_IDLE_LOGOUT flag here, while parseJson reads the same key
		// into the idleLogout field.
		obj.put("idleLogout", isCFSet(CF_IDLE_LOGOUT));
		obj.put("loginReaderExternal", isCFSet(CF_LOGIN_READER_EXTERNAL));
		obj.put("loginByPin", isCFSet(CF_LOGIN_BY_PIN));
		obj.put("loginByPass", isCFSet(CF_LOGIN_BY_PASSWD));
		obj.put("loginByIdCard", isCFSet(CF_LOGIN_BY_IDCARD));
		obj.put("loginIdCardRequired", isCFSet(CF_LOGIN_TWO_FACTOR));
		obj.put("jobArchiving", isCFSet(CF_JOB_ARCHIVING));
		obj.put("faxPresent", faxPresent);
		obj.put("userInfoSynchronization", userInfoSynchronization);
		obj.put("offlineLogin", offlineLogin);
		obj.put("loginDomain", isCFSet(CF_LOGIN_DOMAIN));
		obj.put("guestLogin", isCFSet(CF_GUEST_LOGIN));
		// The skin name is included only once the skin is loaded; parseJson does not read this
		// key.
		if (Skin.getInstance().isLoaded()) {
			obj.put("guiSkinName", Skin.getInstance().getResource().getName());
		}
		obj.put("serverClusterAddresses", clusterAddressesToJson(serverClusterAddresses));

		obj.put("configHash", configHash);
		obj.put("authServers", authServers);
		obj.put("siteSmtpAddress", siteSmtpAddress);
		obj.put("accessToken", (mask ? "---MASKED---" : accessToken));
		obj.put("clientId", clientId);
		obj.put("terminalId", terminalId);
		obj.put("printerId", printerId);
		obj.put("serverPort", serverPort);
		obj.put("serverScheme", serverScheme);
		obj.put("scope", scope);
		obj.put("secret", (mask ? "---MASKED---" : secret));
		obj.put("offlineTopMenu", offlineTopMenu);
		obj.put("siteSmtpPort", siteSmtpPort);
		obj.put("siteSmtpSecurity", siteSmtpSecurity);
		obj.put("scanForwarderActive", scanForwarding);
		obj.put("filterApps", filterApps);
		obj.put("multipleDomains", multipleDomains);
		obj.put("reportProblem", reportProblem);
		obj.put("accountingMode", accountingMode);
		obj.put("loginMethodDefault", loginMethodDefault);
		obj.put("licenseSpecialEdition", licenseSpecialEdition);
		obj.put("licenseWarning", licenseWarning);
		
		obj.put("alwaysDisplayPrice", alwaysDisplayPrice);
		obj.put("keepPrintingAfterLogout", keepPrintingAfterLogout);
		obj.put("discardJobs", discardJobs);
		obj.put("coverage", coverage);
		obj.put("jobPreviewEnabled", jobPreviewEnabled);
		obj.put("jobPreviewPages", jobPreviewPages);
		obj.put("customOptions", customOptions);
		return obj;
	}

	/**
	 * Sets the server cluster addresses.
	 *
	 * @param addresses 2D byte-array of the network addresses in network order.
	 */
	public void setServerClusterAddresses(byte[][] addresses) {
		// A null argument clears the list rather than leaving the old addresses.
		if (null == addresses) {
			serverClusterAddresses = new InetAddress[0];
			return;
		}
		// Slots whose bytes are null or fail getByAddress stay null in this array until the
		// normalize pass below rebuilds it.
		serverClusterAddresses = new InetAddress[addresses.length];
		for (int i = 0; i < addresses.length; ++i) {
			if (null != addresses[i]) {
				try {
					serverClusterAddresses[i] = InetAddress.getByAddress(addresses[i]);
				} catch (UnknownHostException uhe) {
					if (Logger.isDebug()) {
						Logger.debug("Invalid server cluster address.", uhe);
					}
				}
			}
		}
		normalizeServerClusterAddresses();
	}

	/**
	 * Sets or unsets configuration flags.
	 *
	 * @param mask Configuration flag-set to be set.
	 * @param flags Configuration flag-set indicating which values to set.
	 *
	 * @return (boolean) Whether any of the configuration flags was changed.
	 */
	public boolean setCF(int mask, int flags) {
		// Clears the masked bits and copies in those from flags; bits outside the mask are
		// ignored. Example: configFlags 0x28, mask 0xE0, flags 0xC0 gives 0x08 | 0xC0 = 0xC8, and
		// the method returns true.
		int prevConfigFlags = configFlags;
		configFlags &= ~mask;
		configFlags |= flags & mask;
		return (prevConfigFlags != configFlags);
	}

// </editor-fold>

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Exact class comparison, so two different subclasses never compare equal even when all
		// their fields match.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Properties that = (Properties) o;
		if (!Objects.equals(version, that.version)) {
			return false;
		}
		if (configFlags != that.configFlags) {
			return false;
		}
		if (logLevel != that.logLevel) {
			return false;
		}
		if (paymentTerminal != that.paymentTerminal) {
			return false;
		}
		if (guiIdleTimeout != that.guiIdleTimeout) {
			return false;
		}
		if (noLoginOperations != that.noLoginOperations) {
			return false;
		}
		if (noLoginOperationsV2 != that.noLoginOperationsV2) {
			return false;
		}
		if (userStoreTimeout != that.userStoreTimeout) {
			return false;
		}
		if (bigFormatDevice != that.bigFormatDevice) {
			return false;
		}
		if (colorDevice != that.colorDevice) {
			return false;
		}
		if (guestScreen != that.guestScreen) {
			return false;
		}
		// Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
		if (Double.compare(guestUserScanPrice, that.guestUserScanPrice) != 0) {
			return false;
		}
		if (startScreen != that.startScreen) {
			return false;
		}
		if (ftpServerPort != that.ftpServerPort) {
			return false;
		}
		if (jobsArchResolution != that.jobsArchResolution) {
			return false;
		}
		if (jobsArchRange != that.jobsArchRange) {
			return false;
		}
		if (jobsArchFormat != that.jobsArchFormat) {
			return false;
		}
		if (jobFilterColorOnBw != that.jobFilterColorOnBw) {
			return false;
		}
		if (jobFilterBigOnSmall != that.jobFilterBigOnSmall) {
			return false;
		}
		if (loginGuardUser != that.loginGuardUser) {
			return false;
		}
		if (loginGuardGuest != that.loginGuardGuest) {
			return false;
		}
		if (localSpool != that.localSpool) {
			return false;
		}
		if (localFollowMe != that.localFollowMe) {
			return false;
		}
		if (localDeleteTimeout != that.localDeleteTimeout) {
			return false;
		}
		if (serverCluster != that.serverCluster) {
			return false;
		}
		if (ftpServerEnabled != that.ftpServerEnabled) {
			return false;
		}
		if (printAllAfterLogin != that.printAllAfterLogin) {
			return false;
		}
		if (printerId != that.printerId) {
			return false;
		}
		if (siteSmtpPort != that.siteSmtpPort) {
			return false;
		}
		if (serverPort != that.serverPort) {
			return false;
		}
		if (scanForwarding != that.scanForwarding) {
			return false;
		}
		if (filterApps != that.filterApps) {
			return false;
		}
		if (multipleDomains != that.multipleDomains) {
			return false;
		}
		if (faxPresent != that.faxPresent) {
			return false;
		}
		if (langSelection != that.langSelection) {
			return false;
		}
		if (prohibitLanguageOverride != that.prohibitLanguageOverride) {
			return false;
		}
		if (displayNumericKeypad != that.displayNumericKeypad) {
			return false;
		}
		if (userInfoSynchronizationInterval != that.userInfoSynchronizationInterval) {
			return false;
		}
		if (userInfoSynchronization != that.userInfoSynchronization) {
			return false;
		}
		if (projectsEnabled != that.projectsEnabled) {
			return false;
		}
		if (scanWithoutProjectsEnabled != that.scanWithoutProjectsEnabled) {
			return false;
		}
		if (idleLogout != that.idleLogout) {
			return false;
		}
		if (precision != that.precision) {
			return false;
		}
		if (reportProblem != that.reportProblem) {
			return false;
		}
		if (offlineLogin != that.offlineLogin) {
			return false;
		}

		if (accountingMode != that.accountingMode) {
			return false;
		}
		if (alwaysDisplayPrice != that.alwaysDisplayPrice) {
			return false;
		}

		if (keepPrintingAfterLogout != that.keepPrintingAfterLogout) {
			return false;
		}

		if (discardJobs != that.discardJobs) {
			return false;
		}

		if (coverage != that.coverage) {
			return false;
		}
		
		if (jobPreviewEnabled != that.jobPreviewEnabled) {
			return false;
		}
		
		if (jobPreviewPages != that.jobPreviewPages) {
			return false;
		}
		
		if (customOptions != that.customOptions) {
			return false;
		}
		
		if (!Objects.equals(serverName, that.serverName)) {
			return false;
		}
		if (!Objects.equals(packageUrl, that.packageUrl)) {
			return false;
		}
		if (!Objects.equals(guiLangId, that.guiLangId)) {
			return false;
		}
		if (!Objects.equals(adminPin, that.adminPin)) {
			return false;
		}
		if (!Objects.equals(adminUsername, that.adminUsername)) {
			return false;
		}
		if (!Objects.equals(adminPassword, that.adminPassword)) {
			return false;
		}
		// Arrays.equals compares byte contents, so separate arrays holding the same key are equal.
		if (!Arrays.equals(configPassword, that.configPassword)) {
			return false;
		}
		if (!Arrays.equals(udpKey, that.udpKey)) {
			return false;
		}
		if (!Objects.equals(ftpUsername, that.ftpUsername)) {
			return false;
		}
		if (!Objects.equals(ftpPassword, that.ftpPassword)) {
			return false;
		}
		// Addresses are compared element by element using InetAddress.equals, which compares the
		// IP addresses.
		if (!Arrays.equals(serverClusterAddresses, that.serverClusterAddresses)) {
			return false;
		}
		if (!Objects.equals(secret, that.secret)) {
			return false;
		}
		if (!Objects.equals(clientId, that.clientId)) {
			return false;
		}
		if (!Objects.equals(scope, that.scope)) {
			return false;
		}
		if (!Objects.equals(terminalId, that.terminalId)) {
			return false;
		}
		if (!Objects.equals(configHash, that.configHash)) {
			return false;
		}
		if (!Objects.equals(authServers, that.authServers)) {
			return false;
		}
		if (!Objects.equals(siteSmtpAddress, that.siteSmtpAddress)) {
			return false;
		}
		if (!Objects.equals(serverScheme, that.serverScheme)) {
			return false;
		}
		if (!Objects.equals(siteSmtpSecurity, that.siteSmtpSecurity)) {
			return false;
		}
		if (!Objects.equals(accessToken, that.accessToken)) {
			return false;
		}
		if (!Objects.equals(offlineTopMenu, that.offlineTopMenu)) {
			return false;
		}
		if (!Objects.equals(currency, that.currency)) {
			return false;
		}
		if (!Objects.equals(logoUrl, that.logoUrl)) {
			return false;
		}
		if (!Objects.equals(themeId, that.themeId)) {
			return false;
		}
		if (!Objects.equals(serverCertificate, that.serverCertificate)) {
			return false;
		}
		if (!Objects.equals(serverCertificateAuthority, that.serverCertificateAuthority)) {
			return false;
		}
		if (!Objects.equals(loginMethodDefault, that.loginMethodDefault)) {
			return false;
		}
		if (!Objects.equals(licenseSpecialEdition, that.licenseSpecialEdition)) {
			return false;
		}
		return Objects.equals(licenseWarning, that.licenseWarning);
	}
}
