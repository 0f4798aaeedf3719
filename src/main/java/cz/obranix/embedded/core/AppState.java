/*
 * Holds one process-wide application state as a volatile int that readers see without locking,
 * while changes happen only under Terminal.appLock. Each real transition is logged and followed by
 * notifyAll, waking threads that wait on that lock for a state change.
 */
package cz.obranix.embedded.core;

/**
 * Contains current global application state:
 * <table>
 *      <tr>
 *              <th>Value</th>
 *              <th>Alternative value</th>
 *      </tr>
 *      <tr>
 *              <td>STOPPED</td>
 *              <td>0</td>
 *      </tr>
 *      <tr>
 *              <td>STARTING</td>
 *              <td>50</td>
 *      </tr>
 *      <tr>
 *              <td>STARTED</td>
 *              <td>100</td>
 *      </tr>
 *      <tr>
 *              <td>SUSPENDED</td>
 *              <td>200</td>
 *      </tr>
 *      <tr>
 *              <td>HALTED</td>
 *              <td>400</td>
 *      </tr>
 * </table>
 */
public abstract class AppState {

        public static final int STOPPED      = 0;
        public static final int STARTING     = 50;      
        public static final int STARTED      = 100;      
        public static final int SUSPENDED    = 200;      
        public static final int HALTED       = 400;

        /*
         * Synchronized on lock.
         */
        private static volatile int state = STARTING;

        /**
         * Private constructor on an abstract class, so all use goes through the static methods.
         */
        private AppState() {
                super();
        }

        public static int get() {
                return state;
        }

        public static String getAsString() {
                return getAsString(state);
        }

        public static String getAsString(int value) {
                switch(value) {
                        case(STARTING):
                                return "STARTING";

                        case(STARTED):
                                return "STARTED";

                        case(SUSPENDED):
                                return "SUSPENDED";

                        case(HALTED):
                                return "HALTED";

                        case(STOPPED):
                                return "STOPPED";

                        default:
                                // Any value other than the five constants is reported as UNKNOWN.
                                return "UNKNOWN";
                }
        }

        public static boolean is(int value) {
                return value == state;
        }

        public static boolean isRunning() {
                // True for STARTING, STARTED, SUSPENDED and any other value; only STOPPED and
                // HALTED count as not running.
                return STOPPED != state && HALTED != state;
        }

        public static void set(int newState) {
                synchronized(Terminal.appLock) {
                        // HALTED is final: once reached, every later set is ignored. Setting the
                        // value already held is also a no-op, so it neither logs nor notifies.
                        if(HALTED != state && state != newState) {
                                Logger.info("Application state transition: " + AppState.getAsString(state) + " -> " + AppState.getAsString(newState) + ".");
                                state = newState;
                                Terminal.appLock.notifyAll();
                        }
                }
        }
}
