/*
 * Runs payloads on daemon threads and caps how many run at once with a Semaphore whose capacity is
 * set in start(). A worker is an inner ThreadWorker that copies the pool's semaphore and workers
 * set when it is constructed, so the pool must be started first. start(timeout) adds the worker to
 * the set, calls init(), takes a permit and launches a thread. run() then executes payload() and,
 * under the semaphore's monitor, returns the permit, leaves the set and calls cleanup(). The
 * semaphore object also serves as the lock for the set and for each worker's thread field.
 */
package cz.obranix.embedded.core;

import java.util.HashSet;
import java.util.Iterator;

public class ThreadPool {
    public static interface Worker {
        public void cancel();
        public int getId();
        public boolean isStarted();
        public void waitFinished() throws InterruptedException;
        public void waitFinished(int timeout) throws InterruptedException;
    }

    public abstract class ThreadWorker implements Worker, Runnable {
        private final int id;
        /**
         * Copied from the pool at construction; a later stop() or start() of the pool does not
         * change it, so run() still releases the permit it took.
         */
        private final Semaphore semaphore = ThreadPool.this.semaphore;
        private final HashSet workers = ThreadPool.this.workers;
        private Thread thread;
        /**
         * Prefixes every message with the pool name and this worker's id.
         */
        public LogWriter log = new LogWriter() {
            public String formatMsg(String msg) {
                return name + " TP." + id + " " + msg + ".";
            }
        };
        public ThreadWorker() {
            // Ids come from the pool's counter, starting at 0.
            this(getNextWorkerId());
        }
        public ThreadWorker(int id) {
            this.id = id;
        }
        public void cleanup() {}
        /**
         * Only interrupts the thread, so payload() stops only if it checks for interruption or
         * blocks in an interruptible call. It does nothing before start().
         */
        public void cancel() {
            synchronized (semaphore) {
                if (thread != null) {
                    thread.interrupt();
                }
            }
        }
        public int getId() {
            return this.id;
        }
        public void init() throws Exception {}
        public boolean isStarted() {
            synchronized (semaphore) {
                // Becomes false once the thread ends, but thread stays set, so start() on a
                // finished worker throws IllegalStateException.
                return thread != null && thread.isAlive();
            }
        }
        public abstract void payload() throws Exception;
        /**
         * Takes and drops Terminal.appLock at once, so the thread waits until whoever holds that
         * lock lets go before it runs payload().
         */
        public void run() {
            // wait until the application lock is free
            synchronized (Terminal.appLock) {}
            log.debug("thread pool worker started. "
                      + totalThreadsCount + " workers since start, "
                      + workers.size() + " now active");
            try {
                log.verbose("calling payload");
                payload();
            } catch (InterruptedException ex) {
                // An interrupt from cancel() ends up here and is not logged as an error.
                log.finer("thread pool worker interrupted.");
            } catch (Exception ex) {
                log.error("unhandled exception in the worker payload, aborting", ex);
            }
            log.verbose("obtaining semaphore lock");
            // Release, removal and cleanup() run under the monitor that start() and the pool's
            // getters use, so none of them sees the worker half removed.
            synchronized (semaphore) {
                log.verbose("releasing semaphore");
                semaphore.release();
                log.verbose("removing itself from the workers set");
                workers.remove(this);
                log.verbose("calling cleanup");
                cleanup();
                log.debug("thread pool worker terminated. "
                          + totalThreadsCount + " workers since start, "
                          + workers.size() + " now active");
            }
        }
        public void start() throws Exception {
            start(0);
        }
        public boolean start(int timeout) throws Exception {
            log.debug("thread pool worker starting..");
            // isStopped() checks the pool's current semaphore, not the copied one; cleanup() is
            // still called even though nothing ran.
            if (isStopped()) {
                log.debug("parent pool stopped, aborting");
                log.verbose("calling cleanup");
                cleanup();
                return false;
            }
            log.verbose("obtaining semaphore lock");
            synchronized (semaphore) {
                if (thread != null) {
                    throw new IllegalStateException(log.formatMsg("already started"));
                }
                log.verbose("adding itself to the workers set");
                // Added before init() so the finally block can apply one rule: any start that does
                // not end with a running thread takes the worker out again.
                workers.add(this);
                // the semaphore is released on failure only if it was acquired here
                boolean acquired = false;
                boolean threadStarted = false;
                try {
                    log.verbose("calling init");
                    this.init();
                    log.verbose("acquiring semaphore");
                    // start() passes 0 here, and the meaning of the timeout is the Semaphore's. A
                    // false result leaves acquired false, so the finally block removes the worker
                    // and calls cleanup() without releasing a permit.
                    if (!semaphore.tryAcquire(timeout)) {
                        return false;
                    }
                    acquired = true;
                    log.verbose("starting thread");
                    thread = new Thread(this);
                    thread.setName(name+".T"+id);
                    // Daemon threads do not keep the JVM alive, so running payloads end abruptly
                    // when the JVM exits.
                    thread.setDaemon(true);
                    thread.start();
                    threadStarted = true;
                    // Counted only for threads that really started, and read by the log lines in
                    // run().
                    totalThreadsCount++;
                    return true;
                } finally {
                    // Example: init() throws, so acquired and threadStarted are both false; the
                    // worker is removed, no permit is returned, cleanup() runs and the exception
                    // reaches the caller.
                    if (!threadStarted) {
                        log.verbose("removing itself from the workers set");
                        workers.remove(this);
                        if (acquired) {
                            log.verbose("releasing semaphore");
                            semaphore.release();
                        }
                        log.verbose("calling cleanup");
                        cleanup();
                    }
                }
            }
        }
        public void waitFinished() throws InterruptedException {
            waitFinished(0);
        }
        /**
         * Reads thread under the lock, then joins outside it, so the finishing worker can still
         * take the lock in run(). This needs a prior successful start(), because thread is null
         * until then; a timeout of 0 waits without limit.
         */
        public void waitFinished(int timeout) throws InterruptedException {
            Thread t;
            synchronized (semaphore) {
                t = thread;
            }
            t.join(timeout);
        }
    }

