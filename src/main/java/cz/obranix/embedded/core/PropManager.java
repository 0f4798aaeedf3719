/*
 * Keeps the terminal's active configuration as one Properties object shared process-wide through a
 * static instance, and answers every setting query from it. start and restart load the stored set
 * from Device and make it active. reloadProperties and cleanProperties also swap it in, then pass
 * old and new sets to Terminal.reconfigure under Terminal.appLock. patchProperties edits the
 * active set in place and saves it, while setProperties and updateServerAddress only save. Two
 * locks split the work: propStoreLock serialises Device load, save, reset and clean calls, and
 * propGetLock guards the active reference and every read of its fields.
 */
package cz.obranix.embedded.core;

import cz.obranix.embedded.core.cipher.Ciph;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.device.IdcReader;
import cz.obranix.embedded.core.device.PaymentTerminal;
import cz.obranix.embedded.core.event.CoreEvent;
import cz.obranix.embedded.core.job.JobRecordsManager;
import cz.obranix.embedded.core.net.ldap.LdapManager;
import cz.obranix.embedded.core.session.LoginManager;
import cz.obranix.embedded.core.session.payment.AccountSessionsManager;
import cz.obranix.embedded.core.spooler.LocalJobManager;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as a CoreModule whose only lifecycle work is in start and restart; stop, suspend, resume,
 * plug, unplug and reconfigure are empty.
 */
public class PropManager implements CoreModule {

    /**
     * Null until setInstance is called, so getInstance returns null before then.
     */
    public static PropManager instance = null;

    /**
     * Where both are held, this lock is taken inside the other: inside propStoreLock in
     * patchProperties, and inside Terminal.appLock in cleanProperties and reloadProperties.
     */
    public static final Object propGetLock = new Object();
    /**
     * Held around every call into Device that loads, saves, resets or cleans properties, so those
     * calls never overlap.
     */
    public static final Object propStoreLock = new Object();

    /**
     * The getters dereference this field directly, so start or restart must have run first; only
     * isNoLoginOpsEnabled and isNoLoginOpsV2Enabled check it for null.
     */
    public Properties properties;

    public static PropManager getInstance() {
        return instance;
    }

    /**
     * The load runs before propGetLock is taken, so readers are not blocked while Device reads
     * storage. Unlike reloadProperties, Terminal.reconfigure is not called.
     */
    private void init() {
        Properties properties = getStoredProperties();

        synchronized (propGetLock) {
            logProperties("Using properties (active): ", properties);
            this.properties = properties;
        }

        // Event 64 follows each change of the active set made by init, cleanProperties,
        // patchProperties and reloadProperties; setProperties and updateServerAddress fire no
        // event.
        CoreEvent.getInstance().invoke(64);
    }

    /**
     * The JSON text is built only when finer logging is on. A JSONException is logged and
     * swallowed, so a bad format never stops properties from being activated or saved.
     */
    private void logProperties(String text, Properties properties) {
        try {
            if (Logger.isFiner()) {
                Logger.finer(text + properties.toJson(true).toString() + '.');
            }
        } catch (JSONException ex) {
            Logger.severe("Invalid properties format.", ex);
        }
    }

    /**
     * Unplugs the old instance before the field changes, then plugs the new one. The argument must
     * be non-null because plug is called on it. Neither step is synchronized.
     */
    public static void setInstance(PropManager instance) {
        if (PropManager.instance != null) PropManager.instance.unplug();
        PropManager.instance = instance;
        PropManager.instance.plug();
    }

    public boolean allowDeviceLanguageChange() {
        synchronized(propGetLock) {
            // Only the value 1 blocks language changes; 0 and every other value allow them.
            return (1 != properties.prohibitLanguageOverride);
        }
    }

