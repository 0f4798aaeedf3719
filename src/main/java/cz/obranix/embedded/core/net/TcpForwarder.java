package cz.obranix.embedded.core.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * TCP Proxy/Forwarder.
 */
public class TcpForwarder extends TcpForwarderBase {

  /**
   * Written under the lock by setDestination and read through the synchronized getters, so a
   * change made in one thread is seen by others.
   */
  public InetAddress dstAddress;
  public int dstPort;

  /**
   * Vytvoří forwarder se zadaným jménem.
   * @param name Jméno serveru.
   */
  public TcpForwarder(final String name) {
    super(name);
  }


  /**
   * Informaci o cíli spojení, není v tomto případě potřeba.
   */
  public TcpForwarder() {
    // empty intentionally.
  }


  public synchronized InetAddress getDstAddress() {
    return this.dstAddress;
  }



  public synchronized int getDstPort() {
    return this.dstPort;
  }


  @Override
  public TcpServer.TcpWorkItem getTcpWorkItem(final Socket clientSkt) throws IOException {
    return new StaticForwarderWorkItem(clientSkt);
  }


  /**
   * Nastaví adresu pro další iterace (až do další výměny).
   * @param addr Adresa.
   * @param port Port.
   */
  public synchronized void setDestination(final InetAddress addr, final int port) {
    // addr must not be null, since the log line dereferences it before anything is stored.
    log.finer("TCP proxy setting destination "+addr.getHostAddress()+":"+port);
    this.dstAddress = addr;
    this.dstPort = port;
  }


  /**
   * Bound to its forwarder and asking it on every call, so it sees the destination current at that
   * moment, not at construction.
   */
  public class StaticForwarderWorkItem extends TcpForwarderBase.ForwarderWorkItem {

    public StaticForwarderWorkItem(final Socket clientSkt) throws IOException {
      super(clientSkt);
    }


    @Override
    public InetAddress getDstAddress() {
      return TcpForwarder.this.getDstAddress();
    }


    @Override
    public int getDstPort() {
      return TcpForwarder.this.getDstPort();
    }

  } // StaticForwarderWorkItem

} // TcpForwarder
