package cz.obranix.embedded.core.device;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.net.NetUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of the platform module. It gives shared defaults for addresses, system info and the
 * payment terminal lifecycle, and leaves platform specifics abstract.
 */
public abstract class Device implements CoreModule {

    /**
     * Platforms replace this factory to supply a payment terminal. A null result means no
     * terminal, which every lifecycle method accepts.
     */
    public static class PaymentTerminalFactory {
        /** Returns a payment terminal instance.
         * Returns null by default; overridden to instantiate a platform-specific terminal. */
        public PaymentTerminal createTerminal(int paymentType) {
           return null;
        }
    }

    public static Device instance = null;

    public final short UID_LEN = 6;

    // Embedded application operating mode (extended capability flags)
    public static final int DFE_SESSION_DIALOG = 1024;

    /**
     * Extended capability flag: the terminal uses a GUI console.
     */
    public static final int DFE_GUI_CONSOLE = 16;

    // DF = Device feature
    public static final int DF_CREDIT_GUARD           = 16;

    /**
     * DF_ values go into the short from getCapabilityFlags, and DFE_ values go into
     * getExtendedCapabilityFlags. Equal numbers in the two groups, such as DF_CREDIT_GUARD and
     * DFE_GUI_CONSOLE at 16, therefore do not clash. A new flag needs to be unique only within its
     * own group.
     */
    public static final int DFE_INITIALIZE = 2048;

    public static final int DF_SESSION_REFRESH 	= 8192;

    public static final int DFE_JOBS_FILTER = 512;

    public static final int DFE_MULTISESSION_V2 = 16384;

    public static final int DF_MFP_PRINT_IDLE_GUARD     = 512;

    public static final int DF_MFP_SCAN_IDLE_GUARD 		= 1024;

    public static final int DF_COPY_PROJECTS = 256;

    public static final int DFE_JOBS_ARCHIVING = 32;

    public static final int DFE_OFFLINE_LOGIN = 256;

    public static final int DFE_PRINT_PROJECTS = 1;

    public static final int DFE_PAGE_COUNTERS_V4 = 8192;

    public static final int DF_MULTIPLE_SESSIONS = 64;