    /**
     * Device builds the cleaned set under propStoreLock, and the old reference is captured there
     * too. The swap and the reconfigure call then run under Terminal.appLock, so Terminal sees the
     * old and new sets together. propStoreLock is released before appLock is taken.
     */
    public void cleanProperties() {
        Properties oldProperties;
        Properties newProperties;
        synchronized (propStoreLock) {
            oldProperties = properties;
            newProperties = Device.getInstance().cleanProperties();
        }

        synchronized(Terminal.appLock) {
            synchronized(propGetLock) {
                logProperties("Cleaned properties (active): ", newProperties);
                properties = newProperties;
            }
            Terminal.getInstance().reconfigure(oldProperties, newProperties);
        }
        CoreEvent.getInstance().invoke(64);
    }

    public String getAccessToken() {
        synchronized (propGetLock) {
            return properties.accessToken;
        }
    }

    public int getAccountingMode() {
        synchronized (propGetLock) {
            return properties.accountingMode;
        }
    }

    public String getAdminPassword() {
        synchronized(propGetLock) {
            return properties.adminPassword;
        }
    }

    public String getAdminPin() {
        synchronized(propGetLock) {
            return properties.adminPin;
        }
    }

    public String getAdminUsername() {
        synchronized(propGetLock) {
            return properties.adminUsername;
        }
    }

    public String getAuthServers() {
        synchronized(propGetLock) {
            return properties.authServers;
        }
    }

    public String getClientId() {
        synchronized(propGetLock) {
            return properties.clientId;
        }
    }

    public String getClientSecret() {
        synchronized(propGetLock) {
            return properties.secret;
        }
    }

    public int getConfigFlags() {
        synchronized(propGetLock) {
            return properties.configFlags;
        }
    }

    public String getConfigHash() {
        synchronized(propGetLock) {
            return properties.configHash;
        }
    }

    public byte[] getConfigPassword() {
        synchronized(propGetLock) {
            return Utils.duplicate(properties.configPassword);
        }
    }

    public String getCurrency() {
        synchronized(propGetLock) {
            return properties.currency;
        }
    }

    public byte[] getCustomUdpKey() {
        synchronized(propGetLock) {
            return Utils.duplicate(properties.udpKey);
        }
    }

    public String getFtpPassword() {
        synchronized(propGetLock) {
            return properties.ftpPassword;
        }
    }

    public int getFtpServerPort() {
        synchronized(propGetLock) {
            return properties.ftpServerPort;
        }
    }

    public String getFtpUsername() {
        synchronized(propGetLock) {
            return properties.ftpUsername;
        }
    }

    public int getGuestScreen() {
        // A payment terminal of type 2 forces guest screen mode 2000
        PaymentTerminal pt = Device.getInstance().getPaymentTerminal();
        if (null != pt && 2 == pt.getType()) return 2000;
        synchronized(propGetLock) {
            return properties.guestScreen;
        }
    }

    public double getGuestUserScanPrice() {
        synchronized(propGetLock) {
            return properties.guestUserScanPrice;
        }
    }

    public int getGuiIdleTimeout() {
        synchronized(propGetLock) {
            return properties.guiIdleTimeout;
        }
    }

    public String getGuiLocaleName() {
        synchronized (propGetLock) {
            return properties.guiLangId;
        }
    }

    public int getJobPreviewPages() {
        synchronized(propGetLock) {
            return properties.jobPreviewPages;
        }
    }

    public int getJobsArchFormat() {
        synchronized(propGetLock) {
            return properties.jobsArchFormat;
        }
    }

    public int getJobsArchRange() {
        synchronized(propGetLock) {
            return properties.jobsArchRange;
        }
    }

    public int getJobsArchResolution() {
        synchronized(propGetLock) {
            return properties.jobsArchResolution;
        }
    }

    public String getLicenseSpecialEdition() {
        synchronized(propGetLock) {
            return properties.licenseSpecialEdition;
        }
    }

    public String getLicenseWarning() {
        synchronized(propGetLock) {
            return properties.licenseWarning;
        }
    }

