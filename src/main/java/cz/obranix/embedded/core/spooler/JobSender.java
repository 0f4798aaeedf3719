package cz.obranix.embedded.core.spooler;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;
import cz.obranix.embedded.core.ThreadPool;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.WorkItem;
import cz.obranix.embedded.core.WorkQueue;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.event.Subject;
import cz.obranix.embedded.core.net.NetUtils;
import cz.obranix.embedded.core.session.LoginSession;
import cz.obranix.embedded.core.session.LoginSessionsManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/* *
 * Sends jobs to various destinations.<br>
 *
 * Jobs sent by this class are actually LocalJob class eventually with PJL modifier.
 *
 * */

public class JobSender extends WorkQueue implements CoreModule {

	public static long PRINT_START_DELAY = 1000;
	public static int RAW_PORT = Integer.getInteger("device.raw.port", 9100);
	public static int SEND_QUEUE_SIZE = 255;


	public static final InetAddress SELF_ADDR = NetUtils.ZERO_ADDR; // will be translated inside send() to the local machine IP address
	/**
	 * Computed once at class initialisation from the RAW_PORT value at that time; changing
	 * RAW_PORT later does not update SELF_KEY.
	 */
	public static final String SELF_KEY = JobSender.getKey(SELF_ADDR, RAW_PORT);

	public static JobSender getInstance() {
		return instance;
	}


	// ==============
	// public methods
	// ==============


	// listener methods


	public void addJobSentListener(JobSentListenerBase listener) {
		jobSentSubject.add(listener);
	}

	public void addJobsSendingFailedListener(JobsSendingFailedListenerBase listener) {

		jobsSendingFailedSubject.add(listener);
	}

	public void addJobsSendingFinishedListener(JobsSendingFinishedListenerBase listener) {

		jobsSendingFinishedSubject.add(listener);
	}


	public void cancel(InetAddress addr) {
		cancel(addr, RAW_PORT);
	}

	public void cancelAll() {

		log.info("cancelling all job transactions");

        // we must be sure about the state of sendWorkItems, but also about the state of each worker item,
        // and if we sync the send lock first, then the item lock, it may end up in a deadlock
        // because workers sync only the item lock. We will sidestep this by copying the whole HashMap
		// atomically onto new array and freeing the lock

        SendWorkItem[] values;

        // obtain exclusive access to sendWorkItems
		log.verbose("obtaining send lock");

		synchronized (sendLock) {

            Collection c = sendWorkItems.values();

			// Copy and clear under the lock, then cancel outside it, so the send lock is never
			// held while an item's lock is taken.
			values = (SendWorkItem[]) c.toArray(new SendWorkItem[c.size()]);

            sendWorkItems.clear();

		} // synchronize sendLock

        for (int i = 0; i < values.length; ++i) {
            (values[i]).cancel();
        }
	}


	public SendWorkItem getWorkItem(InetAddress ip) {
		return getWorkItem(ip, RAW_PORT);
	}


	public boolean isSending(InetAddress ip) {
		return isSending(ip, RAW_PORT);
	}


	public SendWorkItem makeWorkItem(List jobs, InetAddress dst, int port, String key, PjlModifier modif) {
		return new SendWorkItem(jobs, dst, port, key, modif);
	}


	public void removeJobSentListener(JobSentListenerBase listener) {
		jobSentSubject.remove(listener);
	}

	public void removeJobsSendingFailedListener(JobsSendingFailedListenerBase listener) {

		jobsSendingFailedSubject.remove(listener);
	}

	public void removeJobsSendingFinishedListener(JobsSendingFinishedListenerBase listener) {

		jobsSendingFinishedSubject.remove(listener);
	}


	public SendWorkItem send(LocalJob job, InetAddress dst) throws InterruptedException {
		return send(job, dst, RAW_PORT);
	}

