package cz.obranix.embedded.core.net;

import cz.obranix.embedded.core.AppState;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * The wrapper above the UDP endpoint abstraction, the class controls opening
 * ports and enabling the IP broadcast on those.
 *
 */
public class UdpEndpoint {
	/**
	 * Logging of the related UDP socket communication.
	 */
	public UdpLogWriter log;
	/**
	 * Opened lazily by getSocket() and set to null by close(); guarded by this.
	 */
	private DatagramSocket socket;
	/**
	 * The UDP port used for binding the socket.
	 */
	public final int port;
	/**
	 * Name of the UDP endpoint, used inside logger.
	 */
	public final String name;

	public UdpEndpoint(final int port, final String name) {
		this.port = port;
		this.name = name;
		this.log = new UdpLogWriter() {
			@Override
			public String formatMsg(final String msg) {
				return "UDP " + UdpEndpoint.this.name + " " + msg + ".";
			}
		};
	}

	/**
	 * Closes the owned UDP socket, sends out a log message.
	 */
	public synchronized void close() {
		if (socket == null) {
			return;
		}
		log.debug("socket closing");
		try {
			socket.close();
		} finally {
			// Cleared even if close() throws, so the next getSocket() opens a fresh socket.
			socket = null;
		}
		log.debug("socket closed");
	}

	private synchronized DatagramSocket getSocket() throws IOException {
		// reuse the open socket, otherwise open a new one
		if (socket != null && !socket.isClosed()) {
			return socket;
		}
		log.debug("socket opening on port " + this.port);
		// Created unbound, because the address-reuse option only takes effect if set before
		// bind().
		socket = new DatagramSocket(null);
		socket.setBroadcast(true);
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(this.port));
		return socket;
	}

	/**
	 * Allocates and receives the packet via the UDP socket. </p>
	 *
	 * Logs the error messages if any.
	 *
	 * @return the packet if the packet is received and can be used, null
	 *         otherwise.
	 * @throws InterruptedException 
	 */
	public UdpPacket receive() throws InterruptedException {
		final UdpPacket ret = new UdpPacket();

		// null only when the thread was interrupted or the application stopped.
		if (!receive(ret)) {
			return null;
		}

		return ret;
	}

	private synchronized boolean send(UdpPacket pk) {
		return false;
	}

	/**
	 * Sends the packet via the UDP port, uses UdpPacket.encode(). On error the
	 * socket is closed; it gets reopened on the next use.
	 *
	 * Logs the abnormal situations, but does not throw exceptions out.
	 *
	 * @param udp        the packet to be sent. Not null.
	 * @return true if the packet was sent.
	 */
	public synchronized boolean send(final UdpPacket udp, final boolean free) {
		try {
			final byte[] outdata = udp.encode(this.log);
			final DatagramPacket data = new DatagramPacket(outdata, outdata.length, udp.remoteAddr, udp.remotePort);
			getSocket().send(data);
			log.resetTxErrorLogTime();
			return true;
		} catch (final Exception e) {
			// Dropping the socket makes the next send or receive open a new one.
			close();
			log.txError("error", e);
			return false;
		}
	}

	/**
	 * Receives a packet on the socket bound to the port given via the
	 * constructor. </p>
	 *
	 * Errors are logged, the socket is closed and reopened on the next
	 * attempt, and receiving goes on until a valid packet arrives or the
	 * thread is interrupted or the application stops.</p>
	 *
	 * @param udp the pre-instantiated packet to be filled
	 * @return true if a packet was received, false otherwise.
	 * @throws InterruptedException 
	 */
	public boolean receive(final UdpPacket udp) throws InterruptedException {

		// The loop exits only with a valid packet, on interruption or when the application stops.
		while (!Thread.currentThread().isInterrupted() && AppState.isRunning()) {
			try {
				// Datagrams longer than getMaxPacketLen() are truncated to that size.
				final DatagramPacket recPacket = new DatagramPacket(new byte[udp.getMaxPacketLen()],
						udp.getMaxPacketLen());
				getSocket().receive(recPacket);

				if (!udp.decode(recPacket.getData(), recPacket.getOffset(), recPacket.getLength(), this.log)) {
					// packets that fail to decode are silently ignored
					continue;
				}

				udp.remoteAddr = recPacket.getAddress();
				udp.remotePort = recPacket.getPort();

				// Packets with a null sender address or a sender port of 0 cannot be answered, so
				// they are skipped.
				if (udp.remoteAddr == null || udp.remotePort == 0) {
					log.rxError("received packet with empty remote address or zero remote port");
					continue;
				}

				log.resetRxErrorLogTime();
				return true;
			} catch (final Exception e) {
				// The socket is reopened on the next pass. The 800 ms pause keeps a persistent
				// error from spinning, and an interrupt during it is thrown to the caller.
				close();
				if (!Thread.currentThread().isInterrupted() && AppState.isRunning()) {
					log.rxError("error", e);
					Thread.sleep(800);
				}
			}
		}
		return false;
	}

}