    public int getLocalDeleteTimeout() {
        synchronized(propGetLock) {
            return properties.localDeleteTimeout;
        }
    }

    public int getLogLevel() {
        synchronized(propGetLock) {
            return properties.logLevel;
        }
    }

    public String getLoginMethodDefault() {
        synchronized(propGetLock) {
            return properties.loginMethodDefault;
        }
    }

    public String getLogoUrl() {
        synchronized(propGetLock) {
            return properties.logoUrl;
        }
    }

    public int getNoLoginOperations() {
        synchronized(propGetLock) {
            return properties.noLoginOperations;
        }
    }

    public int getNoLoginOperationsV2() {
        synchronized(propGetLock) {
            return properties.noLoginOperationsV2;
        }
    }

    public String getOfflineTopMenu() {
        synchronized(propGetLock) {
            return properties.offlineTopMenu;
        }
    }

    public String getPackageUrl() {
        synchronized(propGetLock) {
            return properties.packageUrl;
        }
    }

    public int getPaymentTerminal() {
        synchronized(propGetLock) {
            return properties.paymentTerminal;
        }
    }

    public int getPrecision() {
        synchronized(propGetLock) {
            return properties.precision;
        }
    }

    public int getPrinterId() {
        synchronized(propGetLock) {
            return properties.printerId;
        }
    }

    public String getScope() {
        synchronized(propGetLock) {
            return properties.scope;
        }
    }

    public String getServerCertificate() {
        synchronized(propGetLock) {
            return properties.serverCertificate;
        }
    }

    public String getServerCertificateAuthority() {
        synchronized(propGetLock) {
            return properties.serverCertificateAuthority;
        }
    }

    public String getServerName() {
        synchronized(propGetLock) {
            return properties.serverName;
        }
    }

    public int getServerPort() {
        synchronized(propGetLock) {
            return properties.serverPort;
        }
    }

    public String getServerScheme() {
        synchronized(propGetLock) {
            return properties.serverScheme;
        }
    }

    public String getServerVersion() {
        synchronized(propGetLock) {
            return properties.version;
        }
    }

    public int getServerVersionInt() {
        synchronized(propGetLock) {
            return properties.versionInt;
        }
    }

    public String getSiteSmtpAddress() {
        synchronized(propGetLock) {
            return properties.siteSmtpAddress;
        }
    }

    public int getSiteSmtpPort() {
        synchronized(propGetLock) {
            return properties.siteSmtpPort;
        }
    }

    public String getSiteSmtpSecurity() {
        synchronized(propGetLock) {
            return properties.siteSmtpSecurity;
        }
    }

    /**
     * The position is passed straight to the properties object, which handles its range.
     */
    public byte[] getSrvClusterAddr(int pos) {
        synchronized(propGetLock) {
            return properties.getServerClusterAddr(pos);
        }
    }

    public InetAddress getSrvClusterAddress(int pos) {
        synchronized(propGetLock) {
            return properties.getServerClusterAddress(pos);
        }
    }

    /**
     * Returns the array held by the active properties object itself, not a new array.
     */
    public InetAddress[] getSrvClusterAddresses() {
        synchronized(propGetLock) {
            return properties.serverClusterAddresses;
        }
    }

    /**
     * Worked cases: startScreen 2 with noLoginOperationsV2 0 gives 0, and with a nonzero value
     * gives 2; any other startScreen is returned unchanged. isNoLoginOpsV2Enabled takes
     * propGetLock again, which works because Java monitors are reentrant.
     */
    public int getStartScreen() {
        synchronized(propGetLock) {
            int startScreen = properties.startScreen;
            // Start screen 2 requires no-login operations; otherwise fall back to 0
            boolean enable = (2 == startScreen && !isNoLoginOpsV2Enabled()) ? false : true;
            if (!enable) {
                startScreen = 0;
            }
            return startScreen;
        }
    }

