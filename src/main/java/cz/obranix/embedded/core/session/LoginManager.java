package cz.obranix.embedded.core.session;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.HddStorageSecure;
import cz.obranix.embedded.core.gui.GuiManager;
import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.gui.GuiSwitchReason;
import cz.obranix.embedded.core.net.http.HttpException;
import cz.obranix.embedded.core.net.ldap.LdapManager;
import cz.obranix.embedded.core.net.serverlink.LoginType;
import cz.obranix.embedded.core.net.serverlink.ServerApi;
import cz.obranix.embedded.core.net.dto.user.Account;
import cz.obranix.embedded.core.net.dto.user.Card;
import cz.obranix.embedded.core.net.dto.user.Delegate;
import cz.obranix.embedded.core.net.dto.user.OfflineUser;
import cz.obranix.embedded.core.net.dto.user.UserInfo;
import cz.obranix.embedded.core.spooler.DirectPrintTask;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.json.JSONArray;

/**
 * Starts and ends the GUI login: authenticates at the server (login types 1 card, 2 PIN,
 * 3 user and password, 4 card and PIN, 5 card and password, 7 reference token, 8 guest) and hands
 * the user to LoginSessionsManager. Users who logged in online are kept on the secure storage
 * (LoginInfoRecord, LoginInfoAlias), so they can log in while the server is offline and their
 * spooled jobs can be accepted.
 */
public class LoginManager implements CoreModule {

	/**
	 * Cards and PINs remembered per user; the oldest is dropped first.
	 */
	public static final int MAX_PINCARD_STORED = 10;

	private static LoginManager instance;

	private final Object storeLock = new Object();

	private final HashMap<String, LoginInfoRecord> recordsByUser = new HashMap<String, LoginInfoRecord>();
	private final HashMap<String, LoginInfoRecord> recordsByCard = new HashMap<String, LoginInfoRecord>();
	private final HashMap<String, LoginInfoRecord> recordsByPin = new HashMap<String, LoginInfoRecord>();
	private final HashMap<String, LoginInfoAlias> aliases = new HashMap<String, LoginInfoAlias>();
	private final LinkedHashSet<LoginInfo> modified = new LinkedHashSet<LoginInfo>();

	private volatile boolean initialized;
	private volatile boolean guestLogin;

	public static LoginManager getInstance() {
		return instance;
	}

	/**
	 * The previous instance is unplugged before the new one is plugged.
	 */
	public static void setInstance(LoginManager manager) {
		if (instance != null) instance.unplug();

		instance = manager;
		instance.plug();
	}

