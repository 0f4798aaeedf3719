// Reads the panel user's typed lines: show, tap ID|TEXT, type ID TEXT, done ID (the keyboard's Done key), card NUMBER, media SLOT [PATH] (a memory card, 0, or USB drive, 1, put in at a folder; taken out without one), logout (the device's button), error TYPE [REASON] (a device error raised or cleared), wait SECONDS, quit.
package cz.obranix.embedded.ricoh.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PanelSession {
    @Test
    public void drive() throws Exception {
        Panel panel = Panel.start();
        panel.waitForScreen("LoginActivity", 30);
        System.out.print(panel.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("commands: show | tap ID|TEXT | type ID TEXT | done ID | card NUMBER | media SLOT [PATH] | logout | error TYPE [REASON] | wait SECONDS | quit");
        // lines are read on another thread: the main looper runs on between them, as a device's main thread does
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String typed; (typed = in.readLine()) != null; ) lines.add(typed);
            } catch (java.io.IOException ignored) {
                // the input closed: as at its end
            }
            lines.add("quit");
        }, "panel-input");
        reader.setDaemon(true);
        reader.start();
        while (true) {
            while (lines.isEmpty()) panel.waitFor(1, () -> !lines.isEmpty());
            String line = lines.take();
            String[] words = line.trim().split(" ", 3);
            boolean done = true;
            switch (words[0]) {
                case "quit": return;
                case "show": case "": break;
                case "tap": done = words.length > 1 && panel.tap(line.trim().substring(4)); break;
                case "type": done = words.length > 2 && panel.type(words[1], words[2]); break;
                case "done": done = words.length > 1 && panel.done(words[1]); break;
                case "card": if (words.length > 1) panel.card(words[1]); break;
                case "media": if (words.length > 1) standin.device.DeviceBroadcasts.media(Integer.parseInt(words[1]), words.length > 2 ? words[2] : null); break;
                case "logout": panel.logoutButton(); break;
                case "error": if (words.length > 1) standin.device.StandInDevice.error(words[1], words.length > 2 ? words[2] : null); break;
                case "wait": panel.waitFor(words.length > 1 ? Double.parseDouble(words[1]) : 1, () -> false); break;
                default: System.out.println("host: unknown command " + words[0]); continue;
            }
            if (!done) System.out.println("host: nothing to " + words[0] + " there");
            panel.waitFor(0.5, () -> false);
            System.out.print(panel.screen());
        }
    }
}