    /**
     * Each call reads from Device and does not return the active set. A null result first reports
     * failure to Terminal, then throws MyqException, so callers never get null.
     */
    public Properties getStoredProperties() {
        synchronized (propStoreLock) {
            Properties ret = Device.getInstance().loadProperties();
            if (null == ret) {
                Terminal.getInstance().fail("No properties loaded by device.");
                throw new MyqException("No properties loaded by device.");
            }
            return ret;
        }
    }

    public String getTerminalId() {
        synchronized(propGetLock) {
            return properties.terminalId;
        }
    }

    public String getThemeId() {
        synchronized(propGetLock) {
            return properties.themeId;
        }
    }

    public int getUserStoreTimeout() {
        synchronized(propGetLock) {
            return properties.userStoreTimeout;
        }
    }

    public int getUserSynchronizationInterval() {
        synchronized(propGetLock) {
            return properties.userInfoSynchronizationInterval;
        }
    }

    public boolean isAlwaysDisplayPrice() {
        synchronized(propGetLock) {
            return properties.alwaysDisplayPrice;
        }
    }

    public boolean isAppFilterSet() {
        synchronized(propGetLock) {
            return properties.filterApps;
        }
    }

    public boolean isBigFormatFilterEnabled() {
        synchronized(propGetLock) {
            return properties.jobFilterBigOnSmall;
        }
    }

    public boolean isColorFilterEnabled() {
        synchronized(propGetLock) {
            return properties.jobFilterColorOnBw;
        }
    }

    /**
     * Both null and a zero-length password count as not set.
     */
    public boolean isConfigPasswordSet() {
        synchronized(propGetLock) {
            byte[] password = properties.configPassword;
            return null != password && password.length != 0;
        }
    }

    public boolean isCoverage() {
        synchronized(propGetLock) {
            return properties.coverage;
        }
    }

    /**
     * Requires a configured password and also Ciph reporting key 49 as set.
     */
    public boolean isCustomTcpKeySet() {
        synchronized(propGetLock) {
            return (isConfigPasswordSet() && Ciph.getInstance().isCiphKeySet(49));
        }
    }

    public boolean isCustomUdpKeySet() {
        synchronized(propGetLock) {
            byte[] key = properties.udpKey;
            // Requires a non-empty udpKey and also Ciph reporting key 4 as set; either missing
            // gives false.
            return (null != key && key.length != 0 && Ciph.getInstance().isCiphKeySet(4));
        }
    }

    public boolean isDebugMode() {
        synchronized(propGetLock) {
            return properties.isCFSet(2);
        }
    }

    public int isDeviceBigFormat() {
        synchronized(propGetLock) {
            return properties.bigFormatDevice;
        }
    }

    public int isDeviceColor() {
        synchronized(propGetLock) {
            return properties.colorDevice;
        }
    }

    public boolean isEduPack() {
        synchronized (propGetLock) {
            // Tests a single bit of customOptions, value 2, independent of configFlags.
            return (0 != (properties.customOptions & 2));
        }
    }

    public boolean isFaxModuleEnabled() {
        synchronized(propGetLock) {
            return properties.faxPresent;
        }
    }

    public boolean isFtpScanDestinationSupported() {
        synchronized(propGetLock) {
            return properties.ftpServerEnabled;
        }
    }

    /**
     * The payment terminal is fetched before the lock is taken. Worked cases: enabled and
     * unguarded gives true with or without a terminal; enabled and guarded with no terminal gives
     * false; guarded needs a terminal that is both a login guard and online.
     */
    public boolean isGuestLoginActive() {
        PaymentTerminal pt = Device.getInstance().getPaymentTerminal();
        synchronized(propGetLock) {
            return (isGuestLoginEnabled() && (!isGuestLoginGuarded() || (null != pt && pt.isLoginGuard() && pt.isOnline())));
        }
    }

