/*
 * Runs the local print-spooling module: it builds five job receivers (four raw, one LPR) and
 * starts them on fixed ports over one shared thread pool when local spooling is enabled. start()
 * calls makeReceivers() and then init(). When spooling is off, init() stops any receivers.
 * Otherwise it launches a CoreThread that waits for the job and login managers and then starts
 * each receiver not already running. stop() tears down the receivers and the pool under
 * Terminal.appLock and nulls them, and the background thread checks for those nulls. The parser
 * getters chain primary to PJL and fallback to PostScript.
 */
package cz.obranix.embedded.core.spooler;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.CoreThread;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.ThreadPool;
import cz.obranix.embedded.core.session.LoginManager;

public class Spooler implements CoreModule {

  /**
   * Every start call in init() passes BACKLOG and REC_QUEUE_SIZE unchanged; the delegate and LPR
   * receivers reuse MIN_HOLD_THREADS as their minimum.
   */
  public static int BACKLOG = 64;
  public static int LPR_PORT = 10020;
  public static int MAX_SPOOLER_THREADS = 6;
  public static int MIN_DIRECT_THREADS = 0;
  public static int MIN_FOLLOW_THREADS = 2;
  public static int MIN_HOLD_THREADS = 0;
  public static int MIN_JOBSENDER_THREADS = 2;
  public static int RAW_DELEGATE_PORT = 10013;
  public static int RAW_DIRECT_PORT = 10010;
  public static int RAW_FOLLOW_PORT = 10012;
  public static int RAW_HOLD_PORT = 10011;
  public static int REC_QUEUE_SIZE = 7;
  public static Spooler instance;

  public static Spooler getInstance() {
    return instance;
  }

  /**
   * The previous singleton is unplugged before the new one is plugged; inst must be non-null,
   * since plug() is called on it right after assignment.
   */
  public static void setInstance(Spooler inst) {
    if (null != instance) {
      instance.unplug();
    }

    instance = inst;
    instance.plug();

  }

  /**
   * Each call returns a new parser, and the lookup goes through the overridable getters, so
   * overriding getPSParser or getPjlParser also changes the fallback or primary path.
   */
  public Parser getFallbackParser(LocalJob job) {
    return getPSParser(job);
  }

  public Parser getPSParser(LocalJob job) {
    return new PSParser();
  }

  public PjlModifier getPjlModifier(int op) {
    return new JobNameModifier(op);
  }

  public Parser getPjlParser(LocalJob job) {
    return new PjlParser();
  }

  public RawJobReceiver directReceiver;

  public RawJobReceiver followReceiver;

  public RawJobReceiver holdReceiver;
  public RawJobReceiver delegateReceiver;
  public LprJobReceiver lprReceiver;

  public Parser getPrimaryParser(LocalJob job) {
    return getPjlParser(job);
  }

  public ThreadPool threadPool;

  /**
   * Creation happens under Terminal.appLock so concurrent callers share one pool; stop() nulls the
   * field, so the next call after a stop builds and starts a fresh pool of MAX_SPOOLER_THREADS
   * threads.
   */
  public ThreadPool getThreadPool() {
    synchronized (Terminal.appLock) {
      if (null == threadPool) {
        threadPool = new ThreadPool("Spooler");
        threadPool.start(MAX_SPOOLER_THREADS);
      }

      return threadPool;
    }
  }

