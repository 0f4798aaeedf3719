/*
 * Runs background work on a WorkQueue whose start receives MIN_IDLE_THREADS 2, MAX_WORK_THREADS 2
 * and WORK_QUEUE_SIZE 255. runAsync wraps an AsyncRunnable in an AsyncTask, names it and schedules
 * it. When dequeued, a task runs only while AppState reports the application running; it logs and
 * records any exception and calls onFinally once run has been entered. A scheduling failure is
 * passed to Terminal's fail. The singleton is set through setInstance, which neither plugs nor
 * unplugs anything.
 */
package cz.obranix.embedded.core;

/**
 * Work queue running asynchronous tasks.
 */
public class AsyncTaskQueue extends WorkQueue implements CoreModule {
        /**
         * Timeout handed to schedule by runAsync, 30 * 1000 in the unit WorkQueue.schedule
         * expects.
         */
        private static final int SCHEDULING_TIMEOUT = 30 * 1000;

        public static final int WORK_QUEUE_SIZE = 0xff;
        public static final int MIN_IDLE_THREADS = 0x02;
        public static final int MAX_WORK_THREADS = 0x02;

        private static AsyncTaskQueue instance;

        public static AsyncTaskQueue getInstance() {
                return instance;
        }

        public static void setInstance(AsyncTaskQueue taskQueue) {
                instance = taskQueue;
        }

        /**
         * Non-static inner class, so each task belongs to the enclosing queue, whose work item
         * count is logged when the task is scheduled.
         */
        public abstract class AsyncTask extends QueueWorkItem {
                private Exception exception;
                private final String name;

                public AsyncTask() {
                        this(null);
                }
                public AsyncTask(String prefix) {
                        super();

                        // A null or empty prefix falls back to the creating thread's name, so the
                        // task name shows which thread posted it, e.g. "main.worker" followed by
                        // the next counter value.
                        if(Utils.isNullOrEmpty(prefix)) {
                                prefix = Thread.currentThread().getName();
                        }

                        this.name = prefix + ".worker" + Utils.nextCounterValue();
                }

                public Exception getException() {
                        return exception;
                }

                public String getName() {
                        return name;
                }

                public void onException(Exception e) {}
                public void onFinally() {}
                public abstract void run() throws Exception;

                @Override
                public void payload() {
                        // Tasks dequeued after the application stopped or halted are dropped
                        // silently: run, onException and onFinally are all skipped.
                        if(!AppState.isRunning()) return;

                        if(Logger.isDebug()) Logger.debug("Async task '" + getName() + "' started.");

                        try {
                                this.run();
                        }
                        catch(Exception e) {
                                Logger.error("Exception in the async task '" + getName() + "'.", e);
                                // The exception is stored before onException runs, so getException
                                // already returns it inside the callback and afterwards.
                                onException(this.exception = e);
                        }
                        finally {
                                onFinally();
                                if(Logger.isDebug()) Logger.debug("Async task '" + getName() + "' finished.");
                        }
                }

                @Override
                public boolean schedule(int timeout) {
                        // On failure Terminal's fail is called and false is returned without
                        // logging the scheduled message.
                        if(!super.schedule(timeout)) {
                                Terminal.getInstance().fail("Async task queue scheduling failed, queue probably stalled.");
                                return false;
                        }

                        Logger.debug("Async task '" + getName() + "', id " + getId() + " scheduled for execution, current queue size: " + AsyncTaskQueue.this.getWorkItemsCount() + ".");
                        return true;
                }
        }

        public interface AsyncRunnable {
                void payload() throws Exception;
        }

        public AsyncTaskQueue() {
                super("AsyncTaskQueue");
        }

        @Override public void plug() {}

        @Override public void reconfigure(Properties newConfig, Properties oldConfig) {}

        @Override public void restart() {}

        @Override public void start() {
                start(MIN_IDLE_THREADS, MAX_WORK_THREADS, WORK_QUEUE_SIZE);
        }

        @Override public void resume() {}

        @Override public void suspend() {}

        @Override public void unplug() {}

        /**
         * Shortcut to {@link #runAsync(AsyncRunnable, String)
         * runAsync(runnable, null)}.
         */
        public AsyncTask runAsync(final AsyncRunnable runnable) {
                return runAsync(runnable, null);
        }

        /**
         * Instantiates an AsyncTask and post it to the async work queue.
         * 
         * @param task
         *                contains the {@link AsyncRunnable#payload() payload() }
         *                method.
         * @param prefix
         *                is a string used as a prefix for the task name.
         *                If a value of this parameter is <code>null</code> or
         *                empty, prefix will be taken from the name of the posting
         *                thread.
         * @return an instance of AsyncTask allowing to check the actual state of
         *         the task and an exception thrown if any.
         */
        public AsyncTask runAsync (final AsyncRunnable task, String prefix) {
                // Anonymous AsyncTask that forwards run to the caller's payload; it is returned
                // whether or not scheduling succeeded.
                AsyncTask newTask = new AsyncTask(prefix) {
                        @Override
                        public void run() throws Exception {
                                task.payload();
                        }
                };
                newTask.schedule(SCHEDULING_TIMEOUT);
                return newTask;
        }
}
