/*
 * Bounded producer-consumer queue that runs work items on worker threads from a ThreadPool, either
 * one it creates and owns or a shared one. start() sizes the circular buffer and pre-spawns
 * minIdleThreads workers. addWorkItem() pushes items, and when the buffer is full it blocks, fails
 * or evicts the oldest; it spawns a worker when queued items outnumber idle workers. Each
 * QueueWorker pops items under queueLock and runs init, payload and cleanup outside it, retiring
 * itself when too many workers are idle. The buffer, worker counters and paused flag are shared
 * under queueLock, each item's state sits under its own itemLock, and stop() discards queued items
 * before workers.
 */
package cz.obranix.embedded.core;

public class WorkQueue 
{
    /**
     * Worker body whose payload keeps taking items until the thread is interrupted, the app stops
     * running, the queue's buffer is disposed or idle workers exceed the minimum.
     */
    public class QueueWorker extends ThreadPool.ThreadWorker
    {
        /**
         * Item being processed, or null between items; cancel() reads it under queueLock so it can
         * pass cancellation on to it.
         */
        public QueueWorkItem currentWorkItem;
        
        /**
         * True while this worker is counted in activeWorkers and idleWorkers, so a repeated init
         * or cleanup leaves the counters alone.
         */
        public boolean initialized;
		
		/**
		 * Prefixes messages with the queue name, the pool name and this worker's id.
		 */
		public WQLogWriter logWriter = new WQLogWriter ()
		{
			@Override
			public String formatMsg (String msg)
				{ return name + " WQ " + threadPool.getName () + " TP." + getId () + " " + msg + "."; }
		};

        /**
         * Copied from the queue at construction, so the queue's pool and buffer must be set before
         * a worker is created, as start() does.
         */
        public final ThreadPool threadPool;
        public final CircularBuff workItems;
        // owning queue, lets a shared pool tell this queue's workers apart
        public final WorkQueue workQueue;
        
        public QueueWorker ()
            {
                // ThreadWorker is an inner class of ThreadPool, so the enclosing pool instance is
                // named explicitly in the super call; a null threadPool here fails with a
                // NullPointerException.
                WorkQueue.this.threadPool.super ();
				
                threadPool = WorkQueue.this.threadPool;
                workItems = WorkQueue.this.workItems;
                workQueue = WorkQueue.this;
            }
        
        @Override
        public void cancel ()
            {
                super.cancel ();
                
                // The reference is read under queueLock, but the item's cancel() runs outside it,
                // so item code never holds the queue lock.
                QueueWorkItem currentWorkItemL; synchronized (queueLock) 
                    { currentWorkItemL = currentWorkItem; }
                    
                if (currentWorkItemL != null) currentWorkItemL.cancel ();
            }
        
        @Override
        public void cleanup ()
            {
                super.cleanup ();
                
                logWriter.verbose ("obtaining queue lock");
                
                // Undoes init's counting; a worker leaving payload is counted as idle, because
                // each item's decrement is matched in the finally block there.
                synchronized (queueLock)
                    {
                        if (initialized)
                            {
                                idleWorkers--;
                                activeWorkers--;
                                initialized = false;
                                
                                logWriter.finer ("terminated, " + getStats ());                            
                            }
                    }
            }
        
        public final String getStats ()
            { return "queue workers " + activeWorkers + " total, " + idleWorkers + " idle"; }
        
        @Override
        public void init () throws Exception
            {
                // Without a buffer the worker stays uncounted, so payload finds initialized false
                // and returns at once.
                if (threadPool == null || workItems == null)
                    {
                        logWriter.finer ("queue not started, aborting");
                        return;
                    }
                
                super.init ();

                logWriter.verbose ("obtaining queue lock");

                synchronized (queueLock)
                    {
                        if (!initialized)
                            {
                                // A new worker counts as both active and idle until it picks up an
                                // item.
                                idleWorkers++;
                                activeWorkers++;
                                
                                initialized = true;

                                logWriter.finer ("initialized, " + getStats ());
                            }
                    }
            }
        
