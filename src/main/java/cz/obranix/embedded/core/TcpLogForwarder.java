/*
 * TCP server that streams pushed log messages live to each connected client. Every connection
 * becomes a work item that registers itself as a listener on init and removes itself on cleanup.
 * pushMessage hands each message to all listeners, which queue it in their own buffer and wake
 * their sending thread. That thread sends a start banner, then pops and writes one message at a
 * time until interrupted, the app stops or the client disconnects.
 */
package cz.obranix.embedded.core;

import cz.obranix.embedded.core.net.TcpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

public class TcpLogForwarder extends TcpServer {
	public interface MessageListener {
		void onMessage(String msg);
	}

	public class LogForwarderWorkItem extends TcpWorkItem implements MessageListener {
		public OutputStream outputStream;
		/**
		 * Per-connection queue with room for 127 entries, guarded by its own monitor, which
		 * onMessage and sendWaitingMessages share.
		 */
		public final CircularBuff messages = new CircularBuff(127);

		public LogForwarderWorkItem(Socket socket) throws IOException {
			super(socket);
		}

		private void sendStartLog() throws IOException {
			outputStream.write("\r\n\r\n\r\n[SYSTEM] Connection established. Starting live log.\r\n\r\n"
					.getBytes("UTF-8"));
			outputStream.flush();
		}

		private void sendWaitingMessages() throws InterruptedException, IOException {
			String msg;
			// Blocks until onMessage queues a message; the write happens after leaving the lock so
			// a slow client does not block producers.
			synchronized (messages) {
				while (messages.isEmpty()) {
					messages.wait();
				}
				msg = (String) messages.pop();
			}

			outputStream.write(msg.getBytes("UTF-8"));
			outputStream.flush();
		}

		@Override
		public void cleanup() {
			super.cleanup();
			removeListener(this);
		}

		@Override
		public void init() throws Exception {
			// TCP_NODELAY sends each small log write at once instead of letting Nagle's algorithm
			// hold it back.
			socket.setTcpNoDelay(true);
			setCloseOnInterrupt(true);
			outputStream = socket.getOutputStream();
			addListener(this);
		}

		@Override
		public void onMessage(String msg) {
			synchronized (messages) {
				messages.push(msg);
				messages.notifyAll();
			}
		}

		@Override
		public void payload() throws Exception {
			try {
				sendStartLog();
				while (!Thread.interrupted() && AppState.isRunning()) {
					sendWaitingMessages();
				}
			} catch (InterruptedException ex) {
				// Restores the interrupt flag that wait() cleared so the caller still sees the
				// interruption.
				Thread.currentThread().interrupt();
			} catch (IOException ex) {
				Logger.finer("Log forwarder remote host disconnected, closing the connection.");
			} finally {
				Utils.close(outputStream);
			}
		}
	}

	public final ArrayList listeners = new ArrayList();

	public TcpLogForwarder() {
	}

	public void addListener(MessageListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public TcpWorkItem getTcpWorkItem(Socket socket) {
		try {
			return new LogForwarderWorkItem(socket);
		} catch (Exception ex) {
			Logger.error("Unable to create a new work item.", ex);
		}
		return null;
	}

	public void pushMessage(String msg) {
		MessageListener[] tmp;
		synchronized (listeners) {
			// Listeners are copied under the lock and called outside it, so a listener being added
			// or removed does not interfere with delivery.
			tmp = (MessageListener[]) listeners.toArray(new MessageListener[0]);
		}
		for (int i = 0; i < tmp.length; i++) {
			tmp[i].onMessage(msg);
		}
	}

	public void removeListener(MessageListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	@Override
	public void start(int port) {
		super.start(port, 1);
	}

	@Override
	public void stop() {
		super.stop();
	}
}
