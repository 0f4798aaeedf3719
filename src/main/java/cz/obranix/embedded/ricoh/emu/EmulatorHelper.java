/*
 * Builds emulated device-state broadcast intents. createDeviceStateIntent turns a DeviceState
 * type, a status and an optional reason into an SDK service action name and a JSON APP_STATE
 * extra. Each event is numbered from one static counter that all types share.
 */
package cz.obranix.embedded.ricoh.emu;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.Locale;

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.DeviceState;

public class EmulatorHelper {
    public static final String EMU_UNKNOWN_USER_CARD_ID = "01358086";
    public static final String EMU_EXISTING_USER_CARD_ID = "01356287";
    public static final String EMU_CARD_DEVICE_ID = "jp.co.velralio.advop.cisplugin.keystroke-2067";
    public static final String EMU_CARD_TYPE = "jp.co.velralio.advop.cisplugin.keystroke-KeystrokeCard";
    public static final String EMU_CARD_SUPPORT_TYPE = "KSR";
    private static boolean logoutProhibited = false;
    /**
     * Event counter shared by every device type, so ids run 1, 2, 3 across types rather than per
     * type; it is only changed inside the synchronized createDeviceStateIntent.
     */
    private static volatile int id = 0;
    private static boolean hddAvailable = false;
    private static boolean icCardReaderConnected = false;

    public static boolean isLogoutProhibited() {
        return logoutProhibited;
    }

    /**
     * Synchronized so that the increment of id and the id written into the JSON belong to the same
     * call when several threads emit events.
     */
    public static synchronized Intent createDeviceStateIntent(DeviceState.Type type, DeviceState.Status status, @Nullable String statusReason) {
        String lowerType = type.name().toLowerCase(Locale.ENGLISH);
        // A type name ending in "er" loses those two letters in the action only, not in the JSON
        // keys; a type named PRINTER would give function.print.AsyncAppState.STATE_EVENT and the
        // keys printerStatus and printer_status_event.
        final String statusAction = "jp.co.velralio.isdk.sdkservice.function."
                + (lowerType.endsWith("er") ? lowerType.substring(0, lowerType.length() - 2) : lowerType ) + ".AsyncAppState.STATE_EVENT";
        Intent intent = IntentFactory.getIntent(statusAction);
        // Incremented before the JSON is built, so the first event gets id "type:1", never
        // "type:0".
        id++;
        String reason = "";
        // With a null reason the data object holds only the status field; otherwise this fragment
        // starts with a comma so that it follows the status field as a second member holding a
        // one-element reasons array.
        if (statusReason != null) {
            reason = "    ,\"" + lowerType + "StatusReasons\": [{\n" +
                    "      \"" + lowerType + "StatusReason\": \"" + statusReason + "\"" +
                    "    }]\n";
        }
        // The date comes from DeviceState.dateFormat at the moment of the call, and the status
        // name is lower-cased with the ENGLISH locale, like the type, so the output does not
        // depend on the device locale.
        String state = "{\n" +
                "  \"data\": {\n" +
                "    \"" + lowerType + "Status\": \"" + status.name().toLowerCase(Locale.ENGLISH) + "\"\n" +
                reason +
                "  },\n" +
                "  \"id\": \"" + lowerType + ":" + id + "\",\n" +
                "  \"date\": \"" + DeviceState.dateFormat.format(new Date()) + "\",\n" +
                "  \"event\": \"" + lowerType + "_status_event\"\n" +
                "}";
        intent.putExtra("APP_STATE", state);
        return intent;
    }

    public static Intent createUserLoginIntent(String username) {
        return null;
    }

    public static Intent createRegisterIDCardIntent(boolean b) {
        return null;
    }

    public static Intent createHddAvailableIntent(boolean b) {
        return null;
    }

    public static Intent createIDCardAttachedIntent(String id) {
        return null;
    }

    public static Intent createMediaMountedIntent(int i) {
        return null;
    }

    public static Intent createPowerModeIntent(int i) {
        return null;
    }

    public static void emulateDeviceInitialization(Context context) {
    }

    public static boolean emulateEvent(Context context, int keyCode) {
        return false;
    }
}