    public boolean isGuestLoginEnabled() {
        synchronized(propGetLock) {
            return properties.isCFSet(1073741824);
        }
    }

    public boolean isGuestLoginGuarded() {
        synchronized(propGetLock) {
            return properties.loginGuardGuest;
        }
    }

    public boolean isIDCardLoginActive() {
        synchronized(propGetLock) {
            // IdcReader is queried while propGetLock is held, so the reader must be connected and
            // error-free at that moment.
            return (isIDCardLoginEnabled() && IdcReader.getInstance().isConnected() && !IdcReader.getInstance().isError());
        }
    }

    public boolean isIDCardLoginEnabled() {
        synchronized(propGetLock) {
            return properties.isCFSet(128);
        }
    }

    public boolean isIDCardReaderExternal() {
        synchronized(propGetLock) {
            return properties.isCFSet(16);
        }
    }

    public boolean isIdleLogoutEnabled() {
        synchronized(propGetLock) {
            return properties.idleLogout;
        }
    }

    public boolean isJobArchivingEnabled() {
        synchronized(propGetLock) {
            return properties.isCFSet(33554432);
        }
    }

    public boolean isJobPreviewEnabled() {
        synchronized(propGetLock) {
            return properties.jobPreviewEnabled;
        }
    }

    public boolean isKeepPrintingAfterLogout() {
        synchronized(propGetLock) {
            // discardJobs takes precedence: when it is set the result is false whatever
            // keepPrintingAfterLogout holds.
            if (shouldDiscardJobs()) return false;
            return properties.keepPrintingAfterLogout;
        }
    }

    public boolean isKeyboardLoginEnabled() {
        synchronized(propGetLock) {
            // 96 equals 32 | 64, the two masks tested by isPinLoginEnabled and
            // isPasswdLoginEnabled.
            return properties.isAnyCFSet(96);
        }
    }

    public boolean isLanguageSelectionEnabled() {
        synchronized(propGetLock) {
            return properties.langSelection;
        }
    }

    public boolean isLocalFollowMeActive() {
        // Returns false without taking the lock until both LoginManager and LocalJobManager report
        // initialized.
        if (!LoginManager.getInstance().isInitialized() || !LocalJobManager.getInstance().isInitialized())
            return false;
        synchronized(propGetLock) {
            return (isLocalSpoolingEnabled() && isLocalFollowMeEnabled());
        }
    }

    public boolean isLocalFollowMeEnabled() {
        synchronized(propGetLock) {
            return properties.localFollowMe;
        }
    }

    public boolean isLocalSpoolingEnabled() {
        synchronized(propGetLock) {
            return properties.localSpool;
        }
    }

    public boolean isLoginDomainActive() {
        // Domain login needs password login to be active and is turned off whenever two-factor
        // login is enabled.
        return (isLoginDomainEnabled() && isPasswdLoginActive() && !isTwoFactorLoginEnabled());
    }

    public boolean isLoginDomainEnabled() {
        synchronized(propGetLock) {
            return properties.isCFSet(536870912);
        }
    }

    public boolean isMultipleDomainsEnabled() {
        synchronized (propGetLock) {
            return properties.multipleDomains;
        }
    }

    public boolean isNoLoginOperationV2Set(int noLoginOperationV2) {
        // All bits of the argument must be set. Worked cases: with operations 6, mask 2 gives true
        // and mask 10 gives false; a mask of 0 always gives true.
        return (getNoLoginOperationsV2() & noLoginOperationV2) == noLoginOperationV2;
    }

    public boolean isNoLoginOpsEnabled() {
        synchronized(propGetLock) {
            // The null check makes this return false before any properties are active.
            return (null != properties && 0 != properties.noLoginOperations);
        }
    }

    public boolean isNoLoginOpsV2Enabled() {
        synchronized(propGetLock) {
            return (null != properties && 0 != properties.noLoginOperationsV2);
        }
    }

