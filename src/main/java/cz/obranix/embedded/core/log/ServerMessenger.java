/*
 * Collects server log entries from any thread and sends them in batches to the server's HTTP log
 * service from one daemon worker thread. send adds an entry to a shared list unless the calling
 * thread has opted out. The worker waits on that list, takes everything in it while holding its
 * monitor, and posts that snapshot when the terminal is online. start must be called to create the
 * worker, and stop clears the running flag and wakes the worker so its loop ends.
 */
package cz.obranix.embedded.core.log;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.net.dto.ServerLogEntry;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class ServerMessenger {
   private static final int MAX_CACHED_ENTRIES = 100;
   private volatile boolean running = false;
   private Thread serverMessenger;
   private final List serverLogEntries = new LinkedList();
   /**
    * Per-thread opt-out flag. A thread that never set it reads null here, and send treats that as
    * allowed.
    */
   private final ThreadLocal skipSendingServerLogs = new ThreadLocal();

   private void sendInternal(ServerLogEntry entry) {
      List lock = this.serverLogEntries;
      synchronized(lock) {
         // entries beyond the cache limit are dropped
         if (this.serverLogEntries.size() < 100) {
            this.serverLogEntries.add(entry);
         }

         // Runs even when the entry was dropped, so a full list still wakes the worker to drain
         // it.
         this.serverLogEntries.notifyAll();
      }
   }

   public void disableServerSendForCurrentThread() {
      this.skipSendingServerLogs.set(Boolean.TRUE);
   }

   public void flush() {
      List lock = this.serverLogEntries;
      synchronized(lock) {
         this.serverLogEntries.notifyAll();
      }
   }

   public void send(ServerLogEntry entry) {
      Boolean skip = (Boolean)this.skipSendingServerLogs.get();
      if (skip == null || !skip) {
         this.sendInternal(entry);
      }

   }

   public void start() {
      this.running = true;
      this.serverMessenger = new Thread(new ServerMessenger.ServerMessengerRunnable());
      this.serverMessenger.setDaemon(true);
      this.serverMessenger.start();
   }

   public void stop() {
      this.running = false;
      // The worker may be blocked in wait. Waking it lets it see running as false and leave the
      // loop.
      this.flush();
   }

   public class ServerMessengerRunnable implements Runnable {
      public ServerMessengerRunnable() {
      }

      public void run() {
         // Every send call made on the worker thread is ignored, so nothing this thread sends is
         // ever queued.
         ServerMessenger.this.disableServerSendForCurrentThread();

         try {
            while(ServerMessenger.this.running) {
               ServerLogEntry[] entries = null;
               List lock = ServerMessenger.this.serverLogEntries;
               synchronized(lock) {
                  // The wait happens once, not in a loop. After a flush the list may still be
                  // empty, which gives a zero-length array that is skipped below.
                  if (ServerMessenger.this.serverLogEntries.isEmpty() && ServerMessenger.this.running) {
                     ServerMessenger.this.serverLogEntries.wait();
                  }

                  entries = (ServerLogEntry[])ServerMessenger.this.serverLogEntries.toArray(new ServerLogEntry[ServerMessenger.this.serverLogEntries.size()]);
                  // The snapshot is copied and cleared under the lock, but posting happens outside
                  // it, so senders are not blocked during network I/O.
                  ServerMessenger.this.serverLogEntries.clear();
               }

               try {
                  // When the terminal is missing or offline, the entries already taken are not
                  // retried and are lost.
                  if (entries.length > 0 && Terminal.getInstance() != null && Terminal.getInstance().isOnline()) {
                     Terminal.getInstance().getHttpPackageService().logMessage(PropManager.getInstance().getTerminalId(), entries);
                  }
               } catch (IOException e) {
                  Logger.error("Failed sending log message to server", e);
               }
            }
         } catch (InterruptedException e) {
            Logger.debug("ServerMessenger thread interrupted", e);
            // Restores the interrupt status that wait cleared before the thread ends.
            Thread.currentThread().interrupt();
         }

         Logger.debug("ServerMessenger thread terminating.");
      }
   }
}