	/**
	 * Sends locally outgoing out of band raw print data to self.
	 * @param data output raw data
	 * @throws Exception
	 */
	public void sendRawToSelf(byte[] data) throws Exception
	{
		Socket socket = null;

		try
		{
			InetAddress myIp = Device.getInstance().getThisHostAddress();

			Logger.finer("Sending out of band raw print data to self at " + JobSender.getKey(myIp, RAW_PORT) + ".");

			// An invalid local address returns without throwing, so the caller cannot tell the
			// data was dropped.
			if (!NetUtils.isValidHostAddr(myIp, false)) {
				Logger.error("Destination not valid. Skipping");
				return;
			}

			socket = new Socket(myIp, RAW_PORT);

			OutputStream out = socket.getOutputStream();

			out.write(data);
		}
		finally
		{
			Utils.close(socket);
		}
	}


	public WorkItem sendToSelf(List jobs, PjlModifier modif) throws InterruptedException {

        SendWorkItem	item;

		// this will also translate the ip address listed in the work item to the actual address
		// of this device (especially useful for devices with multiple network interfaces)

		item = send(jobs, SELF_ADDR, RAW_PORT, modif);

		// nothing to print, return now
		if (jobs.size() == 0) return item;

		// wait for the item to reach the payload state and then give the printing some time to start
		item.waitState(20);
		Thread.sleep(PRINT_START_DELAY);

        return item;
    }


	// CoreModule implementation


	public void plug() {
	}


	public void reconfigure(Properties old, Properties props) {
	}


	public void restart() {
	}


	public void resume() {
	}


	public void start() {

		setName("JobSender");

		ThreadPool t_pool = Spooler.getInstance().getThreadPool();
		// Without the spooler pool, start() reports failure and the queue never starts, so
		// scheduled items never run.
		if (t_pool == null) { // just in case
			Terminal.getInstance().fail("Spooler thread pool not initialized.");
			return;
		}

		super.start(t_pool, Spooler.MIN_JOBSENDER_THREADS, SEND_QUEUE_SIZE);
	}


	public void stop() {
		super.stop();
	}


	public void suspend() {
	}


	public void unplug() {
	}


	// ==============================
	// per-destination public methods
	// ==============================


	public void cancel(InetAddress addr, int port) {

		SendWorkItem item = getWorkItem(addr, port);

		if (item == null) {
			if (Logger.isDebug()) log.debug("no active transaction to " + JobSender.getKey(addr, port) + " found, job transaction cancel request ignored");
			return;
		}

		log.info("cancelling job transaction to " + JobSender.getKey(addr, port));

		item.cancel();
	}


	public SendWorkItem getWorkItem(InetAddress addr, int port) {

		String key;

		key = JobSender.getKey(addr, port);

		// obtain exclusive access to sendWorkItems
		log.verbose("obtaining send lock");
		synchronized (sendLock) {
			return (SendWorkItem) sendWorkItems.get(key);
		}
	}


	public boolean isSending(InetAddress addr, int port) {

		WorkItem item = getWorkItem(addr, port);

		// An item that is still registered but no longer active counts as not sending.
		return item != null && item.isActive();
	}


	public SendWorkItem send(LocalJob job, InetAddress dst, int port) throws InterruptedException {

		List jobs = new ArrayList();
		jobs.add(job);
		return send(jobs, dst, port, null);

	}


	public SendWorkItem send(List jobs, InetAddress dst) throws InterruptedException {

		return send(jobs, dst, RAW_PORT, null);
	}


