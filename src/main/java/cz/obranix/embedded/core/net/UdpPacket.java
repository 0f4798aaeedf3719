/*
 * Holds a datagram's remote address, port and payload, with decode copying the given byte range
 * and encode returning the payload as is.
 */
package cz.obranix.embedded.core.net;

import cz.obranix.embedded.core.Utils;

import java.net.InetAddress;

public class UdpPacket {

  public InetAddress remoteAddr;
  public int remotePort;
  public byte[] data;

  public boolean decode(byte[] data, int offset, int len, UdpLogWriter log) {
    // Decoding succeeds only when Utils.duplicate returns a non-null copy.
    return (this.data = Utils.duplicate(data, offset, len)) != null;
  }

  public byte[] encode(UdpLogWriter log) {
    return data;
  }

  public int getMaxPacketLen() {
    return 1400;
  }
}