  public void init() {
    // With spooling disabled, the receivers are only stopped, not nulled, so a later init() with
    // spooling enabled can restart the same instances through the isStarted checks.
    if (!PropManager.getInstance().isLocalSpoolingEnabled()) {
      if (null != directReceiver) {
        directReceiver.stop();
      }

      if (null != holdReceiver) {
        holdReceiver.stop();
      }

      if (null != delegateReceiver) {
        delegateReceiver.stop();
      }

      if (null != lprReceiver) {
        lprReceiver.stop();
      }

      if (null != followReceiver) {
        followReceiver.stop();
      }

      return;
    }

    // Startup runs on its own thread because it blocks until LocalJobManager and LoginManager
    // report initialized, which lets init() return at once.
    new CoreThread() {

      @Override
      public void payload() throws Exception {
        LocalJobManager.getInstance().waitInitialized();
        LoginManager.getInstance().waitInitialized();
        synchronized (Terminal.appLock) {
          // stop() nulls the receivers while this thread waits; a stopped module starts nothing.
          if (null == directReceiver || null == holdReceiver || null == delegateReceiver
              || null == lprReceiver || null == followReceiver) {
            return;
          }
          // getThreadPool() takes appLock again, which is allowed because a thread may re-enter a
          // monitor it already holds.
          ThreadPool tp = Spooler.this.getThreadPool();
          // The isStarted guards make init() repeatable, so reconfigure() and restart() can rerun
          // it without starting an already running receiver twice.
          if (!directReceiver.isStarted()) {
            directReceiver.start(RAW_DIRECT_PORT, tp, MIN_DIRECT_THREADS, REC_QUEUE_SIZE, BACKLOG);
          }

          if (!holdReceiver.isStarted()) {
            holdReceiver.start(RAW_HOLD_PORT, tp, MIN_HOLD_THREADS, REC_QUEUE_SIZE, BACKLOG);
          }

          if (!delegateReceiver.isStarted()) {
            delegateReceiver.start(RAW_DELEGATE_PORT, tp, MIN_HOLD_THREADS, REC_QUEUE_SIZE, BACKLOG);
          }

          if (!lprReceiver.isStarted()) {
            lprReceiver.start(LPR_PORT, tp, MIN_HOLD_THREADS, REC_QUEUE_SIZE, BACKLOG);
          }

          // Only the follow receiver depends on a second property; when follow-me is inactive it
          // is stopped here, after the other four have been started.
          if (!PropManager.getInstance().isLocalFollowMeActive()) {
            followReceiver.stop();
            return;
          }

          if (!followReceiver.isStarted()) {
            followReceiver.start(RAW_FOLLOW_PORT, tp, MIN_FOLLOW_THREADS, REC_QUEUE_SIZE, BACKLOG);
          }
        }
      }

    }.start();
  }

  /**
   * This must run before init(), because the background thread exits without starting anything
   * while any receiver is null; start() keeps that order.
   */
  public void makeReceivers() {
    // receiver release codes: 1 direct, 3 hold, 2 follow, 4 delegate
    directReceiver = new RawJobReceiver(1);
    directReceiver.setName("DirectJobReceiver");
    holdReceiver = new RawJobReceiver(3);
    holdReceiver.setName("HoldJobReceiver");
    followReceiver = new RawJobReceiver(2);
    followReceiver.setName("FollowJobReceiver");
    delegateReceiver = new RawJobReceiver(4);
    delegateReceiver.setName("DelegateJobReceiver");
    lprReceiver = new LprJobReceiver();
  }

  @Override
  public void plug() {
  }

  @Override
  public void reconfigure(Properties oldProps, Properties newProps) {
    init();
  }

  @Override
  public void restart() {
    init();
  }

  @Override
  public void resume() {
  }

  @Override
  public void start() {
    makeReceivers();
    init();
  }

  @Override
  public void stop() {

    // Holding appLock serialises this with the startup block in init(), so that thread either
    // finishes starting the receivers before they are stopped here or sees the nulls and exits.
    synchronized (Terminal.appLock) {
      if (null != directReceiver) {
        directReceiver.stop();
        directReceiver = null;
      }
      if (null != holdReceiver) {
        holdReceiver.stop();
        holdReceiver = null;
      }
      if (null != followReceiver) {
        followReceiver.stop();
        followReceiver = null;
      }
      if (null != delegateReceiver) {
        delegateReceiver.stop();
        delegateReceiver = null;
      }
      if (null != lprReceiver) {
        lprReceiver.stop();
        lprReceiver = null;
      }
      if (null != threadPool) {
        threadPool.stop();
        threadPool = null;
      }
    }

  }

  @Override
  public void suspend() {

  }

  @Override
  public void unplug() {

  }

}
