// The panel host: plays the Android system around the app under Robolectric (starts the services and activities it asks for)
// and the person at the printer's panel (reads the screen, taps, types, holds a card), with the device and server stand-ins.
package cz.obranix.embedded.ricoh.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cz.obranix.embedded.core.AppState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.device.DeviceBroadcasts;
import standin.device.StandInDevice;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

public class Panel {
    /** The terminal's TCP link, on which the server provisions it. */
    static final int TCP_LINK_PORT = 11108;

    public final StandInServer server;
    public final Application app;
    /** The activity intents to other packages (the device's panel apps, its launcher) that the app started. */
    public final List<Intent> othersStarted = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();
    private ActivityController<? extends Activity> current;
    /** The activities under the current one, as the system's back stack. */
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> backStack = new java.util.ArrayDeque<>();

    private Panel(StandInServer server) {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
    }

    /** Starts both stand-ins, the app's start-up path and its launcher activity; waits until the server provisioned the terminal. */
    public static Panel start() throws Exception {
        System.setProperty("hdd.root", Files.createTempDirectory("hdd").toString());
        // the application (made before the test runs) pointed its storage at the default root: mount the fresh HDD
        cz.obranix.embedded.ricoh.core.RicohHddStorage.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Robolectric ends each run with Application.onTerminate, which no device calls: what fails in the
        // app's threads once the terminal stopped there is reported, not taken for a crash of the process
        Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (crash != null && AppState.get() != AppState.STOPPED) crash.uncaughtException(thread, e);
            else System.out.println("host: " + thread.getName() + " after the terminal stopped: " + e);
        });
        // the system's log, which logcat (src/test/bin, on the tests' PATH) streams to the app's log viewer and log service
        File log = new File("/tmp", "logcat-" + ProcessHandle.current().pid() + ".log");
        log.deleteOnExit();
        ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream(log), true);
        StandInDevice.start();
        Panel panel = new Panel(StandInServer.start(new File("stubs/standin/server/data.json")));
        panel.installDeviceApps();
        DeviceBroadcasts.attach(panel.app);
        panel.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(panel.app.getPackageName())
                .setComponent(new ComponentName(panel.app, "cz.obranix.embedded.ricoh.frontend.InitActivity")));
        if (!panel.waitFor(60, Panel::tcpLinkOpen)) throw new IllegalStateException("the terminal's TCP link never opened");
        panel.server.provision("127.0.0.1", TCP_LINK_PORT);
        return panel;
    }

    /** The device's own panel apps (package, label), each with a launcher entry as the device has them installed. */
    static final String[][] DEVICE_APPS = {{"jp.co.velralio.advop.smartcopy", "Copy"}, {"jp.co.velralio.advop.smartscanner", "Scanner"},
        {"jp.co.velralio.advop.smartfax", "Fax"}, {"jp.co.velralio.advop.smartprtstoredjob", "Document Box"}, {"jp.co.velralio.advop.mediaprint.appui", "Print from USB"}};

    private void installDeviceApps() throws Exception {
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(app.getPackageManager());
        for (String[] device : DEVICE_APPS) {
            android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
            info.packageName = device[0];
            info.applicationInfo = new android.content.pm.ApplicationInfo();
            info.applicationInfo.packageName = device[0];
            info.applicationInfo.nonLocalizedLabel = device[1];
            packages.installPackage(info);
            ComponentName main = new ComponentName(device[0], device[0] + ".Main");
            packages.addActivityIfNotPresent(main);
            android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, launcher);
        }
    }

    private static boolean tcpLinkOpen() {
        try (Socket ignored = new Socket("127.0.0.1", TCP_LINK_PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper and does what the system does for the app: starts the services and activities it asked for. */
    public void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Service service = Robolectric.buildService(serviceClass(intent), intent).create().startCommand(0, services.size() + 1).get();
            services.add(service);
        }
        // the shadow hands out the newest start first: the system launches them in the order the app started them
        List<Intent> started;
        do {
            started = new ArrayList<>();
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) started.add(0, intent);
            for (Intent next : started) launch(next);
        } while (!started.isEmpty());
        while (current != null && current.get().isFinishing() && !backStack.isEmpty()) back();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Service> serviceClass(Intent intent) {
        try {
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("host: not ours, not started: " + intent);
            othersStarted.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            System.out.println("host: no such activity: " + intent.getComponent().getClassName());
            return;
        }
        ActivityController<? extends Activity> previous = current;
        if (previous != null && !previous.get().isFinishing()) previous.pause();
        current = Robolectric.buildActivity(type, intent).setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) previous.destroy();
            else backStack.push(previous);
        }
    }

    /** The current activity finished: the one under it comes back, with the result if it started it for one. */
    private void back() {
        ActivityController<? extends Activity> done = current;
        do current = backStack.pop(); while (current.get().isFinishing() && !backStack.isEmpty());
        done.pause();
        try {
            shadowOf(current.get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started without a request code: no result to give
        }
        current.restart().resume();
        done.stop().destroy();
    }

    /** Pumps until the condition holds or the seconds pass. */
    public boolean waitFor(double seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            pump();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public Activity activity() {
        return current == null ? null : current.get();
    }

    /** Waits until the activity of that simple name shows. */
    public boolean waitForScreen(String name, double seconds) {
        return waitFor(seconds, () -> activity() != null && activity().getClass().getSimpleName().equals(name) && !activity().isFinishing());
    }

    private View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return activity().getWindow().getDecorView();
    }

    /** The screen as a person sees it: the activity (or the dialog over it), then each visible text or control with its id. */
    public String screen() {
        pump();
        StringBuilder out = new StringBuilder("screen: ").append(activity() == null ? "none" : activity().getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) out.append(" (dialog)");
        out.append('\n');
        if (activity() != null) describe(root(), out);
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) out.append("  toast: ").append(toast).append('\n');
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if ((text != null && text.length() > 0) || (id != null && view.isClickable())) {
            out.append("  ").append(id == null ? "-" : id).append(": ").append(text == null ? "" : text.toString().replace('\n', ' '));
            if (!view.isEnabled()) out.append(" [disabled]");
            if (view instanceof Checkable && ((Checkable) view).isChecked()) out.append(" [checked]");
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
        }
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The visible view whose id name or text is this, else null. */
    public View find(String idOrText) {
        pump();
        return find(root(), idOrText);
    }

    private View find(View view, String idOrText) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (idOrText.equals(idName(view))) return view;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null && idOrText.contentEquals(text)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), idOrText);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view: a list row goes to its list, anything else to the nearest clickable view, as a finger's touch (down, then up). */
    public boolean tap(String idOrText) {
        View view = find(idOrText);
        if (view == null) return false;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() && v.isEnabled()) {
                touch(v, view, android.view.MotionEvent.ACTION_DOWN);
                touch(v, view, android.view.MotionEvent.ACTION_UP);
                pump();
                return true;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                pump();
                return true;
            }
        }
        return false;
    }

    /** A touch on the clickable view, where the tapped view (it or one inside it) shows: the children under it see it first, as on the device. */
    private static void touch(View clickable, View at, int action) {
        int[] origin = new int[2], place = new int[2];
        clickable.getLocationInWindow(origin);
        at.getLocationInWindow(place);
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action,
                place[0] - origin[0] + at.getWidth() / 2f, place[1] - origin[1] + at.getHeight() / 2f, 0);
        clickable.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Types into the field of that id. */
    public boolean type(String id, String text) {
        View view = find(id);
        if (!(view instanceof EditText)) return false;
        ((EditText) view).setText(text);
        pump();
        return true;
    }

    /** Logs in with the PIN from the login screen: true once the menu shows. */
    public boolean logIn(String pin) {
        return waitFor(60, () -> find("entry_pin") != null) && type("entry_pin", pin) && tap("login_ok") && waitForScreen("MenuActivity", 30);
    }

    /** Picks the project of that name once the project list shows, and confirms it. */
    public boolean chooseProject(String name) {
        return waitForScreen("ProjectListActivity", 20) && waitFor(10, () -> find(name) != null) && tap(name) && tap("select_project");
    }

    /** Presses the keyboard's Done key in the field of that id. */
    public boolean done(String id) {
        View view = find(id);
        if (!(view instanceof EditText)) return false;
        ((EditText) view).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        pump();
        return true;
    }

    /** Holds a card to the device's reader. */
    public void card(String number) {
        DeviceBroadcasts.holdCard(number);
        pump();
    }

    /** Presses the device's own logout button. */
    public void logoutButton() {
        DeviceBroadcasts.pressLogoutButton();
        pump();
    }
}
