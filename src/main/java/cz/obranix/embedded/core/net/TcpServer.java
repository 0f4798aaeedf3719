package cz.obranix.embedded.core.net;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.LogWriter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.ThreadPool;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.WorkQueue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Base implementation for a multi-threaded TCP server. A particular TcpServer
 * implementation is created by extending this class.
 * <p/>
 * TcpServer is an intermediate level class, applications should extend it to
 * implement their particular server layer.
 */
public abstract class TcpServer {
    /**
     * Default backlog value.
     */
    public static int DEFAULT_BACKLOG = 60;
    /**
     * Log writer the server writes log messages into.
     */
    public LogWriter log = new LogWriter() {

        @Override
        public String formatMsg(final String message) {
            // For example a server named "web" on port 8080 logs "web TCP:8080 message.".
            return TcpServer.this.name + " TCP" + ":" + listenPort + " " + message + ".";
        }
    };
    private String name;
    private int listenPort;
    private WorkQueue workQueue;
    private int backlog;

    public TcpServer(final String name) {
        this.name = name;
    }

    public TcpServer() {
        // A server created without a name gets a counter-based one.
        this(Integer.toString(Utils.nextCounterValue()));
    }

    /**
     * Returns the server port (tcp listener port) configured with the server
     * instance.
     *
     * @return the tcp port configured.
     */
    public int getListenPort() {
        return listenPort;
    }

    /**
     * Returns a tcp protocol listener for our server.
     * <p/>
     * You can override this method to provide your own tcp/ip listener
     * implementation.
     *
     * @return a TcpListener instance, capable to listen on the socket.
     */
    public TcpListener getListener() {
        return new TcpListener();
    }

    /**
     * Creates a work item handling the given accepted socket; the listener
     * schedules it to the WorkQueue.
     *
     * @param socket accepted socket the item should handle.
     * @return a TcpWorkItem bound to this server.
     * @throws IOException in case the socket is closed, etc.
     */
    public abstract TcpWorkItem getTcpWorkItem(Socket socket) throws IOException;

    /**
     * Returns the server name, used for logging and internal purposes.
     *
     * @return server's name for internal use (logging).
     */
    public String getName() {
        return name;
    }

    /**
     * Returns true if our worker queue is paused.
     *
     * @return true if the workQueue exists and is paused at the moment.
     */
    public boolean isPaused() {
        // false before start() and after stop(), when there is no queue.
        return workQueue == null ? false : workQueue.isPaused();
    }