    public boolean isNumericKeypadEnabled() {
        synchronized(propGetLock) {
            return properties.displayNumericKeypad;
        }
    }

    /**
     * Conditions are evaluated left to right and stop at the first false. Offline login needs a
     * server name, the terminal offline, each listed manager initialized, job record storage not
     * full, and at least one usable login method. Guest and PIN count when merely enabled; ID card
     * and password must be active. No lock is taken here; each call locks on its own.
     */
    public boolean isOfflineLoginActive() {
        return (isServerNameSet() && isOfflineLoginEnabled()
                && Terminal.getInstance().isOffline()
                && LoginManager.getInstance().isInitialized()
                && JobRecordsManager.getInstance().isInitialized()
                && !JobRecordsManager.getInstance().isJobRecordsStorageFull()
                && AccountSessionsManager.getInstance().isInitialized()
                && Device.getInstance().isInitialized()
                && (isGuestLoginEnabled()
                || isPinLoginEnabled()
                || isIDCardLoginActive()
                || isPasswdLoginActive()));
    }

    public boolean isOfflineLoginEnabled() {
        synchronized(propGetLock) {
            return properties.offlineLogin;
        }
    }

    public boolean isPasswdLoginActive() {
        synchronized(propGetLock) {
            // When the terminal is offline, password login stays active only if LdapManager
            // reports a valid server list.
            return (isPasswdLoginEnabled() && (Terminal.getInstance().isOnline()
                        || LdapManager.getInstance().isLdapServerListValid()));
        }
    }

    public boolean isPasswdLoginEnabled() {
        synchronized(propGetLock) {
            return properties.isCFSet(64);
        }
    }

    public boolean isPermanentlyDisabled() {
        synchronized(propGetLock) {
            return properties.isCFSet(1);
        }
    }

    public boolean isPinLoginEnabled() {
        synchronized(propGetLock) {
            return properties.isCFSet(32);
        }
    }

    public boolean isPrintAllAfterLoginEnabled() {
        synchronized(propGetLock) {
            return properties.printAllAfterLogin;
        }
    }

    public boolean isProjectsEnabled() {
        synchronized(propGetLock) {
            // Projects are always off while offline login is active, whatever projectsEnabled
            // holds.
            return (!isOfflineLoginActive() && properties.projectsEnabled);
        }
    }

    public boolean isReportProblemEnabled() {
        synchronized(propGetLock) {
            return properties.reportProblem;
        }
    }

    public boolean isScanForwardingEnabled() {
        synchronized(propGetLock) {
            return properties.scanForwarding;
        }
    }

    public boolean isScanWithoutProjectsEnabled() {
        synchronized(propGetLock) {
            return properties.scanWithoutProjectsEnabled;
        }
    }

    public boolean isServerNameSet() {
        synchronized(propGetLock) {
            return !Utils.isNullOrEmpty(properties.serverName);
        }
    }

    public boolean isSiteSmtpSecuritySet() {
        synchronized(propGetLock) {
            return !Utils.isNullOrEmpty(properties.siteSmtpSecurity);
        }
    }

    public boolean isSiteSmtpSet() {
        synchronized(propGetLock) {
            return !Utils.isNullOrEmpty(properties.siteSmtpAddress);
        }
    }

    public boolean isSrvClusterActive() {
        synchronized(propGetLock) {
            // Needs more than one cluster address: a single address gives false even when
            // clustering is enabled and a server name is set.
            return (isSrvClusterEnabled() && isServerNameSet() && (1 < properties.serverClusterAddresses.length));
        }
    }

    public boolean isSrvClusterEnabled() {
        synchronized(propGetLock) {
            return properties.serverCluster;
        }
    }

    public boolean isStartingToPanel() {
        // Compares the value after getStartScreen's fallback, so a configured 2 without no-login
        // operations yields false.
        return (2 == getStartScreen());
    }