	public SendWorkItem send(List jobs, InetAddress dst, int port, PjlModifier modif) throws InterruptedException {

		SendWorkItem item;
		String key;
		InetAddress _dst;

		// The key is built from the address as given, before translation, so every send to
		// SELF_ADDR shares SELF_KEY whatever local address it resolves to; isSendingToSelf()
		// relies on this.
		key = JobSender.getKey(dst, port);

		// special address has been provided so we will operate on the actual local machine address

		if (SELF_ADDR.equals(dst)) {
			_dst = Device.getInstance().getLocalAddress(port, 1000);
		}
		else {
			_dst = dst;
		}

		// obtain exclusive access to sendWorkItems
		log.verbose("obtaining send lock");

		// Lock order here is send lock, then item lock. No code takes the send lock while holding
		// an item lock: cleanup() releases the item lock before taking the send lock. Keep it that
		// way to avoid deadlock.
		synchronized (sendLock) {

			// see if there already is an active item for the given host
			item = (SendWorkItem) sendWorkItems.get(key);

			if (item != null) {

				// we need exclusive access to the item
				log.verbose("obtaining item lock");

				synchronized (item.getLock()) {

					// An inactive item still in the map is replaced by a new one below; its
					// cleanup() later removes the entry only if it still maps to itself.
					if (item.isActive()) {// append the jobs at the end of the existing list and exit

						if (Logger.isDebug()) log.debug("adding " + jobs.size() + " jobs to existing work item " + key);
						item.jobs.addAll(jobs);
						return item;
					}
				} // synchronize item lock
			}

			// create and schedule a new work item to send the jobs

			if (Logger.isDebug()) log.debug("creating new work item for sending " + jobs.size() + " jobs to " + key);

			item = makeWorkItem(jobs, _dst, port, key, modif);

			sendWorkItems.put(key, item);
		}

		// Scheduled after the send lock is released, so the queue never runs under that lock.
		item.schedule();

		return item;
	}


	// =============
	// public static
	// =============

	public static void setInstance(JobSender inst) {

		// The previous instance is unplugged before being replaced. inst must not be null, or
		// plug() throws.
		if (instance != null) instance.unplug();

		instance = inst;
		instance.plug();
	}


	// =============
	// inner classes
	// =============


	public class SendWorkItem extends QueueWorkItem {


		private static final int CREATE_SOCKET_ATTEMPTS 	= 	20;
		/**
		 * Guarded by itemLock; send() appends here while payload() consumes from the head.
		 */
		private final ArrayList jobs						=	new ArrayList();
		private final InetAddress dst;
		private final int port;
		private final String key; 									// dst IP address and port
		private final PjlModifier modifier;
		private int	sentJobsCount;

		private boolean success ;

		private Socket socket;

        public SendWorkItem(List jobs, InetAddress dst, int port, String key, PjlModifier modif) {

			this.dst = dst;
			this.port = port;
			this.key = key;
			this.modifier = modif;

			// the jobs can be added even directly
			this.jobs.addAll(jobs);
		}

		/**
		 * Attempt to create a Socket to the given host and port.
		 *
		 * @return  A valid Socket object.
		 *
		 * @throws ConnectException 	If after 'CREATE_SOCKET_ATTEMPTS' the socket creation fails.
		 */
		private Socket createSocket() throws IOException
		{
			Socket resultSocket = null;
			ConnectException exc = null;

			// Attempts run from 1 to CREATE_SOCKET_ATTEMPTS, so 20 connections are tried with no
			// pause between them.
			int attempts = 1;

			// try to create the socket; should this fail, we will retry it CREATE_SOCKET_ATTEMPTS times before giving up
			while(attempts <= CREATE_SOCKET_ATTEMPTS)
			{

				try
				{
					Logger.debug("createSocket: Trying attempt: " + attempts);
					resultSocket = new Socket(this.dst, this.port);
					return resultSocket;
				}
				// Intercept the ConnectException and hold it in order to work with it later.
				catch (ConnectException connectException)
				{
					// Only ConnectException is retried; any other IOException leaves at once.
					// After the loop exc is always set, because the loop ends early only by
					// returning.
					exc = connectException;
					attempts++;
					Logger.error("createSocket: ConnectException", connectException);
				}

			};

			Logger.debug("createSocket: Not trying anymore");
			throw exc;
		}

		// ---- public methods ----

		public void cancel() {
			// Closing the socket unblocks a payload thread stuck writing to the printer.
			super.cancel();
			closeSocket();
		}


