/*
 * Runs a subclass's payload once on a daemon thread, but only after waiting for Terminal.appLock
 * and only while AppState reports that the application is running. An Exception from payload is
 * logged, stored for getException and passed to onException, and onFinally follows in either case.
 */
package cz.obranix.embedded.core;

public abstract class CoreThread extends Thread {

    private Exception exception;

    public CoreThread() {
        this(Thread.currentThread().getName());
    }

    public CoreThread(String name) {
        super(name + ".worker" + Utils.nextCounterValue());
        setDaemon(true);
    }

    public Exception getException() {
        return exception;
    }

    public abstract void payload() throws Exception;

    public void onException(Exception e) {

    }

    public void onFinally() {

    }

    @Override
    public void run() {
        // The empty block only waits until any holder of appLock, such as CoreModules.set,
        // releases it.
        synchronized (Terminal.appLock) {
        }

        // Returning here also skips onFinally and the start and finish debug logs.
        if (!AppState.isRunning()) {
            return;
        }

        if (Logger.isDebug()) {
            Logger.debug("Async task '" + getName() + "' started.");
        }

        try {
            payload();
        } catch (Exception e) {
            Logger.error("Exception in the async task '" + getName() + "'.", e);
            exception = e;
            onException(e);
        } finally {
            onFinally();

            if (Logger.isDebug()) {
                Logger.debug("Async task '" + getName() + "' finished.");
            }
        }
    }

}