        @Override
        public void payload () throws Exception 
            {
                logWriter.verbose ("obtaining queue lock");

                synchronized (queueLock)
                    { 
                        // Skips the loop when init returned early.
                        if (!initialized) 
                            {
                                logWriter.finer ("did not finish initialization, aborting");
                                return;
                            }
                    }
                  
                while (!Thread.interrupted () && AppState.isRunning ())
                    {
                        logWriter.verbose ("obtaining queue lock");
                            
                        synchronized (queueLock)
                            {
                                // stop() and discardItems(true) null the queue's field, while this
                                // worker's own copy still points at the old buffer, so the outer
                                // field is what signals disposal.
                                if (WorkQueue.this.workItems == null) return;

                                // wait for an item, or terminate when there are too many idle workers
                                while (workItems.size () == 0 || isPaused ())
                                    {
                                        // Retires surplus workers: with minIdleThreads 2 and
                                        // idleWorkers 3, this worker calls cleanup, which drops
                                        // idle to 2, and returns while the others keep waiting.
                                        // The test runs before every wait, so a worker woken by
                                        // notifyAll checks it again; cleanup re-enters queueLock,
                                        // which Java monitors allow.
                                        if (minIdleThreads < idleWorkers)
                                            {
                                                logWriter.debug ("idle workers upper threshold reached, terminating");
                                                cleanup (); return;
                                            }

                                        logWriter.fineDebug ("waiting for the next work item");
                                        queueLock.wait ();

                                        if (workItems == null) return;
                                    }

								// Sampled before the pop so that producers blocked in addWorkItem
								// on a full buffer are woken once a slot frees.
								boolean queueWasFull = workItems.isFull ();
								
								logWriter.verbose ("obtaining the next work item");
								
                                currentWorkItem = (QueueWorkItem) workItems.pop ();
								if (queueWasFull) queueLock.notifyAll ();
                            }
							
                        try
                            {
                                logWriter.verbose ("obtaining queue lock");

                                synchronized (queueLock)
                                    {
                                        // The worker is busy while it runs the item; the matching
                                        // increment is in finally, so the idle count is restored
                                        // however the item ends.
                                        idleWorkers--;
                                        if (Logger.isFiner ())
                                            logWriter.fineDebug ("starting processing of work item " + currentWorkItem.getId () + ", " + getStats ());
                                    }

                                // An item cancelled while queued is already FINISHING, so its
                                // payload is skipped, but it still goes through cleanup in
                                // finally.
                                if (currentWorkItem.isActive ())
                                    {
                                        // PROCESSING takes effect only if the item is still below
                                        // it, since setState ignores lower states.
                                        currentWorkItem.setState (QueueWorkItem.ST_PROCESSING);
                                        currentWorkItem.init (); currentWorkItem.payload ();
                                    }
								else if (Logger.isFiner ())
									logWriter.finer (
									"work item " + currentWorkItem.getId () + 
									" has been cancelled, skipping");
                            }
                        catch (InterruptedException ie)
                            {
                                logWriter.finer ("work item " + currentWorkItem.getId () + " interrupted, cancelling.");
                                // An interrupt raised inside the item cancels this worker and,
                                // through the override above, the current item as well.
                                cancel ();
                            }
                        catch (Exception exception) 
                            { logWriter.error ("unhandled exception in the work item " + currentWorkItem.getId (), exception); }
                        finally
                            {
                                logWriter.verbose ("obtaining queue lock"); 

                                synchronized (queueLock)
                                    {
                                        idleWorkers++;
                                        if (Logger.isFiner ())
                                            logWriter.fineDebug ("work item " + currentWorkItem.getId () + " processed, " + getStats ());	
                                    }

                                // FINISHING, then cleanup, then FINISHED is the same order used
                                // for evicted and discarded items; waitFinished callers wake only
                                // at FINISHED, after cleanup has run.
                                currentWorkItem.setState (QueueWorkItem.ST_FINISHING);
                                
                                if (Logger.isVerbose ())
                                    logWriter.verbose ("calling work item " + currentWorkItem.getId () + " cleanup method");
                                    
								currentWorkItem.cleanup ();
                                currentWorkItem.setState (QueueWorkItem.ST_FINISHED);
                                currentWorkItem = null;
                            }
                    }
                                
            }
    }

