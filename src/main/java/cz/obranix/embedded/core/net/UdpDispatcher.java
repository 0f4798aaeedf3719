package cz.obranix.embedded.core.net;

/**
 * Receives each decoded packet with its endpoint; the result reports whether the packet was
 * handled. Also notified on endpoint open and close.
 */
public interface UdpDispatcher {
	/**
	 * Returns the name of the dispatcher.
	 *
	 */
	public String getName();

	/**
	 * Perform the packet dispatching.
	 *
	 * @param udp           the UDP packet which will be processed.
	 * @param udpEndpoint   the endpoint the packet belongs to.
	 * @return true if the packet was dispatched, false otherwise.
	 */
	public boolean dispatch(UdpPacket udp, UdpEndpoint udpEndpoint);

	/**
	 * Notify the dispatcher that the endpoint has been opened.
	 */
	public void endpointOpenedCallback();

	/**
	 * Notify the dispatcher that the endpoint has been closed.
	 */
	public void endpointClosedCallback();
}