		public void cleanup() {

			super.cleanup();

			LocalJob unsent[];
			log.verbose("obtaining item lock");

			// obtain work item lock and collect the remaining jobs

			synchronized (itemLock) {

				unsent = (LocalJob[]) jobs.toArray(new LocalJob[0]);

				jobs.clear();

				closeSocket();
			}

			// obtain send lock and delete the item

			log.verbose("obtaining send lock");

			synchronized (sendLock) {

				// Another send() may already have replaced this entry with a newer active item for
				// the same key; removing it blindly would orphan that item.
				if (this.equals(sendWorkItems.get(key))) {
					sendWorkItems.remove(key);
				}

			} // synchronize sendLock

			// let listeners know sending has finished/failed
			if (unsent.length != 0) {
				// The subject's fields are shared by all items, so holding its monitor keeps
				// another item from overwriting them between the assignments and invokeEvent().
				synchronized (jobsSendingFailedSubject) {
					jobsSendingFailedSubject.dst = this.dst;
					jobsSendingFailedSubject.port = this.port;
					jobsSendingFailedSubject.unsent = unsent;
					jobsSendingFailedSubject.invokeEvent();
				}
			}

			synchronized (jobsSendingFinishedSubject) {
				jobsSendingFinishedSubject.dst = this.dst;
				jobsSendingFinishedSubject.port = this.port;
				jobsSendingFinishedSubject.invokeEvent();
			}
		}


		public void closeSocket() {

			// The check lets closeSocket() be called repeatedly, both from cancel() and from
			// cleanup().
			if (socket != null && !socket.isClosed()) {
				log.finer("closing the socket");
				Utils.close(socket);
			}
		}


		public String getKey() {
			return this.key;
		}


        public Object getLock() {
            return itemLock;
        }


        public PjlModifier getModifier() {
			return modifier;
		}


        public int getSentJobsCount() {
            synchronized (itemLock) {
                return sentJobsCount;
            }
        }


		public LocalJob[] getUnsentJobs() {

            log.verbose("obtaining item lock");

            LocalJob[] unsent;

            // obtain exclusive access to the item and get copy of the runtime properties

            synchronized (itemLock) {

                unsent = (LocalJob[]) jobs.toArray(new LocalJob[0]);
            }
            return unsent;
		}


        public boolean isFinishPending() {

			// This is not synchronized itself; payload() calls it while holding the item lock.
			return   jobs.isEmpty()
				|| Thread.interrupted()
				|| !AppState.isRunning();
		}


		public boolean isSendingToSelf() {
			return key.equals(JobSender.SELF_KEY);
		}


		public void payload() throws InterruptedException {

			log.finer("sending jobs to " + key + "..");

			LocalJob job = null;
			long jobSize, bytesSent = 0, startTs = System.currentTimeMillis();
			int jobsSent = 0;

			// continue scanning the job list

			while (true) {

				try {

	                log.verbose("obtaining item lock");

					// exclusive use of the item
					synchronized (itemLock) {

						// Checked before jobs.get(0), so an empty list ends the loop instead of
						// failing on get(0). Thread.interrupted() also clears the thread's
						// interrupt flag.
						if (isFinishPending())
							setState(30); // force item completion

						if (!isActive())
							break; // item has been cancelled or completed

						// The job is only read here, not removed; it stays at index 0 until
						// printed. send() only appends, so index 0 is stable. Printing runs
						// outside the item lock so the lock can be taken while a job is still
						// being written.
						job = (LocalJob) jobs.get(0);

						if (!job.isPrintable()) {

							if (Logger.isDebug()) log.debug(job.toString() + " not printable, skipping.");
							jobs.remove(0); // do not touch job, skip it
							continue;
						}

					} // synchronize itemLock

					// Captured before printing so the statistics use the size of the job actually
					// sent.
					jobSize = job.getDataSize();

					// print the job

					boolean result = print(job);

	                log.verbose("obtaining item lock");

					synchronized (itemLock) {

						if (result) {

							// if sending was cancelled, cancel() will flush the job list and exit the thread

							jobs.remove(0);
			                bytesSent += jobSize;
			                jobsSent++;
						}
						else {

							log.info("printing aborted");
							setState(30); // force item completion
							break;
						}
					}

					// raise job sent event

					synchronized (jobSentSubject) {
						jobSentSubject.dst = dst;
						jobSentSubject.port = port;
						jobSentSubject.job = job;
						jobSentSubject.invokeEvent();
					}

				} catch (Exception e) {

                    String userName;

                    LoginSession session = LoginSessionsManager.getInstance().getGuiSession();

                    if(session == null) {
                        userName = "unknown";
                    } else {
                        userName = session.getUserInfo().getUser().getFullname();
                    }

					log.error("Exception while trying to print the local job ID " + job.getId()
							+ ", job size " + Utils.formatByteCount(job.getDataSize(), true) + " for user " + userName , e);
					break;
				}
			}

			// log statistics

			log.info("jobs sending to " + key + " completed, sent " + jobsSent + " (" + Utils.formatByteCount(bytesSent, true)
					+ ") out of " + ( jobsSent + jobs.size() ) + " total in " + Utils.format((System.currentTimeMillis() - startTs) / (double) 1000, 2) + " seconds");
		}


