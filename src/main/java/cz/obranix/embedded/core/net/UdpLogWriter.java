package cz.obranix.embedded.core.net;

import cz.obranix.embedded.core.LogWriter;
import cz.obranix.embedded.core.Logger;

/**
 * A UDP logger, features enabling being called in a cycle repeatedly (jobs, RX
 * packets). Repeated error messages are limited via Logger.mayRepeat().
 *
 */
public abstract class UdpLogWriter extends LogWriter {
	/**
	 * Time of the last logged error, reset to 0 after a successful receive or send.
	 */
	private long rxErrorLogTime;
	private long txErrorLogTime;

	/**
	 * Called after each success, so Logger.mayRepeat() judges the next failure from a cleared
	 * time.
	 */
	public synchronized void resetRxErrorLogTime() {
		this.rxErrorLogTime = 0;
	}

	public synchronized void resetTxErrorLogTime() {
		this.txErrorLogTime = 0;
	}

	/**
	 * Logs a receiving (RX) error message, without an exception. Uses
	 * Logger.mayRepeat(). Should be used when there's a true risk of doing
	 * RX error cycle, eg. due to receive() being called in a loop.
	 *
	 * @param msg
	 *            - RX error message
	 */
	public void rxError(final String msg) {
		rxError(msg, null);
	}

	/**
	 * Logs a sending (TX) error message, without an exception. Uses
	 * Logger.mayRepeat().
	 *
	 * @param msg
	 *            - TX error message
	 */
	public void txError(final String msg) {
		txError(msg, null);
	}

	/**
	 * Logs a receiving (RX) error message with the exception. Uses
	 * Logger.mayRepeat(). Should be used when there's a true risk of doing
	 * RX error cycle, eg. due to receive() being called in a cycle.
	 * <p/>
	 * When it is known that the flow will not be repeated, the information can
	 * be logged via error() for the identical messages.
	 *
	 * @param msg
	 *            - RX error message
	 * @param e
	 *            - exception which occurred
	 */
	synchronized public void rxError(final String msg, final Exception e) {
		if (!Logger.mayRepeat(rxErrorLogTime)) {
			return;
		}
		synchronized (this) {
			rxErrorLogTime = System.currentTimeMillis();
		}
		error("RX " + msg, e);
	}

	/**
	 * Logs a sending (TX) error message with the exception. Uses
	 * Logger.mayRepeat().
	 *
	 * @param msg
	 *            - TX error message
	 * @param e
	 *            - exception which occurred
	 */
	public void txError(final String msg, final Exception e) {
		// The check and the timestamp update share one lock, so two threads failing together log
		// only once.
		synchronized (this) {
			if (!Logger.mayRepeat(txErrorLogTime)) {
				return;
			}
			txErrorLogTime = System.currentTimeMillis();
		}
		// The message itself is written outside the lock.
		error("TX " + msg, e);
	}
}
