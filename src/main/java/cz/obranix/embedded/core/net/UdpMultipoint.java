/*
 * Shares one UDP endpoint among a set of dispatchers, with a daemon Receiver thread reading
 * packets and offering each to the dispatchers in turn until one reports it handled. open creates
 * the receiver, tells the dispatchers the endpoint opened, then starts the thread; close tells
 * them it is closing, interrupts the thread and closes the endpoint. pointLock guards the
 * dispatcher set and the receiver field, while callbacks and dispatching run on array snapshots
 * outside the lock.
 */
package cz.obranix.embedded.core.net;

import cz.obranix.embedded.core.AppState;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.Terminal;

import java.util.HashSet;

public class UdpMultipoint {

  public UdpEndpoint endpoint;

  private final HashSet dispatchers = new HashSet();
  private final Object pointLock = new Object();
  private Receiver receiver;

  /**
   * Copies the set under the lock so callers can loop and call dispatchers without holding
   * pointLock, and so adds or removes during that loop do not touch the copy.
   */
  private UdpDispatcher[] getDispatchers() {
    synchronized (pointLock) {
      return (UdpDispatcher[])dispatchers.toArray(new UdpDispatcher[dispatchers.size()]);
    }
  }

  public UdpMultipoint(int localPort, String name) {
    endpoint = new UdpEndpoint(localPort, name);
  }

  public void addDispatcher(UdpDispatcher dispatcher) {
    synchronized (pointLock) {
      dispatchers.add(dispatcher);
    }
  }

  /**
   * Dispatchers hear of the close before the endpoint is closed. Clearing receiver lets a later
   * open build a fresh thread.
   */
  public void close() {
    UdpDispatcher[] dp = getDispatchers();
    for (int ix = 0; ix < dp.length; ++ix) {
      dp[ix].endpointClosedCallback();
    }
    synchronized (pointLock) {
      if (receiver != null) {
        receiver.interrupt();
        receiver = null;
      }
      endpoint.close();
    }
  }

  /**
   * A second open while a receiver exists returns at once.
   */
  public void open() {
    Receiver r;
    synchronized (pointLock) {
      if (receiver != null) {
        return;
      }
      receiver = new Receiver();
      receiver.setName(endpoint.name + ".Receiver");
      receiver.setDaemon(true);
      r = receiver;
    }
    UdpDispatcher[] dp = getDispatchers();
    for (int ix = 0; ix < dp.length; ++ix) {
      dp[ix].endpointOpenedCallback();
    }
    // If close ran during the callbacks, receiver is null or a newer thread, so this one is never
    // started.
    synchronized (pointLock) {
      if (receiver == r) {
        r.start();
      }
    }
  }

  public void removeDispatcher(UdpDispatcher dispatcher) {
    synchronized (pointLock) {
      dispatchers.remove(dispatcher);
    }
  }

  public boolean send(UdpPacket packet, boolean replyRequired) {
    return endpoint.send(packet, replyRequired);
  }

  public class Receiver extends Thread {

    public void run() {

      try {
        // wait until the application lock is released
        synchronized (Terminal.appLock) {}
        endpoint.log.debug("multipoint receiver thread has started");

        // A null packet is skipped and the loop tests interruption and app state again.
        while (!isInterrupted() && AppState.isRunning()) {
          UdpPacket packet = endpoint.receive();
          if (packet == null) {
            continue;
          }
          if (Logger.isDebug()) {
            endpoint.log.debug(
              "dispatching packet from " + packet.remoteAddr.getHostAddress() + ":" + packet.remotePort);
          }
          UdpDispatcher[] dp = getDispatchers();
          boolean packetHandled = false;
          // The first dispatcher that returns true takes the packet and the rest are skipped; the
          // order comes from HashSet iteration, not from the order of addDispatcher calls.
          for (int ix = 0; ix < dp.length; ++ix) {
            try {
              if ((packetHandled = dp[ix].dispatch(packet, endpoint))) {
                if (Logger.isDebug()) {
                  endpoint.log.debug(
                    "packet from " + packet.remoteAddr.getHostAddress() + ":" + packet.remotePort +
                      " processed by the dispatcher " + dp[ix].getName());
                }
                break;
              }
            } catch (Exception e) {
              // InterruptedException is caught here as an Exception, so the flag is set again to
              // end the outer loop; any other exception is logged and the next dispatcher is
              // tried.
              if (e instanceof InterruptedException) {
                this.interrupt();
                break;
              }
              endpoint.log.rxError("exception in the packet dispatcher", e);
            }
          }
          if (!packetHandled && Logger.isDebug()) {
            endpoint.log.debug(
              "RX packet from " + packet.remoteAddr.getHostAddress() + ":" + packet.remotePort +
                " not dispatched, discarding");
          }
        }
      } catch (InterruptedException ie) {
        endpoint.log.finer("multipoint receiver thread interrupted");
      } catch (Exception e) {
        // Any other uncaught failure is passed to Terminal.fail instead of ending the thread
        // silently.
        Terminal.getInstance().fail(endpoint.log.formatMsg("uncaught exception in the multipoint receiver thread"), e);
      } finally {
        endpoint.log.debug("multipoint receiver thread is terminating");
      }
    }
  }
}
