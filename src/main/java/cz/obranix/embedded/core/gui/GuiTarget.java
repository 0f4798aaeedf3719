/*
 * Holds the process-wide id of the page the GUI should switch to next, as one static integer that
 * starts at 0. Only set writes it, and it does so while holding Terminal.appLock; readers use the
 * volatile field without the lock. Page ids are grouped in numeric bands, and isPanel treats the
 * band from PANEL_RANGE_START up to but not including PANEL_RANGE_END as panels.
 */
package cz.obranix.embedded.core.gui;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Terminal;

/**
 * Target page of state change.
 */
public class GuiTarget {

    private static volatile int target;

    /** Current target equals to value. */
    public static boolean is(int value) {
        return (target == value);
    }

    /** Get current target. */
    public static int get() {
        return target;
    }

    /** Current target is a panel. */
    public static boolean isPanel() {
        return isPanel(target);
    }

    /**
     * Set target.
     *
     * @param value Target to set.
     */
    public static void set(int value) {
        if (Logger.isDebug()) {
            Logger.debug("Setting state change destination: " + target + " -> " + value + ".");
        }
        // The write happens under the application lock, so code that holds Terminal.appLock sees
        // the target stay fixed while it runs.
        synchronized (Terminal.appLock) {
            target = value;
        }
    }

    // Terminal core states
    public static final int PANEL_RANGE_START = 1000;
    public static final int PANEL_COPY = 1000;
    public static final int PANEL_SCAN = 1010;
    public static final int PANEL_FAX = 1020;
    public static final int PANEL_APPS = 1030;
    public static final int PANEL_USB = 1040;
    public static final int PANEL_BOX = 1043;
    public static final int PANEL_FAX_BOX = 1044;
    public static final int PANEL_CUSTOM_BOX = 1045;
    public static final int PANEL_HOME = 1050;
    public static final int PANEL_STATUS = 1060;
    public static final int PANEL_COUNTER = 1070;
    public static final int PANEL_SYSTEM_MENU = 1080;
    public static final int PANEL_RANGE_END = 1101;
    // Core states
    public static final int PANEL_APP = 1031;
    public static final int PANEL_DEFAULT = 1100;
    public static final int TOP_MENU = 2000;
    // Queue states
    public static final int Q_FAX = 3000;
    public static final int Q_SEND = 3010;
    public static final int Q_COPY = 3020;
    public static final int Q_USB = 3023;
    // Other states
    public static final int LOGOUT = 3050;

    /** Return true if target is panel. */
    public static boolean isPanel(int dest) {
        // Example: PANEL_DEFAULT 1100 and PANEL_APP 1031 count as panels, while 1101, TOP_MENU
        // 2000 and the queue states do not.
        return (PANEL_RANGE_START <= dest && dest < PANEL_RANGE_END);
    }

    /** Convert panel action to menu action. */
    public static int panelActionToMenuAction(int dest) {
        // Only five panels have a menu counterpart; any other id, including panels such as
        // PANEL_HOME, gives -1.
        switch (dest) {
        case PANEL_SCAN:
            return 13;
        case PANEL_COPY:
            return 12;
        case PANEL_FAX:
            return 14;
        case PANEL_BOX:
            return 16;
        case PANEL_USB:
            return 17;
        default:
            return -1;
        }
    }

}
