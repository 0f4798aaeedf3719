// The start: boots the app under Robolectric with the device and server stand-ins and lets a person drive the panel.
package cz.obranix.embedded.ricoh.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class PanelHost {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(PanelSession.class);
        result.getFailures().forEach(f -> System.out.println("host: " + f.getMessage() + "\n" + f.getTrace()));
        // Robolectric's main thread never ends by itself
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