    /**
     * Base for queued work; state only rises CREATED, SCHEDULED, PROCESSING, FINISHING, FINISHED,
     * except that scheduling a finished item starts it again, and is guarded by itemLock.
     */
    public abstract class QueueWorkItem implements WorkItem
    {
        /**
         * Spaced by ten; only their order matters to isActive, isFinished and the rising-only
         * setState.
         */
        public static final int ST_CREATED = 0;
        public static final int ST_SCHEDULED = 10;
        public static final int ST_PROCESSING = 20;
        public static final int ST_FINISHING = 30;
        public static final int ST_FINISHED = 40;
        
		/**
		 * Guards state and is the monitor that waitState sleeps on; setState notifies it.
		 */
		public final Object itemLock = new Object();

		public WQLogWriter log = new WQLogWriter ()
		{
			@Override
			public String formatMsg (String msg)
				{ return name + " WQ." + id + " " + msg + "."; }
		};
        /**
         * The no-argument constructor draws it from the owning queue's counter, so such ids are
         * unique within one queue.
         */
        private final int id;

		private int state;
        
        public QueueWorkItem () { this (getNextItemId ()); }
        
        public QueueWorkItem (int itemId) { id = itemId; } 
		
        @Override
        public void cancel ()
            {
                log.verbose ("obtaining item lock");

                // Only a SCHEDULED or PROCESSING item moves to FINISHING, which makes a queued
                // item get skipped by its worker; CREATED and finished items are left unchanged.
                synchronized (itemLock)
                    { if (isActive ()) setState (ST_FINISHING); }
            }
            
        /**
         * Hook run after payload, or when the item is evicted or discarded from the queue; it does
         * nothing by default.
         */
        public void cleanup () { }
                
        public void forceSchedule ()
            {
                // Timeout 0 with force evicts the oldest item at once when the buffer is full
                // instead of waiting; an interrupt sets the thread's flag again instead of being
                // thrown.
                try { addWorkItem (this, 0, true); }
                catch (InterruptedException ie) { Thread.currentThread ().interrupt (); }
            }
            
        public void forceSchedule (int timeout) throws InterruptedException
            { addWorkItem (this, timeout, true); }
            
		@Override
        public int getId () { return id; }
		
		public int getState ()
            {
                log.verbose ("obtaining item lock");

                synchronized (itemLock)
                    { return state; }
            }
        
        /**
         * Hook run by the worker just before payload, after the state is set to PROCESSING.
         */
        public void init () throws Exception
            { }
        
        @Override
        public boolean isActive ()
            {
                log.verbose ("obtaining item lock");

                // Active means SCHEDULED or PROCESSING: states 10 and 20 qualify, 30 does not.
                synchronized (itemLock)
                    { return ST_SCHEDULED <= state && state < ST_FINISHING; }
            }
        
        @Override
        public boolean isFinished ()
            {
                log.verbose ("obtaining item lock");

                synchronized (itemLock)
                    { return ST_FINISHED <= state; }
            }
        
        public boolean isRunnable ()
            {
                log.verbose ("obtaining item lock");

                // Only a never-scheduled or finished item may be queued; addWorkItem returns false
                // for any other state, so an item cannot be queued twice at once.
                synchronized (itemLock) 
                    { return state == ST_CREATED || ST_FINISHED == state; }
            }
  
        public abstract void payload () throws Exception;
            
        /**
         * Blocks with no limit while the buffer is full; if the queue is stopped or the item is
         * not runnable, nothing is queued and no error is raised.
         */
        public void schedule () throws InterruptedException
            { addWorkItem (this, 0, false); }
            
        /**
         * Returns false when the item was not queued: the queue is stopped, the item is not
         * runnable, the buffer is still full after the timeout, or the wait was interrupted.
         */
        public boolean schedule (int timeout)
            {
                try { return addWorkItem (this, timeout, false); }
                catch (InterruptedException interruptedException)
                    {
                        log.finer ("scheduling to work queue interrupted.", interruptedException);
                        Thread.currentThread ().interrupt ();
                        
                        return false;
                    }
            }