	public boolean isGuestLogin() {
		return guestLogin;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void waitInitialized() throws InterruptedException {
		Utils.eventWait(new Utils.Condition() {
			@Override
			public boolean test() {
				return initialized;
			}
		}, storeLock);
	}

	/**
	 * A login may start only from the idle login screen (or a session dialog) of an enabled
	 * terminal outside admin mode.
	 */
	public boolean isLoginAllowed() {
		return !Terminal.getInstance().isDisabled() && !Terminal.getInstance().isAdminMode()
				&& !GuiState.is(GuiState.AUTHENTICATING) && GuiState.isValidTransition(GuiState.AUTHENTICATING);
	}

	public boolean isLogoutAllowed() {
		return GuiState.isUserLoggedIn();
	}

	/**
	 * Asks for the logout of the GUI user. The GUI goes to LOGOUT_REQUESTED, and the GUI session
	 * is finished when the GUI leaves the logged-in states. Returns false when nobody was logged in.
	 */
	public boolean logout() {
		return GuiState.setIfValid(GuiState.LOGOUT_REQUESTED);
	}

	public boolean startGuestGuiSession() {
		return startGuiSession(8, null, null, null, null, null);
	}

	/**
	 * The login type follows from the credentials given and the login methods configured.
	 */
	public boolean startGuiSession(String username, String domain, String password, String cardNumber, String passwdKey) {
		int loginType = ServerApi.getInstance().getLoginType(username, password, cardNumber);
		return startGuiSession(loginType, username, domain, password, cardNumber, passwdKey);
	}

	/**
	 * Returns true once the GUI session runs. On failure the GUI shows LOGIN_FAILED with the
	 * reason and returns to the login screen.
	 */
	public boolean startGuiSession(int loginType, String username, String domain, String password, String cardNumber, String passwdKey) {
		if (!isLoginAllowed() || !GuiState.setIfValid(GuiState.AUTHENTICATING)) {
			Logger.finer("Login type " + loginType + " not allowed in GUI state " + GuiState.getAsString() + ".");
			return false;
		}
		guestLogin = (LoginType.GUEST == loginType);
		GuiManager.getInstance().setLoginFailedMsg(null);

		try {
			boolean offline = Terminal.getInstance().isOffline();
			UserInfo userInfo;
			Delegate[] delegates;
			if (offline) {
				OfflineUser user = authenticateOffline(loginType, username, domain, password, cardNumber);
				userInfo = new UserInfo(user);
				delegates = user.getDelegates();
			} else {
				userInfo = ServerApi.getInstance().login(loginType, username, password, cardNumber, passwdKey);
				delegates = guestLogin ? null : storeUser(userInfo.getUser().getUsername(), loginType, password, cardNumber);
			}
			Logger.info("User '" + userInfo.getUser().getUsername() + "' authenticated" + (offline ? " offline." : "."));

			if (LoginSessionsManager.getInstance().startGuiSession(userInfo, delegates == null ? new Delegate[0] : delegates, offline)) {
				return true;
			}
			loginFailed("GUI session could not be started.", GuiSwitchReason.OTHER, null);
		} catch (LoginException e) {
			loginFailed(e.message, e.reason, e.innerException);
		} catch (HttpException e) {
			GuiManager.getInstance().setLoginFailedMsg(e.message, true);
			loginFailed("Login refused by the server (" + e.status + ").", GuiSwitchReason.LOGIN_ACCESS_DENIED, e);
		} catch (IOException e) {
			loginFailed("Login failed.", GuiSwitchReason.RESET_SERVER_FAILED, e);
		}
		return false;
	}

	private void loginFailed(String message, int reason, Exception e) {
		Logger.error(message, e);
		guestLogin = false;
		GuiState.abortLogin(reason);
	}

	/**
	 * Direct print of a known user: the task's user, policies, price list and account make the
	 * session; a task without a price list takes the user's on this printer from the server while
	 * online. The session comes back pinned; the caller unpins it.
	 */
	public KLoginSession startDirectPrintSession(DirectPrintTask task) throws IOException, LoginException {
		OfflineUser user = new OfflineUser();
		user.setId(task.getUser().getId());
		user.setUsername(task.getUser().getUsername());
		user.setFullname(task.getUser().getFullname());
		user.setPolicies(task.getPolicies());
		if (task.getAccount() != null) {
			user.setAccounts(new Account[] {task.getAccount()});
		}
		UserInfo userInfo = new UserInfo(user);
		if (task.getPriceList() != null) {
			userInfo.getPrinterData().setPricelist(task.getPriceList());
		} else if (Terminal.getInstance().isOnline()) {
			try {
				userInfo.getPrinterData().setPricelist(Terminal.getInstance().getMyQApplicationService()
						.getPriceList(String.valueOf(user.getId()), PropManager.getInstance().getPrinterId()));
			} catch (IOException e) {
				Logger.error("Price list of user '" + user.getUsername() + "' could not be read from the server.", e);
			}
		}
		KLoginSession session = LoginSessionsManager.getInstance().startDirectPrintSession(userInfo, Terminal.getInstance().isOffline());
		session.pin();
		return session;
	}

	/**
	 * The user stored for a login name or alias; while online an unknown user is fetched from the
	 * server and stored. Null when nobody has that name.
	 */
	public OfflineUser getUser(String username) {
		if (Utils.isNullOrEmpty(username)) {
			return null;
		}
		LoginInfoRecord record = findRecord(username);
		OfflineUser user = (record == null) ? null : record.getData();
		if ((user == null || record.isRefreshPending()) && Terminal.getInstance().isOnline()) {
			try {
				OfflineUser fetched = ServerApi.getInstance().getUserInfo(username);
				if (fetched != null) {
					storeUserData(fetched, null, null);
					user = fetched;
				}
			} catch (IOException e) {
				Logger.error("User '" + username + "' could not be read from the server.", e);
			}
		}
		return user;
	}

	public UserInfo getStoredUserInfo(String username) {
		LoginInfoRecord record = findRecord(username);
		OfflineUser user = (record == null) ? null : record.getData();
		return (user == null) ? null : new UserInfo(user);
	}

	/**
	 * Collects changed login records; they are written by the next store.
	 */
	public void markAsModified(LoginInfo info) {
		synchronized (storeLock) {
			modified.add(info);
		}
	}

	private LoginInfoRecord findRecord(String login) {
		synchronized (storeLock) {
			LoginInfoRecord record = recordsByUser.get(login);
			if (record == null && aliases.containsKey(login)) {
				record = recordsByUser.get(aliases.get(login).getUser());
			}
			return record;
		}
	}

	/**
	 * Offline the stored record must match the card, the PIN, or the user whose password the LDAP
	 * server accepts.
	 */
	private OfflineUser authenticateOffline(int loginType, String username, String domain, String password, String cardNumber) throws LoginException {
		LoginInfoRecord record;
		synchronized (storeLock) {
			switch (loginType) {
			case LoginType.CARD:
			case LoginType.CARD_PIN:
			case LoginType.CARD_PWD:
				record = recordsByCard.get(cardNumber);
				break;
			case LoginType.PIN:
				record = recordsByPin.get(password);
				break;
			case LoginType.NAME_PWD:
				record = findRecord(username);
				break;
			default:
				record = null;
			}
		}
		OfflineUser user = (record == null) ? null : record.getData();
		if (user == null) {
			throw new LoginException("Offline login failed, user unknown.", GuiSwitchReason.LOGIN_UNKNOWN_USER);
		}
		boolean valid = true;
		if (LoginType.CARD_PIN == loginType) {
			valid = record.getPins().contains(password);
		} else if (LoginType.NAME_PWD == loginType || LoginType.CARD_PWD == loginType) {
			JSONArray names = new JSONArray().put(user.getUsername());
			if (user.getAliases() != null) {
				for (String alias : user.getAliases()) names.put(alias);
			}
			valid = LdapManager.getInstance().aunthenticate(names, password, Utils.isNullOrEmpty(domain) ? user.getLdapDomain() : domain);
		}
		if (!valid) {
			throw new LoginException("Offline login failed for user '" + user.getUsername() + "'.", GuiSwitchReason.LOGIN_ACCESS_DENIED);
		}
		return user;
	}

	/**
	 * Reads the full user record (delegates, policies, accounts, aliases) after an online login
	 * and stores it for offline use, with the card or PIN just used. Returns the delegates.
	 */
	private Delegate[] storeUser(String username, int loginType, String password, String cardNumber) {
		try {
			OfflineUser user = ServerApi.getInstance().getUserInfo(username);
			if (user == null) {
				return null;
			}
			storeUserData(user, (LoginType.CARD == loginType || LoginType.CARD_PIN == loginType || LoginType.CARD_PWD == loginType) ? cardNumber : null,
					(LoginType.PIN == loginType || LoginType.CARD_PIN == loginType) ? password : null);
			return user.getDelegates();
		} catch (IOException e) {
			Logger.error("User '" + username + "' could not be stored for offline login.", e);
			return null;
		}
	}

	private void storeUserData(OfflineUser user, String card, String pin) {
		synchronized (storeLock) {
			LoginInfoRecord record = recordsByUser.get(user.getUsername());
			if (record == null) {
				record = new LoginInfoRecord();
				record.setUser(user.getUsername());
				recordsByUser.put(user.getUsername(), record);
			}
			LoginInfoRecord.CardStore cards = new LoginInfoRecord.CardStore();
			cards.add(card);
			if (user.getCards() != null) {
				for (Card c : user.getCards()) cards.add(c.getCard());
			}
			LoginInfoRecord.PinStore pins = new LoginInfoRecord.PinStore();
			pins.add(pin);
			if (user.getPins() != null) {
				for (String p : user.getPins()) pins.add(p);
			}
			// Cards and PINs move to this user from whoever held them before.
			cards.removeFrom(recordsByCard);
			pins.removeFrom(recordsByPin);
			record.getCards().removeFrom(recordsByCard);
			record.getPins().removeFrom(recordsByPin);
			record.setCards(cards);
			record.setPins(pins);
			cards.toInfo(recordsByCard, record);
			pins.toInfo(recordsByPin, record);
			if (user.getAliases() != null) {
				for (String alias : user.getAliases()) {
					if (!aliases.containsKey(alias)) aliases.put(alias, new LoginInfoAlias(alias, user.getUsername()));
				}
			}
			record.storeData(user, true);
			for (LoginInfo info : modified) {
				info.save();
			}
			modified.clear();
		}
	}

	/**
	 * Loads the stored users; records that are expired or damaged are deleted.
	 */
	private void load() throws IOException {
		HddStorageSecure hdd = HddStorageSecure.getInstance();
		for (String dir : new String[] {LoginInfoRecord.INFO_PATH, LoginInfoRecord.DATA_PATH, LoginInfoAlias.INFO_PATH}) {
			if (!hdd.exists(dir)) hdd.mkDir(dir);
		}
		synchronized (storeLock) {
			for (String name : hdd.listDir(LoginInfoRecord.INFO_PATH)) {
				LoginInfoRecord record = LoginInfoRecord.tryLoad(name);
				if (record == null || !record.isValid()) {
					hdd.tryDelete(LoginInfo.getFilePath(LoginInfoRecord.INFO_PATH, Long.parseLong(name, 16)));
					if (record != null) record.deleteData();
					continue;
				}
				recordsByUser.put(record.getUser(), record);
				record.getCards().toInfo(recordsByCard, record);
				record.getPins().toInfo(recordsByPin, record);
			}
			for (String name : hdd.listDir(LoginInfoAlias.INFO_PATH)) {
				LoginInfoAlias alias = LoginInfoAlias.tryLoad(name);
				if (alias == null || !alias.isValid()) {
					hdd.tryDelete(LoginInfo.getFilePath(LoginInfoAlias.INFO_PATH, Long.parseLong(name, 16)));
					continue;
				}
				aliases.put(alias.getAlias(), alias);
			}
			modified.clear();
			Logger.info(recordsByUser.size() + " stored users loaded.");
		}
	}

	@Override
	public void plug() {
	}

	@Override
	public void unplug() {
	}

	@Override
	public void start() {
		try {
			load();
		} catch (IOException e) {
			Logger.error("Stored users could not be loaded.", e);
		}
		synchronized (storeLock) {
			initialized = true;
			storeLock.notifyAll();
		}
	}

	@Override
	public void stop() {
		synchronized (storeLock) {
			initialized = false;
			recordsByUser.clear();
			recordsByCard.clear();
			recordsByPin.clear();
			aliases.clear();
		}
	}

	@Override
	public void suspend() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void restart() {
	}

	@Override
	public void reconfigure(Properties oldProps, Properties newProps) {
	}
}
