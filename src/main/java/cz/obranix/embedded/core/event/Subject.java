/*
 * Keeps a list of listeners and sends one event to each of them. Subclasses supply invoke, which
 * delivers the event to one listener and returns an int. They may override startInvoke and
 * endInvoke to seed and post-process the combined result. Adding, removing and dispatching all
 * synchronize on the subject, so they never interleave across threads.
 */
package cz.obranix.embedded.core.event;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.Logger;

import java.util.ArrayList;

public abstract class Subject {

    private final ArrayList listeners = new ArrayList();

    public synchronized void add(Object listener) {

        if (listener == null) {
            return;
        }

        // Duplicates are found with equals, so each listener is registered at most once.
        if (listeners.contains(listener)) {

            if (AppState.isRunning()) {
                Logger.warning("Specified listener already present, add request ignored.");
            }
            return;
        }

        listeners.add(listener);
    }

    public synchronized int invokeEvent() {

        int result = startInvoke();
        // Dispatch runs over a snapshot copy, so a listener that adds or removes listeners during
        // the event does not disturb this loop.
        Object[] listeners = this.listeners.toArray(new Object[0]);

        for (int i = 0; i < listeners.length; i++) {

            try {
                // Results are OR-ed together. Starting from 0, listeners returning 1 and 4 give 5,
                // and endInvoke receives that 5. A listener that throws adds nothing and does not
                // stop the others.
                result |= invoke(listeners[i]);
            }
            catch (Exception e) {

                // Report only while the application is running
                if (AppState.isRunning()) {

                    Logger.error("Unhandled exception in event listener '" + listeners[i].getClass().getName() + "', ignoring.", e);
                }
            }
        }

        return endInvoke(result);
    }

    public synchronized void remove(Object listener) {

        if (listeners.remove(listener)) {
            return;
        }

        if (AppState.isRunning()) {
            Logger.warning("Specified listener not present, remove request ignored.");
        }
    }

    public synchronized void removeAll() {
        listeners.clear();
    }

    public int endInvoke(int result) {
        return result;
    }

    public abstract int invoke(Object listener);

    public int startInvoke() {
        return 0;
    }
}