    public boolean isStarted() {
        // Started means a listener exists; stop() clears it.
        return listener != null;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setPaused(final boolean paused) {
        if (workQueue == null) {
            return;
        }
        workQueue.setPaused(paused);
    }

    /**
     * Opens a TCP socket listener for our server.
     *
     * @param port the listener port.
     */
    public void start(final int port) {
        start(port, -1);
    }

    /**
     * Accepts connections on its own daemon thread and turns each accepted socket into a work
     * item.
     */
    public class TcpListener implements Runnable {
		/**
		 * The socket our instance is listening on.
		 */
		public volatile ServerSocket srvSocket;
		private Thread thread;
		private WorkQueue workQueue;

		/**
		 * Holds a server socket between creation and successful bind, so run()'s finally can close
		 * it if binding fails.
		 */
		public ServerSocket ss = null; // for killing

		@SuppressWarnings("resource")
		public Socket acceptSocket() throws IOException {
			// Binds lazily and rebinds after the server socket was closed by an error or by
			// interrupt().
			if (srvSocket == null || srvSocket.isClosed()) {
				srvSocket = null;
				if (ss != null) {
					try {
						ss.close();
					} catch (IOException e) {
					}
				}
				ss = getSrvSocket();
				// Must be set before bind(); lets a restarted server bind the port while old
				// connections linger in TIME_WAIT.
				ss.setReuseAddress(true);
				// backlog and listenPort are set by TcpServer.start() before this listener is
				// created.
				ss.bind(new InetSocketAddress(getListenPort()), backlog);
				srvSocket = ss;
				ss = null;
				if (Thread.currentThread().isInterrupted()) {
					closeSrvSocket();
					throw new IOException("listener interrupted");
				}
				log.finer("listening on " + srvSocket.getInetAddress().getHostAddress());
			}

			final Socket soc = srvSocket.accept();
			log.finer("connection from remote host " + soc.getRemoteSocketAddress().toString() + "");
			return soc;
		}
		
		public void closeSrvSocket() {
			if (srvSocket != null) {
				try {
					srvSocket.close();
				} catch (IOException e) {
				}
			}
		}
		
		public ServerSocket getSrvSocket() throws IOException {
			return new ServerSocket();
		}

		/**
		 * Interrupts the current thread if started and closes the server socket.
		 */
		public void interrupt() {
			// An interrupt alone does not unblock accept(). Closing the server socket makes
			// accept() throw, and the interrupted check in run() then ends the loop.
			if (thread != null) {
				thread.interrupt();
			}

			closeSrvSocket();
		}

		@Override
		public void run() {
			long err = 0;
			try {
				synchronized (Terminal.appLock) {
				}
				log.debug("listener started");

				while (true) {
					Socket soc = null;
					try {
						// Thread.interrupted() also clears the flag.
						if (Thread.interrupted() || !AppState.isRunning()) {
							return;
						}

						soc = acceptSocket();
						getTcpWorkItem(soc).schedule();
					} catch (final IOException e) {
						if (Thread.interrupted() || !AppState.isRunning()) {
							return;
						}
						// err holds the time of the last logged warning, so a repeating failure is
						// logged only as often as Logger.mayRepeat() allows.
						if (Logger.mayRepeat(err, true)) {
							log.warning("exception in the listener thread", e);
							err = System.currentTimeMillis();
						}
						// The 5 s pause keeps a persistent failure, such as the port being taken,
						// from spinning the thread.
						Thread.sleep(5000);
					}
				}

			} catch (final InterruptedException e) {
				log.finer("listener thread interrupted");
			} catch (final Exception e) {
				// Any failure other than I/O or interruption is passed to Terminal.fail().
				final String err1 = log.formatMsg("uncaught exception in the TCP Listener thread");
				Terminal.getInstance().fail(err1, e);
			} finally {
				log.debug("listener thread terminating");
				if (thread != null) {
					thread = null;
				}

				// ss is non-null only when the thread ended between creating a server socket and
				// binding it.
				if (ss != null) {
					try {
						ss.close();
					} catch (IOException e) {
					}
				}

				closeSrvSocket();
			}
		}

		/**
		 * Starts the listeners thread.
		 */
		public void start() {
			workQueue = TcpServer.this.workQueue;
			// Each listener runs at most one thread; a second start() throws.
			if (thread != null) {
				throw new MyqException(log.formatMsg("listener already started, aborting"));
			}

			// create new listener
			thread = new Thread(this);
			thread.setName(name + ".Listener");
			thread.setDaemon(true);
			thread.start();
		}

		/**
		 * Stops the listener thread.
		 */
		public void stop() {
			interrupt();
		}
	}

    /**
     * The socket must be open when the item is created, and cleanup() always closes it.
     */
    public abstract class TcpWorkItem extends WorkQueue.QueueWorkItem {
        public final Socket socket;
        private boolean closeOnInterrupt;

        public TcpWorkItem(final Socket soc) throws IOException {
            // Qualified superclass call: the server's workQueue must already be set by start(), or
            // this throws NullPointerException.
            workQueue.super();
            if (soc == null || soc.isClosed()) {
                throw new IOException("No valid socket provided.");
            }
            socket = soc;
        }

        @Override
        public synchronized void cancel() {
            super.cancel();
            // By default cancel() leaves the socket open; see setCloseOnInterrupt().
            if (closeOnInterrupt) {
                close();
            }
        }

        @Override
        public void cleanup() {
            super.cleanup();
            close();
        }

        /**
         * Closes the active connection controlled by this item.
         */
        public void close() {
            // Safe to call repeatedly, since cancel() and cleanup() may both reach it.
            if (socket.isClosed()) {
                return;
            }
            log.finer("closing the socket.");
            Utils.close(socket);
        }

        /**
         * If set to true, the socket gets closed when the item is cancelled.
         * If the item is already running at the time this is set, the socket
         * gets closed immediately.
         *
         * @param close should the socket be closed on WorkItem's cancel()?
         * @throws InterruptedException
         */
        public void setCloseOnInterrupt(final boolean close) throws InterruptedException {
            // itemLock keeps the flag change and the running-state check together.
            synchronized (itemLock) {
                closeOnInterrupt = close;
                // state 30: the item is running
                if (closeOnInterrupt && 30 == getState()) {
                    // it's running, so close the socket now
                    close();
                }
            }
        }
    }

    /**
     * Opens a socket listener for our server.
     *
     * @param port the listener port.
     */
    public void start(final int port, final int min) {
        start(port, min, -1);
    }

    public void start(final int port, final int min, final int max) {
        start(port, min, max, -1, -1);
    }

    /**
     * Opens a socket listener for our server, creating a new WorkQueue for
     * servicing the jobs.
     *
     * @param port  the listener port.
     * @param min   first parameter passed to WorkQueue.start()
     * @param max   second parameter passed to WorkQueue.start()
     * @param keep  third parameter passed to WorkQueue.start()
     * @param queue the listen backlog, negative for the default.
     */
    public void start(final int port, final int min, final int max, final int keep, final int queue) {
        // public - sets up the queue
        final WorkQueue wq = new WorkQueue(name);
        // -1 passes an omitted limit through; WorkQueue decides what it means.
        wq.start(min, max, keep);
        start(port, wq, queue);
    }

    public void start(final int port, final ThreadPool pool) {
        start(port, pool, -1);
    }

    public void start(final int port, final ThreadPool pool, final int min) {
        start(port, pool, min, -1, -1);
    }

    /**
     * Opens a socket listener for our server, creating a new WorkQueue backed
     * by the given thread pool for servicing the jobs.
     *
     * @param port  the listener port.
     * @param pool  the thread pool backing the WorkQueue.
     * @param min   first limit passed to WorkQueue.start()
     * @param max   second limit passed to WorkQueue.start()
     * @param queue the listen backlog, negative for the default.
     */
    public void start(final int port, final ThreadPool pool, final int min, final int max, final int queue) {
        // public - sets up the queue
        final WorkQueue wq = new WorkQueue(name);
        wq.start(pool, min, max);
        start(port, wq, queue);
    }

    /**
     * Port, backlog and queue are stored before the listener is created, because the listener
     * reads them when its thread starts.
     */
    public void start(final int port, final WorkQueue workQueue, final int backlog) {
        // A negative value gives 60. Zero reaches bind(), where ServerSocket uses its
        // implementation default.
        this.backlog = backlog < 0 ? DEFAULT_BACKLOG : backlog;
        listenPort = port;
        this.workQueue = workQueue;
        // create new listener
        listener = getListener();

        // and start it
        listener.start();
    }

    /**
     * Non-null only between start() and stop().
     */
    private TcpListener listener;

    /**
     * Stops the listener thread.
     */
    public void stop() {
        // The listener is stopped first, so no new items are scheduled into a queue that is being
        // stopped.
        if (listener != null) {
            listener.stop();
            listener = null;
        }

        if (workQueue != null) {
            workQueue.stop(); // closes the associated workQueue
            // After this isPaused() returns false and setPaused() does nothing until the next
            // start().
            workQueue = null;
        }
    }

}
