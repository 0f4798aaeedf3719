/*
 * Holds one global reason code that qualifies the current GuiState, such as why the GUI is BUSY,
 * why a login failed or why it went offline. GuiState.set and setIfValid write it together with
 * the state. Writes take Terminal.appLock, while reads use the volatile field without locking.
 * Numeric values repeat across groups: 140 is both RESET_HTTP_FAILED and JOB_SELECTION_PRINT_ALL,
 * and 122 and 130 each appear twice. A code can therefore be interpreted only together with the
 * state it accompanies.
 */
package cz.obranix.embedded.core.gui;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Terminal;

/**
 * An additional info to the GuiState.
 */
public abstract class GuiSwitchReason {

    // BUSY codes
    public static final int BUSY_LICENSE_ERROR = 60;
    public static final int BUSY_DEVICE_DEACTIVATED = 65;
    public static final int BUSY_DEVICE_NOT_SUPPORTED = 80;
    public static final int BUSY_SERVER_NOT_SUPPORTED = 85;
    public static final int BUSY_DEVICE_FW_NOT_SUPPORTED = 86;
    public static final int BUSY_DEVICE_NOT_CONFIGURED = 88;
    public static final int BUSY_PKG_VERSION_MISMATCH = 89;
    public static final int BUSY_DEVICE_ERROR = 200;
    public static final int BUSY_APPLICATION_STOPPED = 205;
    public static final int BUSY_NO_SERVER_INFO = 210;

    // RESET and OFFLINE codes
    public static final int RESET_HTTP_FAILED = 140;
    public static final int RESET_SERVER_FAILED = 141;
    public static final int RESET_SERVER_OFFLINE = 215;

    public static final int JOB_SELECTION_PRINT_ALL = 140;

    // Others
    public static final int OTHER = 0;

    // Login failure codes
    public static final int LOGIN_UNKNOWN_USER = 100;
    public static final int LOGIN_PRINTER_NOT_READY = 121;
    public static final int LOGIN_ACCESS_DENIED = 120;
    public static final int LOGIN_ACCOUNT_LOCKED = 125;
    public static final int LOGIN_DUAL_SESSION_PROHIBITED = 124;
    public static final int LOGIN_QUOTA_REACHED = 123;
    public static final int LOGIN_CREDIT_LOW = 122;
    public static final int LOGIN_TOO_MANY_ATTEMPTS = 128;
    public static final int LOGIN_CONFIGURATION_PENDING = 130;
    public static final int LOGIN_DEVICE_WORKING = 129;
    public static final int LOGIN_INVALID_CERTIFICATE = 127;
    public static final int LOGIN_CREDIT_PROVIDER_NOT_AVAILABLE = 126;

    public static final int LOGOUT_CREDIT_QUOTA_LOW = 122;

    public static final int PENDING_PRINT = 130;
    public static final int PENDING_COPY = 131;

    // IDC registration codes
    public static final int IDC_REGISTRATION_FAILED = 95;
    public static final int IDC_REGISTRATION_OK = 90;
    private static volatile int reason;

    public static int get() {
        return reason;
    }

    public static boolean is(int reason_) {
        return reason == reason_;
    }

    public static void set(int reason_) {

        synchronized (Terminal.appLock) {

            // An unchanged value is skipped, so no debug line is logged for it.
            if (reason_ == reason) {
                return;
            }

            if (Logger.isDebug()) {
                Logger.debug("Setting state reason: " + reason + " -> " + reason_ + ".");
            }

            reason = reason_;
        }
    }
}