    /**
     * Used by start(int) when the given count is zero or negative.
     */
    public static int DEFAULT_MAX_WORK_THREADS = 6;

    public LogWriter log = new LogWriter() {
        public String formatMsg(String msg) {
            return name + " TP " + msg + ".";
        }
    };
    public String name;
    private int nextWorkerId;
    public volatile Semaphore semaphore;
    /**
     * Only ever incremented; it does not drop when workers finish.
     */
    public int totalThreadsCount;
    public volatile HashSet workers;

    public ThreadPool() {
        // Names the pool with Utils.nextCounterValue() written in base 36, so 35 becomes "z".
        this(Integer.toString(Utils.nextCounterValue(), 36));
    }
    public ThreadPool(String name) {
        this.name = name;
    }
    public Worker[] getAllWorkers() {
        Worker[] ret;
        synchronized (semaphore) {
            // Copies under the lock so the caller can walk the array while workers add or remove
            // themselves.
            ret = (Worker[]) workers.toArray(new Worker[workers.size()]);
        }
        return ret;
    }
    public int getMaxWorkThreads() {
        // 0 means the pool is stopped or was never started.
        return semaphore == null ? 0 : semaphore.capacity();
    }
    public String getName() {
        return name;
    }
    /**
     * Synchronized on the pool, not the semaphore, so ids stay unique when workers are built on
     * several threads.
     */
    public synchronized int getNextWorkerId() {
        return nextWorkerId++;
    }
    public Semaphore getSemaphore() {
        return semaphore;
    }
    public Worker getWorker(int id) {
        Worker ret = null;
        synchronized (semaphore) {
            // Linear scan; returns null when no worker in the set has that id.
            Iterator workerIter = workers.iterator();
            while(workerIter.hasNext()) {
                Worker w = (Worker) workerIter.next();
                if (id == w.getId()) {
                    ret = w;
                    break;
                }
            }
        }
        return ret;
    }
    public boolean isStopped() {
        return semaphore == null;
    }
    public void setName(String v) {
        this.name = v;
    }
    public void start() {
        // -1 selects DEFAULT_MAX_WORK_THREADS, so start() allows up to 6 concurrent workers.
        start(-1);
    }
    public void start(int maxWorkThreads) {
        Semaphore semaphore = new Semaphore(
                maxWorkThreads<=0 ? DEFAULT_MAX_WORK_THREADS 
                                  : maxWorkThreads
        );
        start(semaphore);
    }
    public void start(Semaphore semaphore) {
        this.semaphore = semaphore;
        // Each start makes a fresh set, while workers from an earlier start keep the set and
        // semaphore they copied.
        this.workers = new HashSet();
    }
    public void stop() {
        if (semaphore != null) {
            log.verbose("obtaining semaphore lock");
            synchronized (semaphore) {
                // Workers are only interrupted, not joined, so their run() may still be finishing
                // after stop() returns, using its copied semaphore.
                stopAllWorkers();
                semaphore = null;
                workers = null;
            }
        }
    }
    public void stopAllWorkers() {
        log.verbose("obtaining semaphore lock");
        // Needs a started pool. cancel() locks the worker's copied semaphore, the same object here
        // for workers built since the last start(), and Java monitors are re-entrant.
        synchronized (semaphore) {
            log.debug("stopping all workers");
            Iterator workerIter = workers.iterator();
            while(workerIter.hasNext()) {
                ((Worker) workerIter.next()).cancel();
            }
        }
    }
}
