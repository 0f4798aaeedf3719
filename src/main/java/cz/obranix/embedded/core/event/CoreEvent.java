package cz.obranix.embedded.core.event;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Terminal;

/**
 * Core-wide event: invoke(mask) hands one bit mask (1 config/state changed, 4 jobs, 32 card,
 * 64 properties, 128 server link, 256 session) to every registered CoreEventListenerBase.
 */
public class CoreEvent extends Subject implements CoreModule {

    private static CoreEvent instance;

    private int eventMask;

    public static CoreEvent getInstance() {
        return instance;
    }

    /**
     * The previous instance is unplugged before the new one is plugged.
     */
    public static void setInstance(CoreEvent inst) {
        if (instance != null) instance.unplug();

        instance = inst;
        instance.plug();
    }

    public void addEventListener(CoreEventListenerBase listener) {
        add(listener);
    }

    public void removeEventListener(CoreEventListenerBase listener) {
        remove(listener);
    }

    /**
     * Sends mask to every listener. A listener that invokes another event meanwhile does not
     * change the mask the remaining listeners get. appLock is taken first, as GuiState.set in a
     * listener and the GUI guard (which fires events under appLock) take them, so neither deadlocks.
     */
    public int invoke(int mask) {
        synchronized (Terminal.appLock) {
            synchronized (this) {
                int last = eventMask;
                eventMask = mask;
                try {
                    return invokeEvent();
                } finally {
                    eventMask = last;
                }
            }
        }
    }

    @Override
    public int invoke(Object listener) {
        ((CoreEventListenerBase) listener).onCoreEvent(eventMask);
        return 0;
    }

    public interface CoreEventListenerBase {
        void onCoreEvent(int eventMask);
    }
}