        public void setState (int newState)
            {
                log.verbose ("obtaining item lock");

                synchronized (itemLock)
                    {
                        // States only rise: setting SCHEDULED on a FINISHING item does nothing.
                        // Waiters are notified even when the state does not change.
                        if (newState < state) return;
                        else if (newState > state) 
                            {
                                state = newState;
                                log.fineDebug ("set state " + stateToString ());
                            }

                        itemLock.notifyAll ();
                    }
            }
        
        public String stateToString ()  
            { return stateToString (state); }
            
        public String stateToString (int state) 
            {
                // Any value outside the five constants maps to UNKNOWN.
                switch (state)
                    {
                        case ST_CREATED:  return "CREATED";
                        case ST_SCHEDULED:  return "SCHEDULED";
                        case ST_PROCESSING:  return "PROCESSING";
                        case ST_FINISHING:  return "FINISHING";
                        case ST_FINISHED:  return "FINISHED";
                    }
            
                return "UNKNOWN";
            }
        
        @Override
        public void waitFinished () throws InterruptedException
            { waitState (ST_FINISHED); }
            
        @Override
        public boolean waitFinished (int timeout) throws InterruptedException
            { return waitState (ST_FINISHED, timeout); }
            
        /**
         * The parameter shadows the field, hence QueueWorkItem.this.state; returns once the item
         * has reached or passed the requested state, as signalled by setState.
         */
        public void waitState (final int state) throws InterruptedException
            {
                log.verbose ("obtaining item lock");

                synchronized (itemLock)
                    {
                        Utils.Condition condition = new Utils.Condition ()
                            {
                                @Override
                                public boolean test ()
                                    { return state <= QueueWorkItem.this.state; }
                            };

                        if (Logger.isVerbose ())
                            log.verbose ("waiting for state " + stateToString (state) + "..");

                        Utils.eventWait (condition, 0L, itemLock);

                        if (Logger.isVerbose ())
                            log.verbose ("wait for state " + stateToString (state) + " finished");
                    }
            }
            
        public boolean waitState (final int waitState, int timeout) throws InterruptedException
            {
                log.verbose ("obtaining item lock");

                synchronized (itemLock)
                    {
                        Utils.Condition condition = new Utils.Condition ()
                            {
                                @Override
                                public boolean test ()
                                    { return waitState <= state; }
                            };

                        if (Logger.isVerbose ())
                            log.verbose ("waiting for state " + stateToString (waitState) + "..");

                        Utils.eventWait (condition, timeout, itemLock);

                        // Tested again after the wait, so false means the state was still below
                        // the target when the wait ended.
                        boolean result = waitState <= state;
                            
                        if (Logger.isVerbose ())
                            log.verbose ("wait for state " + stateToString (waitState) + " finished, result " + result);
                        
                        return result;
                    }
            }
    }
    
    /**
     * Prefixes each message with the queue name; fineDebug is overridden to do nothing, so
     * messages sent through it by this writer and its anonymous subclasses are dropped.
     */
    public class WQLogWriter extends LogWriter
    {
        @Override
        public String formatMsg (String msg)
            { return name + " WQ " + msg + "."; }
		
		public void fineDebug (String msg) {}
	}
	
	/**
	 * Used by start() when it is given a negative idle-thread count or a queue size of zero or
	 * less.
	 */
	public static int DEFAULT_MIN_IDLE_THREADS = 2;
	public static int DEFAULT_QUEUE_SIZE = 63;

    /**
     * Counts initialized workers; idleWorkers counts those of them not running an item. Both
     * change only under queueLock.
     */
    private int activeWorkers;
    /**
     * Guards the buffer, the worker counters and the paused flag; workers and blocked producers
     * wait on it, and each change that frees a slot or adds an item notifies it.
     */
    private final Object queueLock = new Object ();
    private String name;

    private int idleWorkers;
    private int minIdleThreads;
    /**
     * Guarded by the queue's own monitor through getNextItemId, not by queueLock.
     */
    private int nextItemId;
 
    private boolean paused;

