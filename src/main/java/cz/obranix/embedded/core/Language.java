package cz.obranix.embedded.core;

import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.device.IdcReader;
import cz.obranix.embedded.core.gui.GuiManager;
import cz.obranix.embedded.core.gui.GuiState;
import cz.obranix.embedded.core.gui.GuiSwitchReason;
import cz.obranix.embedded.core.gui.GuiTarget;
import cz.obranix.embedded.core.session.Accounting;
import cz.obranix.embedded.core.session.LoginSession;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.json.JSONObject;

/**
 * Provides access to localized language resources. Maintains a selected language 
 * resources bundle and working currency format for the selected locale.
 *
 */
public class Language implements CoreModule {
	
	/** Class singleton instance. */
	public static Language instance;
	
	/**
	 * Readable (= displayable) message.
	 */
	public static class Msg {
		public static final int NONE = 0;
		public static final int INFO = 1;
		public static final int WARNING = 2;
		public static final int ERROR = 3;
		
		/** Message text. */
		public String text = "";
		
		/** Message level. One of <code>NONE</code>, <code>INFO</code>, <code>WARNING</code> or <code>ERROR</code>. */
		public int level = NONE;
		
		/** Additional parameter. Message specific. */
		public Object param;		
		
		/** Default constructor. Creates empty message. */
		public Msg() {}
		
		/** 
		 * Alternative constructor. Creates message with given text and level <code>INFO</code>. 
		 * @param text Message text.
		 */				
		public Msg(String text) {
			// A message built from text alone is visible at INFO level, unlike the empty default
			// message.
			this(text, INFO);			
		}

		/**
		 * Alternative constructor. Creates message with given text and level. Default parameter is <code>null</code>.
		 * @param text Message text.
		 * @param level Message level.
		 * @see #Msg(String, int, Object)
		 */
		public Msg(String text, int level) {
			this(text, level, null);
		}
		
		/**
		 * Alternative constructor. Creates message with given text, level and parameter.
		 * @param text Message text.
		 * @param level Message level.
		 * @param param Additional message parameter.
		 */
		public Msg(String text, int level, Object param) {
			this.text = text;
			this.level = level;
			this.param = param;
		}

		/** Returns <code>true</code> if message level is <code>ERROR</code>. */
		public boolean isError() {
			return ERROR == level;
		}

		/** Returns <code>true</code> if message level is <code>INFO</code>. */
		public boolean isInfo() {
			return INFO == level;
		}
		
		/** Returns <code>true</code> if message should be displayed. */
		public boolean isVisible() {
			// NONE level or empty text hides the message whatever its other fields hold.
			return (level > NONE) && !Utils.isNullOrEmpty(text);
		}
		
		/** Returns <code>true</code> if message level is <code>WARNING</code>. */
		public boolean isWarning() {
			return WARNING == level;
		}
		
		/** Returns readable representation of current message level. */
		public String levelAsString() {
			return levelAsString(level);
		}

		/**
		 * Maps message level to its readable representation. 
		 * @param level Should be one of <code>INFO</code>, <code>WARNING</code> or <code>ERROR</code>.
		 * @return Readable message level name.
		 */
		public static String levelAsString(int level) {
			// Any value outside the four constants maps to "none".
			return (ERROR == level) ? "error" : (WARNING == level) ? "warning" : (INFO == level) ? "info" : "none";
		}

		/**
		 * Appends current message to given buffer. Format is:
		 * <pre>{
		 *  level: &lt;message level&gt;,
		 *  text : &lt;message text&gt;
		 *  &lt;, param: &lt;message parameter JSON value&gt;&gt; / optional member
		 * }</pre>
		 * @return Given buffer to allow call-chaining.
		 */
	    public StringBuffer appendToJS(StringBuffer ret) {
	    	// Produces, for example, {"level":"info","text":"Hi"}. The param member appears only
	    	// when param is non-null.
	    	ret.append("{\"level\":\"").append(levelAsString()).append("\"");
	    	ret.append(",\"text\":").append(JSONObject.quote(text));
	    	if (null != param) {
	    		ret.append(",\"param\":");
	    		if (param instanceof String) {
	    			ret.append(JSONObject.quote((String) param));
	    		} else if ((param instanceof JSONObject) || Utils.isWrappedPrimitive(param)) {
	    			// JSONObject and wrapped primitives are written through toString, which is
	    			// expected to yield valid JSON.
	    			ret.append(param.toString());
	    		} else {
	    			// unsupported parameter types are written as JSON null
	    			ret.append((String)null);
	    		}
	    	}
	    	ret.append("}");
	    	return ret;
	    }
	    
	    /**
	     * Truncates message text to specified length.
	     * @param maxLen Maximum allowed length.
	     */
	    public void truncate(int maxLen) {
	    	text = Utils.truncate(text, maxLen);
	    }
	    
	    @Override
	    public boolean equals(Object o) {
	    	if (this == o) return true;
	    	if ((o == null) || (getClass() != o.getClass())) return false;
	    	Msg msg = (Msg) o;
	    	// param is ignored here and in hashCode, so messages differing only in param are
	    	// equal. Equal text and level give equal hashes.
	    	return Utils.compare(text, msg.text) && (level == msg.level);
	    }
	    