    public boolean isTwoFactorLoginEnabled() {
        synchronized(propGetLock) {
            return properties.isCFSet(16777216);
        }
    }

    public boolean isUserLoginGuarded() {
        synchronized(propGetLock) {
            return properties.loginGuardUser;
        }
    }

    public boolean isUserSynchronizationEnabled() {
        synchronized(propGetLock) {
            return properties.userInfoSynchronization;
        }
    }

    /**
     * The active object is edited in place under propGetLock, so readers never see a half-applied
     * patch. That same object is then saved through setProperties, reentering propStoreLock.
     * Terminal.reconfigure is not called, unlike in reloadProperties.
     */
    public void patchProperties(Map properties) {
        synchronized (propStoreLock) {
            Properties active;
            synchronized (propGetLock) {
                active = this.properties;
                active.patch(properties);
            }
            setProperties(active);
        }
        CoreEvent.getInstance().invoke(64);
    }

    /**
     * The stored set is loaded before Terminal.appLock is taken. reconfigure reads this.properties
     * outside propGetLock but still inside appLock, so it gets the set just assigned unless
     * another swap happens in between.
     */
    public void reloadProperties() {
        Properties properties = getStoredProperties();
        synchronized(Terminal.appLock) {
            Properties oldProperties;
            synchronized(propGetLock) {
                logProperties("Reloading properties (active): ", properties);
                oldProperties = this.properties;
                this.properties = properties;
            }
            Terminal.getInstance().reconfigure(oldProperties, this.properties);
        }
        CoreEvent.getInstance().invoke(64);
    }

    /**
     * The reset set is returned to the caller but not assigned to the active field, and no event
     * is fired. Null is handled as in getStoredProperties.
     */
    public Properties resetProperties() {
        synchronized (propStoreLock) {
            Properties ret = Device.getInstance().resetProperties();
            if (null == ret) {
                Terminal.getInstance().fail("No properties loaded by device.");
                throw new MyqException("No properties loaded by device.");
            }
            return ret;
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void restart() {
        // Reloads from Device exactly as start does, without calling Terminal.reconfigure.
        init();
    }

    public void setProperties(Properties properties) {
        // A null argument is ignored. Otherwise the set is only persisted; the active set is
        // unchanged until a reload or restart.
        if (null == properties) return;
        logProperties("Saving properties (not active): ", properties);
        synchronized (propStoreLock) {
            Device.getInstance().saveProperties(properties);
        }
    }

    public boolean shouldDiscardJobs() {
        synchronized(propGetLock) {
            return properties.discardJobs;
        }
    }

    @Override
    public void start() {
        init();
    }

    @Override
    public void stop() {
    }

    @Override
    public void suspend() {
    }

    /**
     * Returns without change if any argument is null or if the stored name and port already match;
     * newPort is unboxed for the comparison. The edit starts from the stored set, not the active
     * one, and only saves it. A MalformedURLException is thrown before anything is saved.
     */
    public void updateServerAddress(String newName, Integer newPort, String terminalId) throws MalformedURLException {
        if (null == newName) return;
        if (null == newPort) return;
        if (null == terminalId) return;

        Properties props = getStoredProperties();
        String currentName = props.serverName;
        int currentPort = props.serverPort;
        if (newName.equals(currentName) && currentPort == newPort) return;

        props.serverName = newName;
        props.serverPort = newPort;

        String device = Device.getInstance().getAppVersion().replace('.', '_');
        URL backup = new URL("https", newName, newPort, "/package/" + terminalId + "_" + device + "/");
        props.packageUrl = backup.toString();
        setProperties(props);
    }

    /**
     * plug and unplug are empty, so setInstance's calls on a PropManager only change the static
     * field.
     */
    @Override
    public void plug() {
    }

    @Override
    public void unplug() {
    }

    @Override
    public void reconfigure(Properties oldProperties, Properties newProperties) {
    }
}