    /**
     * True when start() created the pool, so stop() stops the whole pool instead of cancelling
     * only this queue's workers.
     */
    private boolean threadPoolOwned;
    /**
     * Null before start() and after stop() or discardItems(true); the methods treat null as a
     * stopped queue.
     */
    private CircularBuff workItems;
	
	public WQLogWriter log = new WQLogWriter ();
	
    public ThreadPool threadPool;
	
    /**
     * The default name is a counter value written in base 36.
     */
    public WorkQueue () { this (Integer.toString (Utils.nextCounterValue (), 36)); }
    
    public WorkQueue (String queueName) { name = queueName; }
    
    private boolean addQueueWorker ()
        {
            // Pool and semaphore are read under queueLock; then only the semaphore monitor is held
            // while permits are checked and the worker is started, so concurrent addQueueWorker
            // calls check and start one at a time.
            ThreadPool poolRef; Semaphore semaphoreL_; synchronized (queueLock)
                {
                    poolRef = threadPool;
                    if (poolRef == null) return false;
                        
                    semaphoreL_ = poolRef.getSemaphore ();
                    if (semaphoreL_ == null) return false;
                }
            
            log.verbose ("obtaining semaphore lock");
            
            synchronized (semaphoreL_)
                {
                    // Returns false when the pool is stopped or has no permits left; a failed
                    // start is logged and also returns false.
                    if (poolRef.isStopped ()) return false;
                    else if (semaphoreL_.available () <= 0)
                        {
                            log.debug ("maximum worker threads count reached");
                            return false;
                        }
                    else
                        {
                            log.finer ("adding a new worker thread");

                            ThreadPool.ThreadWorker worker = new QueueWorker ();
                            
                            try { worker.start (); return true; }
                            catch (Exception exception)
                                {
                                    log.severe ("unable to add a new worker thread, the queue may get stalled", exception);
                                    return false;
                                }
                        }
                }
        }
        
    /**
     * Queues a runnable item and returns true, or returns false when the queue is stopped, the
     * item is not CREATED or FINISHED, or the buffer stays full past the timeout. When the buffer
     * is full, timeout 0 without force waits with no limit, timeout 0 with force evicts the oldest
     * item at once, and any other timeout waits first and then evicts or fails.
     */
    public boolean addWorkItem (QueueWorkItem workItem, int timeout, boolean forceRemoveOldest) throws InterruptedException
        {
            QueueWorkItem itemToBeRemoved = null; 
            boolean needsWorker; log.verbose ("obtaining queue lock");
            
            synchronized (queueLock)
                {
                    if (workItems == null) return false;
                    else if (workItem.isRunnable ())
                        {
                            if (workItems.isFull ())
                                {
                                    if (timeout != 0)
                                        {
                                            long now, waitStart = System.currentTimeMillis ();
                                            
                                            log.finer ("queue full, waiting " + timeout + " ms for a work item processing to finish");

                                            // Each wait uses the time left: with timeout 500 and
                                            // 200 ms gone it waits 300 ms. A negative timeout
                                            // skips the loop, so it goes straight to
                                            // evict-or-fail.
                                            for (now = waitStart; timeout > (now - waitStart) && workItems.isFull (); now = System.currentTimeMillis ())
                                                {
                                                    queueLock.wait (timeout - (now - waitStart));
                                                    // The buffer is null if the queue was disposed
                                                    // during the wait.
                                                    if (workItems == null) return false;
                                                }
                                                
                                            if (workItems.isFull ())
                                                if (forceRemoveOldest) 
                                                    {
														log.finer ("queue full, force-removing the oldest item");
                                                        itemToBeRemoved = (QueueWorkItem) workItems.pop ();
                                                    }
                                                else 
                                                    {
                                                        log.finer ("queue full after timeout, work item scheduling failed");
                                                        return false;
                                                    }
                                        }
                                     else if (forceRemoveOldest) 
										 {
											 log.finer ("queue full, force-removing the oldest item");
											 itemToBeRemoved = (QueueWorkItem) workItems.pop ();
										 }
                                     else 
                                         {
											 log.finer ("queue full, waiting for a work item processing to finish");
                                             while (workItems.isFull ())
                                                 {
                                                     queueLock.wait ();
                                                     if (workItems == null) return false;
                                                 }
                                         }
                                }
                            
                            workItems.push (workItem);
                            // A worker is spawned when queued items outnumber idle workers: 1 idle
                            // and 2 queued adds one, 2 idle and 2 queued does not.
                            needsWorker = idleWorkers < workItems.size ();
							log.fineDebug ("work item " + workItem.getId () + " added to the queue");
                            // A FINISHED item is reset to CREATED on the field directly because
                            // setState never lowers a state; without this the item would stay
                            // FINISHED and its worker would skip it.
                            synchronized (workItem.itemLock)
                                { if (workItem.state == QueueWorkItem.ST_FINISHED) workItem.state = QueueWorkItem.ST_CREATED; }
                            workItem.setState (QueueWorkItem.ST_SCHEDULED);

                            // Wakes workers waiting for items.
                            queueLock.notifyAll ();
                        }
                    else return false;
                }
            
            // The worker spawn and the evicted item's cleanup run after queueLock is released, so
            // item code never runs under the queue lock.
            if (needsWorker) addQueueWorker ();
            if (itemToBeRemoved != null)
                {
                    itemToBeRemoved.setState (QueueWorkItem.ST_FINISHING);
                    log.verbose ("calling the removed item cleanup method");
					itemToBeRemoved.cleanup ();
                    itemToBeRemoved.setState (QueueWorkItem.ST_FINISHED);
                }
                
            return true;
        }
        