	    @Override
	    public int hashCode() {
	    	return (text + level).hashCode();
	    }	    	    
		
		/**
		 * Returns message representation in JavaScript ("JSON" object). 
		 * @return Message representation in JavaScript.
		 * @see #appendToJS(StringBuffer)
		 */
	    public String toJS() {
	    	return appendToJS(new StringBuffer(64)).toString();
	    }
	}
	
	/** Only <b>one</b> resources bundle for all GUI and AC languages. */
	public static String RESOURCES_BUNDLE = "vocabulary.bundle";
	
	/** Resources of the currently selected language. */
	public volatile ResourceBundle currentBundle;

	/** 
	 * Current locale name in string representation. May differ from 
	 * {@link PropManager#getGuiLocaleName()} to enable real time language change
	 * while user is logged in. 
	 */
	public volatile String currentLocaleName = "";
	
	/** Number of decimal points when displaying credit. */
	public int currencyFractionDigits = 2;
	
	/** Currency format of current locale. */
	public DecimalFormat currencyFormat;
	
	
	@Override
	public void plug() {}

	@Override
	public void unplug() {}
	
		
	/**
	 * Returns singleton instance.
	 */
	public static Language getInstance() {
		return instance;
	}
	
	/**
	 * Creates locale object from its name in string representation.
	 * @param locName Locale name.
	 * @return Locale object.
	 */
	private Locale getLocale(String locName) {
		// No parts at all means English. Anything past the second part is ignored.
		String parts[] = Utils.split(locName, "-");
		switch (parts.length) {
			case 0 : return Locale.ENGLISH;
			case 1 : return new Locale(parts[0]);
			default: return new Locale(parts[0], parts[1]);
		}		
	}
	
	/**
	 * Returns language resource bundle for given locale.
	 * @param loc Locale of wanted bundle.
	 * @return Resource bundle.
	 */
	public ResourceBundle loadBundle(Locale loc) {
		return ResourceBundle.getBundle(RESOURCES_BUNDLE, loc);
	}
	
