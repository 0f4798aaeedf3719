// Stand-in for the device's SDK service broadcasts both ways (HDD, subscriptions, the UDP service's registration and datagrams, custom-auth login/logout, job, state and detection events) and its card reader feed.
package standin.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.DetectionEvent;
import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.Subject;

import org.json.JSONArray;
import org.json.JSONObject;

import static standin.device.StandInDevice.json;

public final class DeviceBroadcasts implements StandInDevice.Events {
    private static final String SDK = "jp.co.velralio.isdk.sdkservice.";
    private static final String APP_CMD = SDK + "common.SdkService.APP_CMD_PERMISSION", APP_EVENT = SDK + "common.SdkService.APP_EVENT_PERMISSION";
    private static final String CIS = SDK + "cis.";
    private static final String UI_EVENT = SDK + "auth.CUSTOM_UI_EVENT_PERMISSION", LOGIC_EVENT = SDK + "auth.CUSTOM_LOGIC_EVENT_PERMISSION";

    private static volatile DeviceBroadcasts attached;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Consumer<Bundle>> pendingAuth = new ConcurrentHashMap<>();
    private int requests;

    private DeviceBroadcasts(Context context) {
        this.context = context;
    }

    /** A card held to the device's reader (and taken away): the card reader service's events to the app's CIS receiver. */
    public static void holdCard(String cardNumber) {
        System.out.println("device: card " + cardNumber + " held to the reader");
        // Both events go out together for one call, so the app sees the card attached and detached
        // at once, whereas a physical reader sends the detach only when the card is taken away.
        for (String event : new String[] {"CARD_ATTACHED", "CARD_DETACHED"}) {
            attached.send(new Intent(CIS + event).putExtra("SUPPORT_TYPE", "KSR").putExtra("CARD_TYPE", "KeystrokeCard")
                .putExtra("CARD_ID", cardNumber.getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putExtra("SESSION_ID", cardNumber), null);
        }
    }

    /** The device's own logout button pressed at its panel. */
    public static void pressLogoutButton() {
        System.out.println("device: logout button pressed");
        attached.send(new Intent(SDK + "auth.custom.ui.SYS_NOTIFY_AUTH_BUTTON_PRESSED").putExtra("BUTTON_TYPE", "logout"), UI_EVENT);
    }

    /** A memory card (slot 0) or USB flash drive (1) put into the panel, at that path; a null path takes it out. */
    public static void media(int slot, String path) {
        System.out.println("device: media in slot " + slot + (path == null ? " removed" : " mounted at " + path));
        attached.send(new Intent(SDK + "panel.MEDIA_" + (path == null ? "UNMOUNTED" : "MOUNTED")).putExtra("MEDIA_TYPE", slot).putExtra("MEDIA_PATH", path), APP_EVENT);
    }

    /** Joins the device to the app's process once the application exists: registers the SDK service's receivers and sends the start-up broadcasts. */
    public static DeviceBroadcasts attach(Context ctx) {
        DeviceBroadcasts device = new DeviceBroadcasts(ctx.getApplicationContext());
        for (String function : new String[] {"print", "scan", "copy", "fax"}) {
            device.register(SDK + "function." + function + ".AsyncAppState.RECEIVE_APP_STATE", APP_CMD, (i, r) -> r.ack("ERROR_CODE", 0));
            device.register(SDK + "function." + function + ".AsyncJobEvent.RECEIVE_JOB_EVENT", APP_CMD, (i, r) -> r.ack("ERROR_CODE", 0));
        }
        device.register(SDK + "auth.LOCK_LOGOUT", APP_CMD, (i, r) -> r.ack("RESULT", true));
        device.register(SDK + "auth.UNLOCK_LOGOUT", APP_CMD, (i, r) -> r.ack("RESULT", true));
        device.register(SDK + "auth.extlimit.ExtLimitManager.SET_USER_PERMISSIONS", SDK + "auth.CUSTOM_TRACKING_CMD_PERMISSION", (i, r) -> {
            java.util.List<?> subjects = (java.util.List<?>) i.getSerializableExtra("SUBJECT_LIST");
            StandInDevice.permissions = subjects == null || subjects.isEmpty() ? null : (Subject) subjects.get(0);
            r.ack("RESULT", true);
        });
        device.register(SDK + "auth.custom.ui.REQ_LOGIN", null, (i, r) -> device.login(i.getStringExtra("USER_ID"), i.getStringExtra("PASSWORD")));
        device.register(SDK + "auth.custom.ui.REQ_LOGOUT", null, (i, r) -> device.logout());
        device.register(SDK + "auth.custom.logic.RES_EXTERNAL_AUTH", null, (i, r) -> {
            Consumer<Bundle> answer = device.pendingAuth.remove(String.valueOf(i.getStringExtra("REQUEST_ID")));
            if (answer != null) answer.accept(i.getExtras());
        });
        device.register(SDK + "auth.custom.ui.REQ_CHANGE_BILLING_CODE", SDK + "auth.CUSTOM_UI_CMD_PERMISSION", (i, r) -> {
            StandInDevice.billingCode = i.getStringExtra("BILLING_CODE");
            StandInDevice.billingCodeLabel = i.getStringExtra("BILLING_CODE_LABEL");
            device.send(new Intent(SDK + "auth.custom.ui.SYS_RES_CHANGE_BILLING_CODE").putExtra("RESULT", true), UI_EVENT);
        });
        device.register(CIS + "REGISTER", null, (i, r) -> {
            r.ack("RESULT", true).putStringArrayList("TARGET", i.getStringArrayListExtra("TARGET"));
            r.ack("ERROR_CODE", 0);
            // Each REGISTER is answered by reporting one reader with a fixed id as connected,
            // whereas a real device reports the readers actually attached to it.
            device.send(new Intent(CIS + "DEVICE_STATE_CHANGED").putExtra("DEVICE_ID", "standin-card-reader").putExtra("CONNECTED", true), null);
        });
        device.register(SDK + "auth.custom.NOTIFY_CUSTOM_AUTH_READY", SDK + "auth.CUSTOM_AUTH_CMD_PERMISSION",
            (i, r) -> StandInDevice.customAuthReady = i.getStringExtra("PACKAGE_NAME"));
        device.register(CIS + "UNREGISTER", null, (i, r) -> r.ack("RESULT", true).putInt("ERROR_CODE", 0));
        device.register(SDK + "net.AsyncUdpEvent.RECEIVE_UDP_EVENT", APP_CMD, (i, r) -> device.udp(i.getIntExtra("PORT", 0), i.getBooleanExtra("DO_RECEIVE", false)));
        StandInDevice.events = device;
        attached = device;
        // the device's classic copier puts its shortcut on the launcher
        device.send(new Intent("com.android.launcher.action.INSTALL_SHORTCUT").putExtra("NAME", "Copier (Classic)")
            .putExtra("INTENT", new Intent(Intent.ACTION_MAIN).setClassName("standin.device.classic", "standin.device.classic.Copier")), null);
        device.send(new Intent(SDK + "system.Hdd.CTL_HDD_AVAILABILITY").putExtra("HDD_AVAILABLE", true).putExtra("HDD_CONNECT", true), APP_EVENT);
        device.main.post(() -> device.context.sendOrderedBroadcast(new Intent(SDK + "auth.custom.SYS_ASK_CUSTOM_AUTH_KIND"), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                System.out.println("device: custom auth kind " + getResultExtras(true));
                StandInDevice.customAuthKind = (Map<?, ?>) getResultExtras(true).getSerializable(c.getPackageName());
            }
        }, null, 0, null, null));
        return device;
    }

    private interface Handling {
        void handle(Intent intent, Receiver receiver);
    }

    private static final class Receiver extends BroadcastReceiver {
        final Handling handling;
        private PendingResult last;

        Receiver(Handling handling) {
            this.handling = handling;
        }

        Bundle ack(String key, Object value) {
            Bundle result = getResultExtras(true);
            if (value instanceof Boolean) result.putBoolean(key, (Boolean) value);
            else result.putInt(key, (Integer) value);
            return result;
        }

        @Override
        public void onReceive(Context c, Intent intent) {
            System.out.println("device: received " + intent.getAction() + " " + intent.getExtras());
            handling.handle(intent, this);
            // Robolectric hands back-to-back ordered broadcasts to one receiver the same (last) pending result: it is finished once only.
            if (getPendingResult() != null && getPendingResult() == last) goAsync(); else last = getPendingResult();
        }
    }

    private void register(String action, String permission, Handling handling) {
        context.registerReceiver(new Receiver(handling), new IntentFilter(action), permission, null, Context.RECEIVER_EXPORTED);
    }

    private void send(Intent intent, String permission) {
        main.post(() -> context.sendBroadcast(intent, permission));
    }

    private void udp(int port, boolean receive) {
        try {
            DeviceUdp.register(port, receive, event -> send(new Intent(SDK + "net.AsyncUdpEvent.UDP_RECEIVE_EVENT").putExtra("UDP_RECEIVE_EVENT", event.toString()), APP_EVENT));
        } catch (java.io.IOException e) {
            System.out.println("device: UDP port " + port + " " + e);
        }
    }

    private void authState(String state) {
        send(new Intent(SDK + "auth.custom.ui.SYS_NOTIFY_AUTH_SERVICE_STATE_CHANGED").putExtra("STATE", state), UI_EVENT);
    }

    /** Asks the app (the custom-auth provider) to authenticate a user; answer gets its RES_EXTERNAL_AUTH extras. */
    private void askAuth(String userId, String termType, String application, Consumer<Bundle> answer) {
        String id = Integer.toString(++requests);
        pendingAuth.put(id, answer);
        send(new Intent(SDK + "auth.custom.logic.SYS_REQ_EXTERNAL_AUTH").putExtra("REQUEST_ID", id).putExtra("USER_ID", userId)
            .putExtra("SUPPLICANT_TERM_TYPE", termType).putExtra("SUPPLICANT_DEVICE", "standin").putExtra("SUPPLICANT_REQUEST_APPLICATION", application), LOGIC_EVENT);
    }

    private void login(String userId, String password) {
        // The device's own administrator (device.admin.user, device.admin.password) logs in at the device, without the app's custom auth.
        if (System.getProperty("device.admin.user", "admin").equals(userId) && System.getProperty("device.admin.password", "").equals(password)) {
            authState("login_operating");
            StandInDevice.loginUser = userId;
            System.out.println("device: logged in the device administrator " + userId);
            authState("login");
            return;
        }
        askAuth(userId, "panel", "login", extras -> {
            authState("login_operating");
            if (extras.getBoolean("RESULT")) {
                StandInDevice.loginUser = extras.getString("USER_ID");
                StandInDevice.billingCode = extras.getString("BILLING_CODE");
                StandInDevice.billingCodeLabel = extras.getString("BILLING_CODE_LABEL");
                System.out.println("device: logged in " + StandInDevice.loginUser + " billing " + StandInDevice.billingCode + "/" + StandInDevice.billingCodeLabel);
                authState("login");
            } else {
                System.out.println("device: login of " + userId + " refused");
                authState("logout");
            }
        });
    }

    private void logout() {
        authState("logout_operating");
        System.out.println("device: logged out " + StandInDevice.loginUser);
        StandInDevice.loginUser = StandInDevice.billingCode = StandInDevice.billingCodeLabel = null;
        authState("logout");
    }

    @Override
    public void authorisePrint(String user, Consumer<Boolean> result) {
        askAuth(user, "remote", "print", extras -> {
            boolean allowed = extras.getBoolean("RESULT");
            if (allowed) send(new Intent(SDK + "auth.custom.logic.SYS_NOTIFY_ACCEPT_EXTERNAL_AUTH_RESULT"), LOGIC_EVENT);
            StandInDevice.timer.execute(() -> result.accept(allowed));
        });
    }

    @Override
    public void jobChanged(StandInDevice.Job job) {
        String function = "scanner".equals(job.type) ? "scan" : job.type;
        JSONObject event = json("data", json("jobId", job.id, "jobStatus", job.status));
        send(new Intent(SDK + "function." + function + ".AsyncJobEvent.JOB_EVENT").putExtra("JOB_EVENT", event.toString()), APP_EVENT);
    }

    @Override
    public void counted(int countType, JSONObject detection) {
        send(new Intent(SDK + "auth.detection.AsyncDetectionEvent.DETECTION_EVENT").putExtra("DETECTION_EVENT", new DetectionEvent(countType, detection)),
            SDK + "auth.CUSTOM_TRACKING_EVENT_PERMISSION");
    }

    @Override
    public void stateChanged(String type, String status) {
        String function = "scanner".equals(type) ? "scan" : "printer".equals(type) ? "print" : type;
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject state = json("id", "state-" + System.currentTimeMillis(), "event", type + "_status_event", "date", date.format(new Date()),
            "data", json(type + "Status", status, type + "StatusReasons", new JSONArray()));
        String reason = StandInDevice.errors.get(type);
        if (reason != null) state.optJSONObject("data").optJSONArray(type + "StatusReasons").put(json(type + "StatusReason", reason));
        send(new Intent(SDK + "function." + function + ".AsyncAppState.STATE_EVENT").putExtra("APP_STATE", state.toString()), APP_EVENT);
    }
}