    /**
     * Items are moved out under the lock, then cancelled if active and cleaned up outside it so item code
     * never runs under queueLock.
     */
    private void discardItems (boolean disposeQueue)
        {
            QueueWorkItem[] queueWorkItems; int workItemsCount; log.verbose ("obtaining queue lock");

            synchronized (queueLock)
                {
                    if (workItems == null) return;

                    workItemsCount = workItems.size ();
                    queueWorkItems = new QueueWorkItem [workItemsCount];
                    workItems.move (queueWorkItems);
                    
                    // Disposal nulls the buffer; once notified, workers leave their loop and
                    // blocked producers return false.
                    if (disposeQueue) workItems = null;
                    queueLock.notifyAll ();
                }
                
            for (int i = 0; i < workItemsCount; i++)
                {
                    QueueWorkItem workItem = queueWorkItems [i];
                    
                    // Queued items still SCHEDULED get cancel() first; every item then gets
                    // cleanup and becomes FINISHED here.
                    if (workItem.isActive ()) 
                        {
                            if (Logger.isVerbose ())
                                log.verbose ("calling work item " + workItem.getId () + " cancel method");
								
                            workItem.cancel ();
                        }

                        {
                            // Items that cancel() already moved to FINISHING are unchanged here;
                            // items that were not active are moved to FINISHING before cleanup.
                            workItem.setState (QueueWorkItem.ST_FINISHING);
     
                            if (Logger.isVerbose ())
                                log.verbose ("calling work item " + workItem.getId () + " cleanup method");
								
                            workItem.cleanup ();
                            workItem.setState (QueueWorkItem.ST_FINISHED);
                        }
                }
        }
        
    private void discardWorkers ()
        {
            // An owned pool is stopped outright; in a shared pool only workers whose workQueue is
            // this queue are cancelled, so other queues' workers keep running.
            if (threadPoolOwned)
                threadPool.stop ();
            else
                {
                    ThreadPool.Worker[] allWorkers = threadPool.getAllWorkers ();
					
                    for (int i = 0; i < allWorkers.length; i++)
                        {
                            ThreadPool.Worker worker = allWorkers [i];
                            
                            if (worker instanceof QueueWorker && this.equals (((QueueWorker) worker).workQueue))
                                worker.cancel ();
                        }
                }
        }
        
    public void clear ()
        { discardItems (false); }
        
    /**
     * getFree, getWorkItemsCount and isFull report 0, 0 and false while the queue is not started.
     */
    public int getFree ()
        {
            log.verbose ("obtaining queue lock");

            synchronized (queueLock)
                { return workItems != null ? workItems.free () : 0; }
        }
    