	private void initCurrencyFormat(Locale loc) {
		if (null == loc) {
			currencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
		} else {
			// Arabic locales use the English currency format, so amounts keep English digits and
			// separators while the GUI runs right-to-left.
			if (loc.getLanguage().equals("ar")) {
				currencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.ENGLISH);		
			} else {
				currencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(loc);
			}
		}
	}
	
	/**
	 * Returns normalized locale name - language of given locale name in lower case, optionally 
	 * followed by dash and country identifier in upper case. 
	 * @param localeName String representation of some locale name. May be also null or empty. 
	 * @return Normalized locale name. Current locale name if given name is null or empty.
	 */	
	private String normalizeLocaleName(String localeName) {
		// Null or empty input means the current locale. For example "EN-us" becomes "en-US". Only
		// the first two dash-separated parts are used.
		if (Utils.isNullOrEmpty(localeName)) {
			return currentLocaleName;
		}
		String parts[] = Utils.split(localeName, "-");
		String ret = parts[0].toLowerCase(Locale.ENGLISH).trim(); // language id
		if (1 != parts.length) {
			ret += "-" + parts[1].toUpperCase(Locale.ENGLISH).trim(); // country id
		}
		return ret;
	}
	
	private void setCurrencyFormat(Locale loc) {
		initCurrencyFormat(loc);
		// keep only the positive subpattern
		String pcs[] = Utils.split(currencyFormat.toLocalizedPattern(), ";", 2, false);
		if (!Utils.isNullOrEmpty(pcs)) {
			currencyFormat.applyLocalizedPattern(pcs[0]);
		}
		// The shared format carries no currency symbol. formatCredit adds the configured symbol on
		// a clone only when asked.
		DecimalFormatSymbols symbols = currencyFormat.getDecimalFormatSymbols();
		symbols.setCurrencySymbol("");
		symbols.setInternationalCurrencySymbol("");
		currencyFormat.setDecimalFormatSymbols(symbols);		
		// Equal minimum and maximum force a fixed number of decimals. With 2 digits, 3.5 prints as
		// "3.50".
		currencyFormat.setMinimumFractionDigits(currencyFractionDigits);
		currencyFormat.setMaximumFractionDigits(currencyFractionDigits);		
	}
		
	/**
	 * Picks the bundle for the given locale, falling back first to the configured GUI language and
	 * then to English. ResourceBundle.getBundle returns the nearest bundle it can find, which may
	 * be the default-locale or base bundle. So a match is judged by comparing the returned
	 * bundle's language with the requested one, not by whether loading succeeded. If no English
	 * bundle exists either, getBundle throws MissingResourceException, which setLocale catches.
	 */
	private void setCurrentBundle(Locale loc) {
		ResourceBundle bundle = loadBundle(loc);
		Locale bundleLoc = bundle.getLocale();
		String missingRes = bundleLoc.getLanguage();
		if (missingRes.equals(loc.getLanguage())) {
			Logger.finer("Loaded resources for language '" + loc.toString() + "'.");
			currentBundle = bundle;
		} else {
			Locale guiLoc = getLocale(normalizeLocaleName(PropManager.getInstance().getGuiLocaleName()));
			if (!missingRes.equals(guiLoc.getLanguage())) {  // comparison may already succeeded on first level
				bundle = loadBundle(guiLoc);
				bundleLoc = bundle.getLocale();
				missingRes = bundleLoc.getLanguage();						
			}
			if (missingRes.equals(guiLoc.getLanguage())) {
				Logger.finer("Loaded resources '" + missingRes + "' for language '" + loc.toString() + "'.");
				currentBundle = bundle;
			} else {
				Logger.debug("No '" + missingRes + "' resource found, falling back to language 'en'.");
				currentBundle = loadBundle(Locale.ENGLISH);
			}
		}
	}
	
	/**
	 * Reloads language resources bundle and currency format to ensure correct values for GUI and accounting 
	 * language. 
	 */
	public void init() {
		String locName = null;
		if (GuiState.isUserLoggedIn()) {
			locName = currentLocaleName;
		} else {
			locName = PropManager.getInstance().getGuiLocaleName();
		}
		// Clearing the name forces setLocale to reload even when the language is unchanged, so a
		// changed precision or currency still rebuilds the format. A logged-in user keeps the
		// language currently shown rather than the configured GUI language. If locName is null or
		// empty, setLocale returns early and the name stays empty.
		currentLocaleName = "";
		setLocale(locName);
		setSystemLocale(locName);		
	}
	
	public static void setInstance(Language lang) {
		// check previous state
		if (null != instance) {
			instance.unplug();
		}
		// publish and plug instance
		instance = lang;				
		lang.plug();
	}
	
	/**
	 * Merges several pieces of vocabulary according to current GUI language rules. For right-to-left 
	 * languages the pieces concatenation order is reversed.
	 * @param pcs Pieces of vocabulary to be merged.
	 * @return Merged string.
	 */
	public String concatVocabulary(String pcs[]) {
		boolean rtl = isRightToLeft();
		StringBuffer ret = new StringBuffer();
		for (int i = 0; i < pcs.length; i++) {
			// For right-to-left languages, pieces are taken from the end. {"a","b","c"} gives
			// "cba" instead of "abc". An empty array gives an empty string.
			ret.append( rtl ? pcs[pcs.length - i - 1] : pcs[i] );
		}
		return ret.toString();
	}

	/**
	 * Returns current credit string representation.
	 * @param credit Credit.
	 * @return String representation of given credit.
	 * @see #formatCredit(double, boolean, boolean)
	 */
	public String formatCredit(double credit) {
		return formatCredit(credit, true, true);
	}
	
	/**
	 * Returns messages of the given session's account handler, or a single blank message 
	 * (= level {@link Msg#NONE NONE}) if there is no session.
	 */
	public Msg[] getCaptionMsg(LoginSession session) {
		if (null == session) {
			return new Msg[]{new Msg()};
		}
		return session.getAccountSessionHandler().getMessages();
	}
	
	/**
	 * Returns credit rounded to applicable decimal points.
	 * @param credit Credit
	 * @return Credit rounded to applicable decimal points.
	 */
	public double getCreditRounded(double credit) {
		// String.valueOf gives the shortest decimal text of the double, so 2.345 rounds HALF_UP to
		// 2.35. new BigDecimal(2.345) would hold 2.34499... and give 2.34. Negative values round
		// away from zero, so -2.345 becomes -2.35. NaN and infinities make the BigDecimal
		// constructor throw NumberFormatException.
		BigDecimal dec = new BigDecimal(String.valueOf(credit)).setScale(currencyFractionDigits, BigDecimal.ROUND_HALF_UP);
		return dec.doubleValue();
	}

	/** Returns currently loaded language resources bundle. */
	public ResourceBundle getCurrentBundle() {
		synchronized(Terminal.appLock) {
			return currentBundle;
		}
	}
	
	/**
	 * Returns language identifier of currently used GUI language.
	 */
	public String getCurrentLangId() {
		// "en-US" gives "en". A name without a dash is returned whole.
		String pcs[] = Utils.split(getCurrentLocaleName(), "-");
		return pcs[0];
	}
	
	/** Returns current GUI language locale name. */
	public String getCurrentLocaleName() {
		synchronized(Terminal.appLock) {
			return currentLocaleName;
		}
	}
	
	/**
	 * Returns alternative message offering guest login to unlogged user if guest login and ID card 
	 * login are active.  
	 * @param ocs Current GUI state.
	 * @return Optional guest login hint for unlogged user.
	 */
	public Msg getGuestLoginHint(int ocs) {
		Msg ret = new Msg();
		// Only state 40 gets the hint, and only when both guest login and ID card login are on.
		// Otherwise an invisible NONE message is returned.
		if ((GuiState.IDLE == ocs) 
				&& PropManager.getInstance().isGuestLoginEnabled()
				&& PropManager.getInstance().isIDCardLoginActive()) {
			ret.level = Msg.INFO;
			ret.text = getString("MSG_IDLE_CARD");
		}		
		return ret;
	}

	/**
	 * Returns hint to password / PIN field. Hint order is "password" and then "PIN".
	 */
	public String getLoginPasswdHint() {
		PropManager pm = PropManager.getInstance();
		// When password login is inactive, the PIN label is returned regardless of whether PIN
		// login is enabled.
		return  (!pm.isPasswdLoginActive()) ? 
					getString("LBL_PIN") 
					: (!pm.isPinLoginEnabled()) ? 
							getString("LBL_PASSWORD") 
							: getString("LBL_PASSWORD") + " / " + getString("LBL_PIN") ;
	}

	/**
	 * Returns current message including current GUI state.
	 * @return Message including current GUI state.
	 */
	public Msg getMessage() {
		int ocs = 0;
		int reason = 0;
		// State and switch reason are read together under the lock so they form a matching pair.
		// Building the text happens outside the lock.
		synchronized(Terminal.appLock) {
			ocs = GuiState.get();
			reason = GuiSwitchReason.get();
		}
		return getMessage(ocs, reason);
	}
	
	/**
	 * Returns given status line or any other that currently exits. Terminal, account and reader status lines 
	 * both might provide a status message. First <b>visible</b> message is used. If no visible message 
	 * exists, given message is returned.
	 * 
	 * @param proposed Proposed status line.
	 * @return First <b>visible</b> message if exits. Given message otherwise.
	 */	
	public Msg getStatusLine(int proposed) {
		// Priority is terminal error, then card reader error, then visible accounting message,
		// then visible card reader message. The terminal's own non-error message is returned only
		// when none of those is visible.
		Msg ret = Terminal.getInstance().getStatusLine(proposed);
		if (ret.isError()) {
			// system status has highest priority, return it
			return ret;
		}
		// fetch rest of status lines
		Msg cardReaderSL = IdcReader.getInstance().getStatusLine();
		if (cardReaderSL.isError()) {
			// card reader status has second highest priority, return card reader error
			return cardReaderSL;
		}		
		Msg accountingSL = Accounting.getInstance().getStatusLine();
		if (accountingSL.isVisible()) {
			ret = accountingSL;
		} else if (cardReaderSL.isVisible()) {
			ret = cardReaderSL;
		}
		return ret;
	}
	
	/**
	 * Returns sanitized language string of given identifier from current resources bundle.
	 * 
	 * @param id Language string identifier.
	 * @return Requested language string.
	 */	
	public String getString(String id) {
		return getString(id, true);
	}
	
	/**
	 * Returns language string of given identifier from set up resources bundle.
	 *
	 * @param id Language string identifier.
	 * @param sanitize If <code>true</code>, the string is sanitized. 
	 * @return Localized string with given identifier.
	 */
	public String getString(String id, boolean sanitize) {
		return getStringAsSB(id, sanitize).toString();
	}
	
	/**
	 * Returns language string of given identifier from current language resources bundle.
	 * 
	 * @param id Language string identifier.
	 * @param sanitize If <code>true</code>, the string is sanitized.
	 * @return Localized string with given identifier. Returned buffer is never null.
	 */
	public StringBuffer getStringAsSB(String id, boolean sanitize) {
		return getStringAsSB(id, currentLocaleName, sanitize);
	}
	
	/**
	 * Returns alternative message offering keyboard login to unlogged user.  
	 * @param ocs Current GUI state.
	 * @return Optional keyboard login hint for unlogged user.
	 */
	public Msg getUserLoginHint(int ocs) {
		Msg ret = new Msg();
		PropManager pm = PropManager.getInstance();
		if ((GuiState.IDLE == ocs) && pm.isKeyboardLoginEnabled()) {
			ret.level = Msg.INFO;
			String hint = null;
			boolean pin = pm.isPinLoginEnabled();
			boolean passwd = pm.isPasswdLoginActive();
			boolean twoFactor = pm.isTwoFactorLoginEnabled();
			// Two-factor login suppresses all card-based hints. When neither password nor card
			// applies, the PIN hint is the fallback.
			boolean idc = !twoFactor && pm.isIDCardLoginActive();
			if (idc && passwd && pin) {
				hint = getString("MSG_IDLE_PIN_NAME_CARD");
			} else if (idc && passwd) {
				hint = getString("MSG_IDLE_NAME_CARD");
			} else if (idc && pin) {
				hint = getString("MSG_IDLE_PIN_CARD");
			} else if (twoFactor && passwd) {
				hint = getString("MSG_IDLE_PASSWORD");
			} else if (passwd && pin) {
				hint = getString("MSG_IDLE_PIN_NAME");
			} else if (passwd) {
				hint = getString("MSG_IDLE_NAME");
			} else {
				hint = getString("MSG_IDLE_PIN");
			}
			// In offline mode the chosen hint is embedded as the argument of
			// MSG_OFFLINE_AUTHENTICATION.
			if (PropManager.getInstance().isOfflineLoginActive()) {
				ret.text = Gui.str("MSG_OFFLINE_AUTHENTICATION", hint);
			} else {
				ret.text = GuiManager.getInstance().sanitize(hint);
			}
		}		
		return ret;
	}	
	
	public boolean isRightToLeft() {
		// Only locale names starting with "ar" count as right-to-left.
		return !Utils.isNullOrEmpty(currentLocaleName) && currentLocaleName.startsWith("ar");
	}	
	
	/**
	 * Loads and possibly modifies given language string. Currently modifies:
	 * <ul>
	 *  <li>Replaces <code>A4</code> string in <code>LBL_PAGE_PRICES</code> with <code>Letter</code> if 
	 *    current page format is set to Letter.</li>
	 *  <li>Replaces <code>\n</code> with newline character. Useful for localized multiline string which 
	 *    contains multiline message.</li>
	 *  <li>Sanitizes language placeholders if <code>sanitize</code> is <code>true</code>.</li>
	 * </ul>
	 * 
	 * @param id Language string identifier.
	 * @param langStr Loaded language string.
	 * @param sanitize If <code>true</code>, the string is sanitized.
	 * @return Modified given language string.
	 */
	public StringBuffer processString(String id, String langStr, boolean sanitize) {
		StringBuffer ret = new StringBuffer(langStr);
		if (
			"LBL_PAGE_PRICES".equals(id) && 
				(8 == Accounting.getInstance().getDefaultFormat())) {
			// modify page format
			ret = Utils.replace(ret, "A4", "Letter");
		}
		// Replaces the two-character sequence backslash-n with a real newline.
		ret = Utils.replace(ret, "\\n", "\n");
		return sanitize ? GuiManager.getInstance().sanitize(ret) : ret;
	}
	
	/**
	 * Attempts to reinitialize GUI language either if current locale name, default precision 
	 * or system default currency has changed.
	 * @param oldProps Previous set of relevant properties. Never null.
	 * @param newProps New set of relevant properties. Never null.
	 */
	@Override
	public void reconfigure(Properties oldProps, Properties newProps) {
		// Any change to language, precision or currency triggers a full reload through init.
		if (!Utils.compare(newProps.guiLangId, oldProps.guiLangId) ||
			(newProps.precision != oldProps.precision) ||
			!Utils.compare(newProps.currency, oldProps.currency) ) {
			init();
		}
	}

	@Override
	public void restart() {
		init();
	}

	/**
	 * Sets given language using the configured currency precision.
	 * @param locName Locale name. If null, nothing is changed. 
	 */
	public void setLocale(String locName) {
		setLocale(locName, PropManager.getInstance().getPrecision());
	}

	/**
	 * Sets system locale according to given locale name. 
	 *  
	 * @param locName Locale name.
	 */
	public void setSystemLocale(String locName) {
		// Empty or null names leave the JVM default locale untouched.
		if (Utils.isNullOrEmpty(locName)) return;
		setSystemLocale(getLocale(normalizeLocaleName(locName)));
	}
	
	@Override
	public void resume() {}
	
	@Override
	public void start() {
		init();		
	}
	@Override
	public void stop() {}
	@Override
	public void suspend() {}
	
	/**
	 * Returns credit string for given credit. The flag controls both currency symbol and sanitizing.
	 * @param credit Credit.
	 * @param sanitize <code>true</code> if currency symbol should be shown and text sanitized.
	 * @return Formatted credit.
	 * @see #formatCredit(double, boolean, boolean)
	 */
	public String formatCredit(double credit, boolean sanitize) {
		return formatCredit(credit, sanitize, sanitize);
	}
	
	/**
	 * Returns given string from the resources bundle of given locale.
	 * @param id Language string's identifier.
	 * @param bundleLocName Locale name of the bundle.
	 * @param sanitize If <code>true</code>, string is sanitized.
	 * @return Given string from the resources bundle of given locale.
	 * @see #getString(String)
	 */
	public String getString(String id, String bundleLocName, boolean sanitize) {
		return getStringAsSB(id, bundleLocName, sanitize).toString();
	}
	
	/**
	 * Returns language string of given identifier from specified language 
	 * resources bundle. If given language is not the current one, its bundle is loaded
	 * but not set up as default language resource bundle. Returned buffer is never null.
	 * If current bundle is missing, returns empty string buffer. 
	 * @param id Language string identifier.
	 * @param locale Locale name. If null or empty, current locale is used.
	 * @param sanitize If <code>true</code>, the string is sanitized.
	 * @return Localized string with given identifier from given language bundle.
	 * @see #getString(String)
	 */	
	public StringBuffer getStringAsSB(String id, String locale, boolean sanitize) {
		String bundleLocName = normalizeLocaleName(locale);
		ResourceBundle bundle;
		synchronized(Terminal.appLock) {
			// Only the current locale uses the cached bundle. Any other locale is loaded directly
			// without setCurrentBundle's fallback and is not stored. The lock keeps the name
			// comparison and currentBundle consistent with setLocale.
			bundle = bundleLocName.equals(currentLocaleName) ? currentBundle : loadBundle(getLocale(bundleLocName));
		}
		// currentBundle is null until the first successful setLocale, so callers get an empty
		// buffer rather than an exception.
		if (null == bundle) {
			return new StringBuffer(0);
		}
		try {
			return processString(id, bundle.getString(id), sanitize);
		} catch (MissingResourceException mre) {
			Logger.debug("Error: Language string '" + id + "' not found in resource bundle.", mre);
			return new StringBuffer(id);
		}
	}
	
	/**
	 * Sets given language resources bundle and currency format. Does nothing if the normalized 
	 * locale name equals the current one. Errors while loading resources are logged.
	 * @param locName Locale name. If null, nothing is changed. 
	 * @param precision Number of currency decimal points from {@link PropManager}.
	 */
	public void setLocale(String locName, int precision) {
		if (null == locName) {
			return;
		}
		synchronized(Terminal.appLock) {
			String normalized = normalizeLocaleName(locName);
			if (normalized.equals(currentLocaleName)) {
				return;
			}
			// Any failure leaves currentLocaleName, the bundle and the currency format as they
			// were. An empty current name means nothing was ever loaded, so the terminal is failed
			// instead of running without texts.
			try {
				setCurrentBundle(getLocale(normalized));
			} catch (Exception e) {
				if (Utils.isNullOrEmpty(currentLocaleName)) { // fail on application start
					Terminal.getInstance().fail("Error accessing language resources.", e);
				}
				Logger.severe("Error accessing language resources.", e);
				return;
			}
			// currencyFractionDigits must be assigned before setCurrencyFormat, which reads it to
			// fix the minimum and maximum fraction digits.
			currentLocaleName = normalized;		
			currencyFractionDigits = precision;
			setCurrencyFormat(getLocale(normalized));
		}
	}
	
	/**
	 * Returns credit string for given credit.
	 * @param credit Credit.
	 * @param showSymbol <code>true</code> if result should include currency symbol.
	 * @param sanitize <code>true</code> if formatted credit should be sanitize.
	 * @return Formatted credit.
	 */
	public String formatCredit(double credit, boolean showSymbol, boolean sanitize) {
		// Before any locale is set, the format is built lazily from the JVM default locale.
		synchronized(Terminal.appLock) {
			if (null == currencyFormat) {
				setCurrencyFormat(null);
			}
			// Rounding happens here, before DecimalFormat, so half values go up rather than
			// following DecimalFormat's default HALF_EVEN mode.
			credit = getCreditRounded(credit);
			// The clone keeps the symbol change out of the shared currencyFormat.
			DecimalFormat ret = (DecimalFormat) currencyFormat.clone();
			if (showSymbol) {
				DecimalFormatSymbols symbols = ret.getDecimalFormatSymbols();
				symbols.setCurrencySymbol(PropManager.getInstance().getCurrency());
				ret.setDecimalFormatSymbols(symbols);				
			}
			// trim removes the space a pattern may leave beside an empty currency symbol.
			String str = ret.format(credit).trim();
			return sanitize ? GuiManager.getInstance().sanitize(str) : str;			
		}
	}

	/**
	 * Sets default system locale to given locale. Failures are logged.
	 * @param locale Locale to be set as the default.
	 */
	public void setSystemLocale(Locale locale) {
		if (null == locale) {
			return;
		}
		// set system locale on set up locale
		try {
			// This changes the default locale for the whole JVM, not just this module.
			Locale.setDefault(locale);
		} catch (Exception e) {
			if (Logger.isVerbose()) {
				Logger.debug("Unable to set default system locale.", e);
			} else if (Logger.isDebug()) {
				Logger.debug("Unable to set default system locale, '" + e.getMessage() + "'.");
			}
		}
	}
	
	/**
	 * Returns message describing current GUI state.
	 * 
	 * @param ocs Current GUI state.
	 * @param switchReason Reason for GUI state switch. Passed by current GUI state handler.
	 * @return Message describing current GUI state.
	 */
	public Msg getMessage(int ocs, int switchReason) {
		// States without a matching case or branch keep MSG_DEFAULT at INFO level.
		Msg ret = new Msg();
		ret.level = Msg.INFO;
		ret.text = getString("MSG_DEFAULT");
		PropManager pm = PropManager.getInstance();
		switch (ocs) {			
			case GuiState.OFFLINE :				
				// With a server name set, state 10 without a reason is treated as reason 215. It
				// then falls through into state 20 and shows MSG_RESET_OFFLINE.
				if ((0 == switchReason) && pm.isServerNameSet()) {
					switchReason = 215;
				}
				// fall through
			case GuiState.RESET :
				ret.text = getString("MSG_RESET") + " " + Device.getInstance().getAppVersion();
				if (Terminal.getInstance().isDisabled()) {
					ret.text += Gui.NL + getString("MSG_DISABLED");
					ret.level = Msg.ERROR;
				} else if (140 == switchReason) {
					ret.text += Gui.NL + getString("MSG_RESET_HTTP_FAILED");
					ret.level = Msg.ERROR;
				} else if (pm.isServerNameSet() && ((215 == switchReason) || (141 == switchReason))) {
					ret.text += Gui.NL + getString("MSG_RESET_OFFLINE");
					ret.level = Msg.ERROR;
				}
			break;
			case GuiState.INIT :
				ret.text = getString("MSG_CONNECTED_SERVER");
				if (130 == switchReason) {
					ret.text += Gui.NL + getString("MSG_BUSY_CONFIGURATION_PENDING");
				} else {
					ret.text += Gui.NL + getString("MSG_DEVICE_WORKING");
				}
			break;
			case GuiState.IDLE :
				// An active ID card login takes precedence over every error check below.
				if (pm.isIDCardLoginActive()) {
					ret.text = getString(pm.isKeyboardLoginEnabled() ? "MSG_PRESENT_CARD" : "MSG_IDLE_CARD");
				} else if (pm.isIDCardLoginEnabled() && IdcReader.getInstance().isError()) {
					ret.text = getString("SL_READER_ERROR");
					ret.level = Msg.ERROR;
				} else if (Terminal.getInstance().isOffline() && !pm.isOfflineLoginActive()) {
					ret.text = getString("MSG_RESET") + " " + Device.getInstance().getAppVersion() +
						Gui.NL + getString("MSG_RESET_OFFLINE");
					ret.level = Msg.ERROR;						
				} else if (!pm.isKeyboardLoginEnabled() && !pm.isIDCardLoginActive() && !pm.isTwoFactorLoginEnabled()) {
					ret.text = getString("MSG_NO_LOGIN");
					ret.level = Msg.ERROR;						
				}
			break;
			case GuiState.AUTHENTICATING :
				ret.text = getString("MSG_AUTHENTICATING");
				break;
			case GuiState.IDC_REGISTRATION :				
				if (90 == switchReason) {
					ret.text = getString("MSG_IDCREG_OK");
				} else if (95 == switchReason) {
					ret.text = getString("MSG_IDCREG_FAILED");
					ret.level = Msg.ERROR;
				} else if (0 == switchReason) {
					ret.text = getString("MSG_IDC_REGISTRATION");
				} else {
					ret.text = getString("ERR_UNKNOWN_ERROR");
					ret.level = Msg.ERROR;
				}				
				break;
			case GuiState.PENDING :
			case GuiState.PRINT_COPY :
				// The target is checked against 2000 before isPanel, so if 2000 also counts as a
				// panel the top-menu text wins.
				if (2000 == GuiTarget.get()) {
					ret.text = getString("MSG_PENDING") + getString("MSG_PENDING_TOPMENU");		
				} else if (GuiTarget.isPanel()) {
					ret.text = getString("MSG_PENDING") + getString("MSG_PENDING_UNLOCK");						
				} else if (3000 == GuiTarget.get()) {
					ret.text = getString("MSG_PENDING") + getString("MSG_PENDING_QFAX");	
				} else if (3010 == GuiTarget.get()) {
					ret.text = getString("MSG_PENDING") + getString("MSG_PENDING_QSCAN");	
				} else if (3050 == GuiTarget.get()) {
					ret.text = getString("MSG_PENDING") + getString("MSG_PENDING_LOGOUT");						
				}
			break;
			case GuiState.JOB_SELECTION :
				if (140 == switchReason) {
					ret.text = getString("MSG_PENDING") + getString("MSG_PENDING_TOPMENU");
				}
			break;
			case GuiState.LOGIN_FAILED : {				
				// A login-failed message supplied by GuiManager replaces the whole generated
				// message, including its level.
				Msg msg = GuiManager.getInstance().getLoginFailedMsg();
				if (null != msg) {
					return msg;
				} 
				ret.text = getString("MSG_LOGIN_FAILED");
				if (120 == switchReason) {
					ret.text += Gui.NL + getString("MSG_LOGIN_ACCESS_DENIED");
				} else if (100 == switchReason) {
					ret.text += Gui.NL + getString("MSG_LOGIN_UNKNOWN_USER");
				} else if (121 == switchReason) {
					ret.text += Gui.NL + getString("MSG_LOGIN_ACCESS_DENIED");
				} else if (122 == switchReason) {
					ret.text += Gui.NL + getString("MSG_LOGIN_CREDIT_LOW");
				} else if (123 == switchReason) {
					ret.text += Gui.NL + getString("MSG_LOGIN_QUOTA_REACHED");
				} else if (124 == switchReason) {
					ret.text += Gui.NL + getString("MSG_LOGIN_DUAL_SESSION_PROHIBITED");
				} else if (129 == switchReason) {
					ret.text += Gui.NL + getString("SL_PENDING_IDLE");
				} else if (125 == switchReason) {
					ret.text += Gui.NL + getString("MSG_LOGIN_ACCOUNT_LOCKED");
				} else if (126 == switchReason) {
					ret.text += Gui.NL + getString("MSG_CREDIT_PROVIDER_NOT_AVAILABLE");
				} else if (127 == switchReason) {
					ret.text += Gui.NL + getString("MSG_LOGIN_CERTIFICATE_INVALID");
				} else if (128 == switchReason) {					
					ret.text += Gui.NL + getString("MSG_LOGIN_TOO_MANY_ATTEMPTS");
				}
				// State 120 is always an error, even when the reason matches none of the branches.
				ret.level = Msg.ERROR;
				break;
			}
			case GuiState.BUSY :
				// State 200 is always an error. An unmatched reason leaves only MSG_BUSY.
				ret.text = getString("MSG_BUSY");
				ret.level = Msg.ERROR;
				if (200 == switchReason) {
					ret.text += Gui.NL + getString("MSG_BUSY_DEVICE_ERROR");
				} else if (80 == switchReason) {
					ret.text += Gui.NL + getString("MSG_BUSY_DEVICE_NOT_SUPPORTED");
				} else if (60 == switchReason) {
					ret.text += Gui.NL + getString("MSG_BUSY_LICENSE_ERROR");
				} else if (210 == switchReason) {
					ret.text += Gui.NL + getString("MSG_BUSY_NO_SERVER_INFO");
				} else if (85 == switchReason) {
					ret.text += Gui.NL + getString("MSG_BUSY_SERVER_NOT_SUPPORTED");
				} else if (86 == switchReason) {
					ret.text += Gui.NL + getString("MSG_BUSY_DEVICE_FW_NOT_SUPPORTED");
				} else if (65 == switchReason) {
					ret.text += Gui.NL + getString("MSG_BUSY_DEVICE_DEACTIVATED");
				} else if (88 == switchReason) {
					ret.text += Gui.NL + getString("MSG_BUSY_DEVICE_NOT_CONFIGURED");
				} else if (89 == switchReason) {
					ret.text += Gui.NL + getString("MSG_BUSY_PKG_VERSION_MISMATCH");
				}
			break;
			case GuiState.LOGOUT_REQUESTED :
				ret.text = getString("MSG_LOGOUT_REQUESTED");
			break;
			case GuiState.LOGOUT_PROHIBITED :
				ret.text = getString("MSG_LOGOUT_PROHIBITED");
				ret.level = Msg.ERROR;
			break;
			case GuiState.ACCOUNTING :
				ret.text = getString("MSG_LOGOUT_DONE") + Gui.NL + getString("MSG_DEVICE_WORKING");
			break;
			default : // no message details for other states
			break;
		}
		return ret;
	}
	
	/**
	 * Convenience class to access translations.
	 *
	 */
	public static class Res {
		
		/**
		 * Returns language string of given identifier from set up resources bundle, not sanitized.
		 *
		 * @param id Language string identifier.
		 * @return Localized string with given identifier.
		 */
		public static String str(final String id) {
			return getInstance().getString(id, false);
		}
		
		/**
		 * Returns language string and substitutes the only argument.
		 * 
		 * @param id Language string identifier.
		 * @param arg1 Arg string.
		 * @return Language string with given arguments. 
		 * @see #str(String, String, String)
		 */		
		public static String str(final String id, final String arg1) {
			StringBuffer ret = getInstance().getStringAsSB(id, true);
			return Utils.replace(ret, "{0}", arg1).toString();
		}

		/**
		 * Returns language string and substitutes the two arguments.
		 * 
		 * @param id Language string identifier.
		 * @param arg1 Arg string.
		 * @param arg2 Arg string.
		 * @return Language string with given arguments. 
		 * @see #str(String, String)
		 */
		public static String str(final String id, final String arg1, final String arg2) {
			StringBuffer ret = getInstance().getStringAsSB(id, false);
			// Placeholders are replaced in order. If arg1 itself contains "{1}", that text is then
			// replaced by arg2.
			ret = Utils.replace(ret, "{0}", arg1);
			return Utils.replace(ret, "{1}", arg2).toString();			
		}

		/**
		 * Returns language string and substitutes the three arguments.
		 * 
		 * @param id Language string identifier.
		 * @param arg1 Arg string.
		 * @param arg2 Arg string.
		 * @param arg3 Arg string.
		 * @return Language string with given arguments. 
		 * @see #str(String, String, String)
		 */
		public static String str(final String id, final String arg1, final String arg2, final String arg3) {
			StringBuffer ret = getInstance().getStringAsSB(id, false);
			ret = Utils.replace(ret, "{0}", arg1);
			ret = Utils.replace(ret, "{1}", arg2);
			return Utils.replace(ret, "{2}", arg3).toString();			
		}
		
	}
	
	/**
	 * Convenience class to access translations and sanitized for embedded. 
	 *
	 */
	public static class Gui {
		public static String NL = "\n";
		
		/**
		 * Returns localized and sanitized string.
		 * @param id Translation id.
		 * @return Localized and sanitized string.
		 */
		public static String str(final String id) {
			String str = Res.str(id);
			return GuiManager.getInstance().sanitize(str);
		}
		
		/**
		 * Returns localized and sanitized string.
		 * @param id Translation id.
		 * @return Localized and sanitized string.
		 */
		public static String str(final String id, final String arg1) {
			String str = Res.str(id, arg1);
			return GuiManager.getInstance().sanitize(str);
		}
		
		/**
		 * Returns localized and sanitized string.
		 * @param id Translation id.
		 * @return Localized and sanitized string.
		 */
		public static String str(final String id, final String arg1, final String arg2) {
			String str = Res.str(id, arg1, arg2);
			return GuiManager.getInstance().sanitize(str);
		}
		
		/**
		 * Returns localized and sanitized string.
		 * @param id Translation id.
		 * @return Localized and sanitized string.
		 */
		public static String str(final String id, final String arg1, final String arg2, final String arg3) {
			String str = Res.str(id, arg1, arg2, arg3);
			return GuiManager.getInstance().sanitize(str);
		}
		
	}
}
