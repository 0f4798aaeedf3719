/*
 * Forwards messages at seven levels to the static Logger after passing each through the subclass's
 * formatMsg, and keeps a separate timestamp that callers can use to throttle repeated messages.
 * Each level has three overloads. The shorter ones pass a null exception and an offset of 2, and
 * the full form adds 1 to the offset before handing it to Logger. Verbose and debug messages are
 * formatted only when Logger reports that level enabled; the other levels always call formatMsg.
 * tryRepeat and forceRepeat share lastRepetition under the object's lock, and the logging methods
 * never consult it.
 */
package cz.obranix.embedded.core;

/**
 * Log writer with a message repetition check.
 */
public abstract class LogWriter {
    /**
     * Milliseconds since the epoch of the last allowed repetition. It starts at 0, so the first
     * tryRepeat succeeds as long as the clock reads at least repeatInterval.
     */
    private long lastRepetition;
    /**
     * Minimum gap in milliseconds between allowed repetitions; the default of 120000 is two
     * minutes.
     */
    private int repeatInterval = 120000;

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    /**
     * Format the message.
     */
    public abstract String formatMsg(String message);

    /**
     * Record a repetition now, restarting the repeat interval.
     */
    public synchronized void forceRepeat() {
        lastRepetition = System.currentTimeMillis();
    }

    /**
     * Check if the message can be repeated; if so, record the repetition.
     */
    public synchronized boolean tryRepeat() {
        long time = System.currentTimeMillis();

        // With the default interval, a call 90000 ms after the last repetition returns false and
        // leaves the timestamp unchanged. A call 120000 ms or more after it returns true and
        // restarts the interval from that moment.
        if (time - lastRepetition < repeatInterval) {
            return false;
        } else {
            lastRepetition = time;
            return true;
        }
    }

    public void verbose(String message) {
        verbose(message, null, 2);
    }

    public void verbose(String message, Throwable exception) {
        verbose(message, exception, 2);
    }

    public void verbose(String message, Throwable exception, int offset) {
        if (Logger.isVerbose()) {
            Logger.verbose(formatMsg(message), exception, offset + 1);
        }
    }

    public void finer(String message) {
        finer(message, null, 2);
    }

    public void finer(String message, Throwable exception) {
        finer(message, exception, 2);
    }

    public void finer(String message, Throwable exception, int offset) {
        Logger.finer(formatMsg(message), exception, offset + 1);
    }

    public void debug(String message) {
        debug(message, null, 2);
    }

    public void debug(String message, Throwable exception) {
        debug(message, exception, 2);
    }

    public void debug(String message, Throwable exception, int offset) {
        if (Logger.isDebug()) {
            Logger.debug(formatMsg(message), exception, offset + 1);
        }
    }

    public void info(String message) {
        info(message, null, 2);
    }

    public void info(String message, Throwable exception) {
        info(message, exception, 2);
    }

    public void info(String message, Throwable exception, int offset) {
        Logger.info(formatMsg(message), exception, offset + 1);
    }

    public void warning(String message) {
        warning(message, null, 2);
    }

    public void warning(String message, Throwable exception) {
        warning(message, exception, 2);
    }

    public void warning(String message, Throwable exception, int offset) {
        Logger.warning(formatMsg(message), exception, offset + 1);
    }

    public void error(String message) {
        error(message, null, 2);
    }

    public void error(String message, Throwable exception) {
        error(message, exception, 2);
    }

    public void error(String message, Throwable exception, int offset) {
        Logger.error(formatMsg(message), exception, offset + 1);
    }

    public void severe(String message) {
        severe(message, null, 2);
    }

    public void severe(String message, Throwable exception) {
        severe(message, exception, 2);
    }

    public void severe(String message, Throwable exception, int offset) {
        Logger.severe(formatMsg(message), exception, offset + 1);
    }


}