		public boolean print(LocalJob job) throws Exception {

			if (Logger.isFiner()) Logger.finer(job.toString() + " starting network print.");

            log.verbose("obtaining item lock");

			// make sure cancel() does not slip in in the middle of socket creation and that
			// it may be properly forced to close the socket at any time

			synchronized (itemLock) {

				// The item lock is held for all connection attempts, so anything else waiting for
				// this lock blocks until connecting succeeds or gives up.
				socket = createSocket();
			}

			// Written outside the item lock so the socket can be closed by cancel() while a write
			// is blocked.
			job.print(socket.getOutputStream(), modifier);

            log.verbose("obtaining item lock");

			// make cancel() is not called while we are closing the socket and that
			// the socket is really closed by the time we exit this critical section

			synchronized (itemLock) {
				socket.close();
			}

			return true;
		}

    } // SendWorkItem



    /**
     * One instance per sender is reused for every event, so its fields are valid only while its
     * monitor is held.
     */
    public class JobSentSubject extends Subject {

		public InetAddress dst;
        public LocalJob job;
        public int port;


        public int invoke(Object listener) {

    		((JobSentListenerBase) listener).jobSent(dst, port, job);
        	return 0;
        }
    }


    public static abstract class JobSentListenerBase {

		public abstract void jobSent(InetAddress dst, int port, LocalJob job);
    }


    public class JobsSendingFailedSubject extends Subject {

		public InetAddress dst;
        public int port;
        public LocalJob[] unsent;


        public int invoke(Object listener) {

    		((JobsSendingFailedListenerBase) listener).jobsSendingFailed(dst, port, unsent);
        	return 0;
        }
    }


    public static abstract class JobsSendingFailedListenerBase {

		public abstract void jobsSendingFailed(InetAddress dst, int port, LocalJob[] unsent);
    }


    public class JobsSendingFinishedSubject extends Subject {


		public int port;
        public InetAddress dst;

        public int invoke(Object listener) {

    		((JobsSendingFinishedListenerBase) listener).jobsSendingFinished(dst, port);
        	return 0;
        }
    }


    public static abstract class JobsSendingFinishedListenerBase {

		public abstract void jobsSendingFinished(InetAddress dst, int port);
    }


    // private static

    private static String getKey(InetAddress addr, int port) {
         return addr.getHostAddress() + ":" + port;
    }


    // ===========
    // data fields
	// ===========

    private static JobSender instance;

	/**
	 * Maps destination keys to their current SendWorkItem; read and write it only while holding
	 * sendLock.
	 */
	private final HashMap sendWorkItems = new HashMap();

	public final Object sendLock = new Object(); // sync object for sendWorkItems access

	private final JobSentSubject jobSentSubject = new JobSentSubject();
    private final JobsSendingFailedSubject jobsSendingFailedSubject = new JobsSendingFailedSubject();
    private final JobsSendingFinishedSubject jobsSendingFinishedSubject = new JobsSendingFinishedSubject();



}