    public static final int DFE_PAGE_COUNTERS_V2 = 2;
    /*
     * Helper function utilizing reflection to determine if selected class exists.
     *
     * @param classname
     * @return
     */
    public static boolean classExists(String classname) {
        // Class.forName also initializes the class. Only Exceptions are caught, so errors such as
        // NoClassDefFoundError or ExceptionInInitializerError propagate.
        try {
            Class.forName(classname);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /*
     * Helper function utilizing reflection to determine if selected class has defined given method.
     *
     * @param cl
     * @param name
     * @param pars
     * @return
     */
    public static boolean methodExists(Class cl, String name, Class[] pars) {
        try {
            // getMethod finds only public methods, inherited ones included. pars must give the
            // exact parameter types.
            cl.getMethod(name, pars);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns an instance of the device module.
     *
     * @return the device module instance.
     */
    public static Device getInstance() {
        return instance;
    }

    /**
     * Replaces the device module instance.
     * Use only if you really know what you're doing.
     *
     * @param instance the device module instance.
     */
    public static void setInstance(Device instance) {
        if (Device.instance != null) {
            Device.instance.unplug();
        }

        Device.instance = instance;
        Device.instance.plug();
    }

    /**
     * Returns current device's broadcast address.
     */
    public InetAddress getBroadcastAddress() {
        InetAddress broadcast = null;
        try {
            // A literal address is parsed without a name lookup. The method returns null if this
            // fails.
            broadcast = InetAddress.getByName("255.255.255.255");
        } catch (UnknownHostException e) {
            Logger.error("Error getting Broadcast Address. Override on machine.", e);
        }
        return broadcast;
    }

    /**
     * Appends system information of the device to the supplied buffer.
     */
    public StringBuffer appendSystemInfo(StringBuffer buf) {

        // The Support date must match the literal in getRequiredSupportDate. The time zone name is
        // shown in the default locale.
        buf.append("HW ").append(getHWVersion())
            .append(" Model ").append(getModel())
            .append(" SN ").append(getSN())
            .append(" UID ").append(getDeviceUidAsString())
            .append(" Support ").append("2016-12-02")
            .append(" App ").append(getAppVersion())
            .append(" TZ ").append(getLocalTimeZone().getDisplayName());

        return buf;
    }

    /**
     * Equals to _getCapabilityFlags() but takes PropManager into account.
     */
    public short getCapabilityFlags() {
        // Adds DF_CFG_PASSWD_SET when a custom TCP key is configured. The cast keeps only the low
        // 16 bits, so with DF_EXT_FLAGS set the result is negative: for example, 0x8000 | 0x1000 =
        // 0x9000 becomes -28672.
        int flags = _getCapabilityFlags();
        if (PropManager.getInstance().isCustomTcpKeySet()) {
            flags |= DF_CFG_PASSWD_SET; 
        }

        return (short) flags;
    }

    /**
     * Unique device ID in string.
     */
    public String getDeviceUidAsString() {
        // Locale.ENGLISH keeps the upper-casing independent of the default locale.
        return Utils
            .byteArrayToHexString(getDeviceUid())
            .toUpperCase(Locale.ENGLISH);
    }

    public String getHostName() {
        String result;
        try {
            result = InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
           // Falling back to the UID means a name is still returned when the lookup fails.
           Logger.error("Unable to get the host name, using UID instead.");
            result = getDeviceUidAsString();
        }
        return result;
    }

    public InetAddress getLocalAddress(int port, int timeout) {
        try {
            InetAddress localAddr = InetAddress.getByName("localhost");
            // Loopback is returned only if a connection to the port succeeds within the timeout.
            // Otherwise the address NetUtils picks with full set to false is used.
            if (NetUtils.canConnect(localAddr, port, timeout)) {
                return(localAddr);
            }
        } catch (UnknownHostException ex) {
            Logger.error("Localhost name not found");
        }
        return getThisHostAddress(false);
    }

    public TimeZone getLocalTimeZone() {
        return TimeZone.getDefault();
    }

    /*
     * Returns the localhost address, or the zero address if it cannot be resolved.
     */
    public InetAddress getThisHostAddress() {
        try {
            return InetAddress.getByName("localhost");
        } catch (UnknownHostException ex) {
            Logger.error("Localhost could not bet obtained. Returning 0 address.", ex);
            return NetUtils.ZERO_ADDR;
        }
    }

    /*
     * Returns the addresses of this host as determined by NetUtils.
     */
    public InetAddress[] getThisHostAddresses(boolean all, int allowedAddrClass) {
        return NetUtils.getThisHostAddrs(all, allowedAddrClass);
    }

    /**
     * Returns the address of this host as determined by NetUtils.
     */
    public InetAddress getThisHostAddress(final boolean full) {
        return NetUtils.getThisHostAddr(full);
    }

    /*
     * Returns true when the terminal is using GUI console.
     */
    public boolean hasGuiConsole() {
        return (getExtendedCapabilityFlags() & DFE_GUI_CONSOLE) != 0;
    }

    /**
     * On MFPs with payment terminal entity (credit reader or coin acceptor) it's necessary to manage it.
     */
    private PaymentTerminal paymentTerminal;

    private void initPaymentTerminal() {
        // A running terminal is kept when the configured type is unchanged, so restart and
        // reconfigure do not restart it needlessly. Otherwise the old terminal is stopped before
        // the factory creates a new one, and a null result leaves no terminal.
        int paymentType = PropManager.getInstance().getPaymentTerminal();
        if (paymentTerminal != null) {
            if (paymentType == paymentTerminal.getType())
                return;

            paymentTerminal.stop();
            paymentTerminal = null;
        }

        paymentTerminal = paymentTerminalFactory.createTerminal(paymentType);
        if (paymentTerminal != null) paymentTerminal.start();
    }

    public PaymentTerminalFactory paymentTerminalFactory = new PaymentTerminalFactory();

    /**
     * Returns device's payment terminal.
     *
     * @return configured payment terminal or NULL if no such terminal is present.
     */
    public PaymentTerminal getPaymentTerminal() {
        synchronized (Terminal.appLock) {
            return paymentTerminal;
        }
    }

    /**
     * Returns the required support date as a timestamp.
     * @return the timestamp, or 0 if the date cannot be parsed.
     */
    public long getRequiredSupportDate() {
        try {
            // The date literal must match the Support value in appendSystemInfo. Terminal.fail is
            // reported before 0 is returned.
            return Utils.timestampFromString("2016-12-02");
        } catch (ParseException ex) {
            Terminal.getInstance().fail("Unable to parse the build date.");
            return 0;
        }
    }

    public boolean isFtpScanDestinationSupported() {
        return PropManager.getInstance().isFtpScanDestinationSupported();
    }

    public int isColor() {
        return PropManager.getInstance().isDeviceColor();
    }

    public int isBigFormat() {
        return PropManager.getInstance().isDeviceBigFormat();
    }

    /**
     * @return whether coverage-based accounting is performed by the device.
     */
    public abstract boolean hasCoverageAccounting();
    /**
     * @return ResourceParams applied for particular resourceId
     */
    public abstract ResourceParams getResourceParams(int resourceId);
    /**
     * @param filename the name of the app to be started
     * @return true if the specified app is started
     */
    public abstract boolean startApp(String filename);
    /**
     * @param skin_name panel language to set
     */
    public abstract void setPanelLanguage(String skin_name) throws Exception;
    /**
     * @return current installed panel language
     */
    public String getPanelLanguage() {
        return PropManager.getInstance().getGuiLocaleName();
    }

    /**
     * Height comes before width in both sized constructors.
     */
    public static class ResourceParams {
        private static String DEFAULT_FORMAT = "png";
        private int height;
        private int width;
        private String format;

        public ResourceParams() {
        }

        /**
         * The format defaults to "png". The no-argument constructor leaves both sizes at 0 and the
         * format null.
         */
        public ResourceParams(int height, int width) {
           this.height = height;
           this.width = width;
           this.format = DEFAULT_FORMAT;
        }

        public ResourceParams(int height, int width, String format) {
           this.height = height;
           this.width = width;
           this.format = format;
        }

        public String getFormat() {
           return format;
        }

        public int getHeight() {
           return height;
        }

        public int getWidth() {
           return width;
        }
    }
    /**
     * Returns the default legacy encoding of the device.
     */
    public String getDefaultLegacyEncoding() {
        return "ISO-8859-1";
    }

    /**
     * Returns device's default code page in numeric form (for multi-encoding platforms).
     */
    public short getSupportedCodepage() {
        return 0; // default behavior applies
    }

    public abstract boolean hasAppList();

    public abstract String[] getAppList();

    public abstract String getAppName();

    public abstract String getAppVersion();

    public abstract Properties loadProperties();

    public abstract Properties resetProperties();

    public abstract Properties cleanProperties();

    public abstract Properties propertiesFromJson(JSONObject j, Properties currProps) throws MyqException, JSONException;

    public abstract boolean saveProperties(Properties props);

    /**
     * @return Get device capabilities.
     */
    public abstract Capabilities getCapabilities();

    public abstract boolean canSetPanelLanguage();

    public abstract boolean appExists(String appName);

    public abstract boolean isFaxCounted();

    public abstract boolean isCopyCounted();

    public abstract boolean isSingleColorCounted();

    public abstract boolean isPrintCounted();

    public abstract boolean isScanCounted();

    public boolean isInitialized() {
        return true;
    }

    public boolean isMFP() {
        return true;
    }

    public abstract int getOemType();

    public abstract byte getHWVersion();

    public abstract String getModel();

    public abstract String getSN();
    /**
     * Returns the unique hardware identifier of the device.
     */
    public abstract byte[] getDeviceUid();

    public abstract PlatformInfo getPlatformInfo();

    public abstract int getExtendedCapabilityFlags();

    public abstract short _getCapabilityFlags();

    public abstract void wakeUp();

    @Override
    public void plug() {
    }

    @Override
    public void unplug() {
    }

    @Override
    public void start() {
        initPaymentTerminal();
    }

    @Override
    public void stop() {
        // The terminal is nulled, so a later start creates a fresh one through the factory.
        if (paymentTerminal != null) {
            paymentTerminal.stop();
            paymentTerminal = null;
        }
    }

    @Override
    public void restart() {
        initPaymentTerminal();
    }

    @Override
    public void suspend() {
        // Suspend and resume do nothing when there is no terminal.
        if (paymentTerminal != null) {
            paymentTerminal.suspend();
        }
    }

    @Override
    public void resume() {
        if (paymentTerminal != null) {
            paymentTerminal.resume();
        }
    }

    @Override
    public void reconfigure(Properties oldProps, Properties newProps) {
        // A configuration change replaces the payment terminal only when its type changed.
        initPaymentTerminal();
    }

    // ======================
    // Capability constants
    // ======================
    public static final int DF_MULTIPLE_PRINTS      = 0x00000008;
    public static final int DFE_FINISH_SESSION_V2   = 128;
    public static final int DF_CFG_PASSWD_SET       = 0x00001000;
    public static final int DF_HTTP_LINK            = 0x00000001;
    public static final int DFE_OFFLINE_ACCOUNTING  = 64;
    public static final int DFE_SET_SERVER_NAME         = 0x00001000;
    public static final int DFE_SESSION_CREDIT 			= 4;
    public static final int DFE_PAGE_COUNTERS_V3        = 8;
    public static final int DF_PAGE_COUNTERS            = 32;
    public static final int DF_TCP_LINK                 = 0x00000800;
    public static final int DF_BUILD_TIME               = 0x00004000;
    public static final int DF_IDC_REGISTRATION     = 128;

    public static final int DF_EMBEDDED             = 0x00000004;
    public static final int DF_TEXT_CONSOLE         = 0x00000002;
    /**
     * DF_EXT_FLAGS is bit 15, the sign bit of the short from getCapabilityFlags.
     */
    public static final int DF_EXT_FLAGS            = 0x00008000;

    public static final int OEM_TYPE_MYQ       = 0x01;
    public static final int OEM_TYPE_KNM       = 0x02;
    public static final int OEM_TYPE_AQRATE    = 0x03;
}