	public int getMinIdleThreads ()
		{ return minIdleThreads; }

    public String getName ()
        { return name; }
	
    /**
     * Synchronized on the queue object, separate from queueLock, so item constructors can draw ids
     * without taking the queue lock.
     */
    public synchronized int getNextItemId ()
        { return nextItemId++; }
        
    public int getWorkItemsCount ()
        {
            log.verbose ("obtaining queue lock");
            
            synchronized (queueLock)
                { return workItems != null ? workItems.size () : 0; }
        }
    
    public boolean isFull ()
        {
            log.verbose ("obtaining queue lock");
            
            synchronized (queueLock)
                { return workItems != null && workItems.isFull (); }
        }
		
    public boolean isPaused ()
        { synchronized (queueLock) { return paused; } }
    
    public void setName (String newName)
        { name = newName; }
        
    public void setPaused (boolean pause)
        {
            int increaseWorkers = 0; synchronized (queueLock)
                {
                    // Does nothing when the flag is unchanged or the queue is not started.
                    if (pause == paused || workItems == null) return;
                        
                    log.finer (pause ? "pausing work items processing" : "resuming work items processing");
                    
                    paused = pause;
                    // While paused, workers stay in their wait loop even with items queued.
                    queueLock.notifyAll ();
                    
                    // Resuming computes the shortfall: 5 queued and 2 idle gives up to 3 new
                    // workers.
                    if (!paused) increaseWorkers = workItems.size () - idleWorkers;
                    else return;
                }
                
            for (;increaseWorkers > 0; increaseWorkers--)
                {
                    // Checked again before each spawn, and the loop stops at the first failed
                    // addQueueWorker.
                    synchronized (queueLock)
                        { if (workItems == null || workItems.size () <= idleWorkers) return; }
                        
                    if (!addQueueWorker ()) break;
                }
        }
    
    public void start ()
        { start (-1); }

    public void start (int poolSize)
        { start (poolSize, -1); }
        
    public void start (int poolSize, int newMinIdleThreads)
        { start (poolSize, newMinIdleThreads, -1); }
        
    public void start (int poolSize, int newMinIdleThreads, int newQueueSize)
        {
            // The pool is named after the queue and marked owned, so stop() stops it too.
            ThreadPool newThreadPool = new ThreadPool (name); newThreadPool.start (poolSize);

            start (newThreadPool, true, newMinIdleThreads, newQueueSize);
        }
        
    public void start (ThreadPool existingThreadPool) 
        { start (existingThreadPool, -1); }
        
    public void start (ThreadPool existingThreadPool, int newMinIdleThreads)
        { start (existingThreadPool, newMinIdleThreads, -1); }
    
    public void start (ThreadPool existingThreadPool, int newMinIdleThreads, int newQueueSize)
        { start (existingThreadPool, false, newMinIdleThreads, newQueueSize); }
        
    public void start (ThreadPool existingThreadPool, boolean poolOwned, int newMinIdleThreads, int newQueueSize)
        {
            // Pool, ownership and buffer are set before any worker is spawned because each
            // QueueWorker copies the pool and buffer in its constructor.
            if (newMinIdleThreads < 0) newMinIdleThreads = DEFAULT_MIN_IDLE_THREADS;
            if (newQueueSize <= 0) newQueueSize = DEFAULT_QUEUE_SIZE;
                
            threadPool = existingThreadPool;
            threadPoolOwned = poolOwned;
            minIdleThreads = newMinIdleThreads;
            workItems = new CircularBuff (newQueueSize);

            log.verbose ("obtaining queue lock");

            // Pre-spawns the minimum idle workers; a worker that cannot be added is skipped
            // without error.
            for (int i = 0; i < minIdleThreads; i++) addQueueWorker ();
        }

    public void stop ()
        {
            // Items are discarded first, so waiting workers are woken and find the null buffer;
            // the workers are then discarded and the pool reference dropped.
            if (workItems != null) { discardItems (true); workItems = null; }
            if (threadPool != null) { discardWorkers (); threadPool = null; }
        }
}
