/*
 * Defines integer menu action codes, a short text name for each, a test for the codes that open
 * built-in device panel functions, and a range check for valid codes.
 */
package cz.obranix.embedded.core.session;

/**
 * Holds only static members; codes are plain ints, so any int can be passed to the helpers below.
 */
public abstract class MenuAction {

    // -1 so as to avoid clash with a regular action ID.
    public static final int TOP_MENU = -1;

    /**
     * 0 is also the lower bound that isValid excludes.
     */
    public static final int INVALID = 0;

    public static final int SUBMENU = 1;

    // Completion:

    public static final int PRINT_ALL = 2;

    public static final int PRINT_JOBS = 3;

    /**
     * Codes are not declared in numeric order; the highest real code is 29, one below ACTIONS_END.
     */
    public static final int EASY_PRINT = 29;

    // Quick Scans:

    public static final int SCAN_TO_PRINT = 4;

    public static final int SCAN_TO_SEND = 5;

    public static final int SCAN_TO_FAX = 6;

    public static final int SCAN_TO_BOX = 7;

    public static final int SCAN_TO_USB = 8;

    // Explicit app launch:

    public static final int APPLICATION = 9;

    public static final int APP_LIST = 10;

    public static final int EXTERNAL_WORKFLOW = 28;

    /**
     * Codes 25, 27 and 28 sit among the app launch actions even though they were numbered after
     * the panel codes.
     */
    public static final int DISPENSE_CARD = 25;
    
    public static final int IDCARD_COPY = 27;

    // Firmware panel apps:

    public static final int PANEL_UNLOCK = 11;

    public static final int PANEL_COPY = 12;

    public static final int PANEL_SCAN = 13;

    public static final int PANEL_FAX = 14;

    public static final int PANEL_HOME = 15;

    public static final int PANEL_BOX = 16;

    public static final int PANEL_USB = 17;

    public static final int PANEL_USB_PRINT = 23;

    public static final int PANEL_USB_SCAN = 24;

    public static final int PANEL_FAX_BOX = 22;

    public static final int PANEL_CUSTOM_BOX = 26;

    // Other:
    public static final int IDCARD_REG = 18;

    public static final int REPORT = 19;
    
    public static final int EDIT_ACCOUNT = 20;

    public static final int RECHARGE_CREDIT = 21;

    // No real action, used for validation only
    public static final int ACTIONS_END = 30;

    /**
     * Maps a code to its short name; TOP_MENU and ACTIONS_END have no case, so toString(-1) gives
     * "unknown: -1" and toString(30) gives "unknown: 30".
     */
    public static String toString(int action) {

        String res;

        switch (action) {
            case INVALID:
                res = "invalid";
                break;
            case SUBMENU:
                res = "submenu";
                break;
            case PRINT_ALL:
                res = "printAll";
                break;
            case PRINT_JOBS:
                res = "jobs";
                break;
            case SCAN_TO_PRINT:
                res = "qScanPrint";
                break;
            case SCAN_TO_SEND:
                res = "qScanSend";
                break;
            case SCAN_TO_FAX:
                res = "qScanFax";
                break;
            case SCAN_TO_BOX:
                res = "qScanBox";
                break;
            case SCAN_TO_USB:
                res = "qScanUsb";
                break;
            case APPLICATION:
                res = "app";
                break;
            case APP_LIST:
                res = "appList";
                break;
            case PANEL_UNLOCK:
                res = "unlock";
                break;
            case PANEL_COPY:
                res = "copy";
                break;
            case PANEL_SCAN:
                res = "scan";
                break;
            case PANEL_FAX:
                res = "fax";
                break;
            case EXTERNAL_WORKFLOW:
                res = "externalWorkflow";
                break;
            case EASY_PRINT:
                res = "easyPrint";
                break;
            case PANEL_HOME:
                res = "home";
                break;
            case PANEL_BOX:
                res = "box";
                break;
            case PANEL_CUSTOM_BOX:
                res = "customBox";
                break;
            case PANEL_USB:
                res = "usb";
                break;
            case PANEL_USB_PRINT:
                res = "usbPrint";
                break;
            case PANEL_USB_SCAN:
                res = "usbScan";
                break;
            case PANEL_FAX_BOX:
                res = "faxBox";
                break;
            case IDCARD_REG:
                res = "idcReg";
                break;
            case IDCARD_COPY:
                res = "idCardCopy";
                break;
            case REPORT:
                res = "report";
                break;
            case EDIT_ACCOUNT:
                res = "editAccount";
                break;
            case RECHARGE_CREDIT:
                res = "credit";
                break;
            case DISPENSE_CARD:
                res = "dispenseCard";
                break;
            default:
                res = "unknown: " + action;
                break;
        }

        return res;
    }

    /**
     * True for the eleven PANEL_ codes, that is 11 to 17, 22 to 24 and 26; every other code gives
     * false, even a valid one such as IDCARD_REG (18).
     */
    public static boolean isPanelAction(int action) {

        return action == PANEL_HOME
                || action == PANEL_COPY
                || action == PANEL_SCAN
                || action == PANEL_FAX
                || action == PANEL_FAX_BOX
                || action == PANEL_UNLOCK
                || action == PANEL_BOX
                || action == PANEL_CUSTOM_BOX
                || action == PANEL_USB
                || action == PANEL_USB_PRINT
                || action == PANEL_USB_SCAN;
    }

    /**
     * Accepts 1 to 29 inclusive: SUBMENU passes, while INVALID, TOP_MENU and ACTIONS_END fail. A
     * new code counts as valid only if it stays below ACTIONS_END, or ACTIONS_END is raised.
     */
    public static boolean isValid(int action) {
        return action > INVALID && action < ACTIONS_END;
    }
}
