package cz.obranix.embedded.core.net;

import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.net.ssl.SSL;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

/**
 * Een naar netwerkgerelateerde utils.
 */
public class NetUtils {

  private static final String DEFAULT_DATA_TYPE = "application/octet-stream";
  /**
   * Closing delimiter, followed by a line holding a single dot. The qualified name
   * NetUtils.MULTIPART_BOUNDARY is what allows using a field declared below. Because that field is
   * a compile-time constant, its text is already in place here rather than null.
   */
  private static final String MESSAGE_BOUNDARY =
    "\r\n--" + NetUtils.MULTIPART_BOUNDARY + "--\r\n.\r\n";
  private static final String MULTIPART_BOUNDARY =
    "MessageXxXPartXxXBoundary";
  /**
   * Every boundary written in the body derives from MULTIPART_BOUNDARY, so this header and the
   * body stay in step.
   */
  public static final String MULTIPART_CONTENT_TYPE =
    "multipart/form-data; boundary=" + MULTIPART_BOUNDARY;
  /**
   * Opens the body with the text part named "p" that carries the param bytes. Its 116 characters
   * are part of every length getMimeBodyLength reports.
   */
  private static final String PARAM_BOUNDARY =
    "--" + MULTIPART_BOUNDARY + "\r\n" +
    "content-disposition: form-data; name=\"p\"\r\n" +
    "content-type: text/plain; charset=\"UTF-8\"\r\n\r\n"
    ;

  /**
   * Times of the last error and interface-list log, passed to Logger.mayRepeat to throttle
   * repeats. netErrorLogTime is shared by several methods.
   */
  private static long netErrorLogTime;
  private static long netIntfLogTime;
  public static final InetAddress ZERO_ADDR;
  /**
   * Serializes interface enumeration in getThisHostAddrs and name lookups in getHostAddr. Probing
   * connects run while it is held, so a lookup can wait behind them.
   */
  private static final Object netLock = new Object();

  static {
    InetAddress zeroAddr = null;
    try {
      // getByAddress rejects only arrays not 4 or 16 bytes long, so with four bytes ZERO_ADDR ends
      // up as 0.0.0.0.
      zeroAddr = Inet4Address.getByAddress(new byte[] { 0, 0, 0, 0 });
    } catch (UnknownHostException e) {
      // no idea when this can happen; ignore
    }
    ZERO_ADDR = zeroAddr;
  }


  /**
   * Kontroluje, zda je server dostupný. Při neúspěchu bude pečkat timeout 10s.
   * @param addr IP adresa serveru.
   * @param port Port serveru.
   * @return true, pokud je server dostupný.
   */
  public static boolean canConnect(final InetAddress addr, final int port) {
    return canConnect(addr, port, 10000);
  }


  /**
   * Vrátí počet shodných bitů z rozsahu [0-8*počet bajtů]. Když bajty nemají stejnou délku,
   * tak vrátí 0 bitů.
   * @param bytes1 Seznam bajtů 1.
   * @param bytes2 Seznam bajtů 2.
   * @return Počet shodných bitů (v rozsahu [0-8*počet bajtů]).
   */
  private static int countEqualBits(final byte[] bytes1, final byte[] bytes2) {
    if ((bytes1 == null) || (bytes2 == null) ||
        (bytes1.length != bytes2.length))
      return 0;
    int numBits = 0;
    for (int i = 0, n = Math.min(bytes1.length, bytes2.length); i < n; i++) {
      numBits += 8;
      if (bytes1[i] == bytes2[i])
        continue;
      // Masking to 0..255 keeps the right shift of a negative byte from pulling in sign bits.
      int x = 0xFF & bytes1[i];
      int y = 0xFF & bytes2[i];
      while (x != y) {
        numBits--;
        x >>= 1;
        y >>= 1;
      }
      break;
    }
    return numBits;
  }


  /**
   * Header of the data part. The leading CRLF ends the param part. The same value fills name and
   * filename, "attachment" when null or empty, and the content type falls back to
   * DEFAULT_DATA_TYPE.
   */
  private static final String getDataBoundary(final String contentType, final String name) {
    return "\r\n--" + MULTIPART_BOUNDARY + "\r\n" +
        "content-disposition: file" +
        "; name=\"" +(Utils.isNullOrEmpty(name) ? "attachment" : name)+ "\""+
        "; filename=\"" +(Utils.isNullOrEmpty(name) ? "attachment" : name)+ "\""+
        "\r\n" +
        "content-transfer-encoding: binary" + "\r\n" +
        "content-type: " +(Utils.isNullOrEmpty(contentType) ? DEFAULT_DATA_TYPE : contentType)+ "\r\n\r\n";
  }


  /**
   * Vrátí adresu hostu.
   * @param addr Název hosta.
   * @return Adresa hosta.
   */
  public static InetAddress getHostAddr(final String addr) {
    return getHostAddr(addr, false, false);
  }


  /**
   * Byte length of the body without preamble: param part, data part header and closing delimiter.
   * Characters count as bytes because DataOutputStream.writeBytes writes one byte per char.
   * contentType and name must match what is then written, or the count diverges.
   */
  public static int getMimeBodyLength(final int paramLength, final int dataLength, final String contentType, final String name) {
    return PARAM_BOUNDARY.length() + paramLength + getDataBoundary(contentType, name).length() + dataLength + MESSAGE_BOUNDARY.length();
  }


  /**
   * Z dané sady cíloých adres vybere tu, která je nejlépe dostupná ze seznamu adres.
   * @param addresses Seznam adres, z kterých by se mělo spojit.
   * @param dstAddresses Seznam cílových adres k výběru.
   * @param forceIPv4 Příznak vyžadovat adresy protokolu IPv4.
   * @return Nejlépe dostupná adresa z cílové sady.
   */
  public static InetAddress getNearestDst(final InetAddress[] addresses, final InetAddress[] dstAddresses, final boolean forceIPv4) {
    // A null or empty candidate list gives null.
    if ((null == dstAddresses) || (0 == dstAddresses.length))
      return null;

    if ((addresses != null) && (0 != addresses.length)) {
      InetAddress bestDstAddress = null;
      int bestNumBits = 0;
      // Destinations are scanned from last to first, and a tie replaces the best because of `<=`,
      // so among equally near destinations the lowest index wins. Since the count starts at 0, any
      // valid pair gives a result even with no common bits. Null comes back only when no pair of
      // valid addresses exists.
      for (int iDstAddr = dstAddresses.length; iDstAddr-- > 0; )
        if (isValidHostAddr(dstAddresses[iDstAddr], forceIPv4))
          for (int i = 0; i < addresses.length; i++)
            if (isValidHostAddr(addresses[i], forceIPv4)) {
              int numBits = countEqualBits(dstAddresses[iDstAddr].getAddress(), addresses[i].getAddress());
              if (bestNumBits <= numBits) {
                bestDstAddress = dstAddresses[iDstAddr];
                bestNumBits = numBits;
              }
            }

      return bestDstAddress;
    }

    // we don't need to find the nearest destination - let's just use the 1st one.
    for (int i = 0; i < dstAddresses.length; i++)
      if (isValidHostAddr(dstAddresses[i], forceIPv4))
        return dstAddresses[i];

    return null;
  }


  /**
   * Vrátí adresu lokálního hostu.
   * @param prvAddr Požadavek na privátní adresu (nikoliv adresu záložky).
   * @return Adresa hosta nebo null, když není nalezena.
   */
  public static InetAddress getThisHostAddr(final boolean prvAddr) {
    return getThisHostAddr(prvAddr, -1);
  }


  /**
   * Vrátí seznam všech lokálních adres daného hostu.
   * @param useAll True, pokud se mají poskytnout všechny adresy (vč. neplatných, jako je např.
   *               loopback nebo multicast), jinak jen platné adresy.
   * @param checkPort Port, na který se má zkusit připojit adresa (pro ověření platnosti adresy); -1 znamená vynechat.
   * @return Seznam lokálních adres daného hostu.
   */
  public static InetAddress[] getThisHostAddrs(final boolean useAll, final int checkPort) {
    // get the host address
    synchronized(netLock) {
      Enumeration<NetworkInterface> intfEnum = null;
      try {
        // A failure or a null enumeration gives an empty array, never null. The error is logged
        // only as often as Logger.mayRepeat allows.
        intfEnum = NetworkInterface.getNetworkInterfaces();
        if (intfEnum == null) {
          if (Logger.mayRepeat(netErrorLogTime)) {
            netErrorLogTime = System.currentTimeMillis();
            Logger.error("No local network interface found.");
          }
          return new InetAddress[0];
        }
      } catch (Exception ex) {
        if (Logger.mayRepeat(netErrorLogTime)) {
          netErrorLogTime = System.currentTimeMillis();
          Logger.error("Error enumerating local network interfaces.", ex);
        }
        return new InetAddress[0];
      }

      // addresses takes every address, and validAddrs only feeds the "(invalid)" marks in the log.
      // ipv4Addrs is returned without useAll, so then only valid IPv4 addresses come back, never
      // IPv6 ones.
      ArrayList<InetAddress> addresses = new ArrayList<InetAddress>();
      ArrayList<InetAddress> validAddrs = new ArrayList<InetAddress>();
      ArrayList<InetAddress> ipv4Addrs = new ArrayList<InetAddress>();
      while (intfEnum.hasMoreElements()) {
        NetworkInterface iface = intfEnum.nextElement();
        Enumeration<InetAddress> addrEnum = iface.getInetAddresses();
        if (addrEnum == null) continue;

        // obtain all addresses for the iface
        while (addrEnum.hasMoreElements()) {
          InetAddress addr = addrEnum.nextElement();
          addresses.add(addr);
          // With checkPort above 0, each address is also probed by a connect with a 10 s timeout,
          // all while netLock is held.
          if ((addr instanceof Inet4Address) && (isValidHostAddr(addr, true, checkPort))) {
            ipv4Addrs.add(addr);
            validAddrs.add(addr);
          } else if (isValidHostAddr(addr, false, checkPort)) {
            validAddrs.add(addr);
          }
        }
      }

      if (Logger.isFiner() && Logger.mayRepeat(netIntfLogTime)) {
        netIntfLogTime = System.currentTimeMillis();
        int num = addresses.size();
        StringBuffer sb = new StringBuffer(
          "Local network interfaces enumerated (found ").append(num).append(": ");
        for (int i = 0; i < num; i++) {
          InetAddress addr = addresses.get(i);
          sb.append((0 == i) ? "" : ", ").append(addr.getHostAddress()).append(
            (validAddrs.contains(addr)) ?  "" : " (invalid)");
        }
        Logger.finer(sb.append(").").toString());
      }

      // Having no addresses at all gives the same empty array as a failed enumeration, under the
      // same log throttle.
      if (addresses.size() == 0) {
        if (Logger.mayRepeat(netErrorLogTime)) {
          netErrorLogTime = System.currentTimeMillis();
          Logger.error("No local network interfaces found during enumeration.");
        }
        return new InetAddress[0];
      }

      return (useAll) ?
        addresses.toArray(new InetAddress[addresses.size()]) :
        ipv4Addrs.toArray(new InetAddress[ipv4Addrs.size()]);
    }
  }


  /**
   * Testuje, zda je řetězec ve tvaru IPv4 adresy.
   */
  public static boolean isIPv4Address(final String ipaddr) {
    // Exactly four dot-separated parts, each parsing to 0..255. parseInt also accepts a leading
    // sign or zeros, so "+1" and "010" pass as octets. An empty part fails to parse and rejects
    // the string.
    final String[] tokens = Utils.split(ipaddr, ".", 0, true);
    if (4 != tokens.length) return false;
    for (int i = 0; i < 4; i++) {
      try {
        int x = Integer.parseInt(tokens[i]);
        if ((0 > x) || (255 < x)) return false; 
      } catch (final NumberFormatException e) {
        return false;
      }
    }
    return true;
  }


  /**
   * Testuje, zda je řetězec ve tvaru IPv6 adresy.
   */
  public static boolean isIPv6Address(final String ipaddr) {
    // Between 2 and 8 colon-separated groups, each at most four hex digits in either case. An
    // empty token stands for the "::" compression: a leading or trailing pair of empty tokens
    // consumes it, and any further empty token rejects the string.
    final String[] tokens = Utils.split(ipaddr, ":", 0, true);
    if (8 < tokens.length) return false;
    if (2 > tokens.length) return false;
    boolean minusExpected = false;
    int from = 0, to = tokens.length;
    if (tokens[0].isEmpty() && tokens[1].isEmpty()) {
      minusExpected = true;
      from = 2;
    } else if (tokens[tokens.length-1].isEmpty() && tokens[tokens.length-2].isEmpty()) {
      minusExpected = true;
      to -= 2;
    }
    for (int i = from; i < to; i++) {
      // An accepted empty group still reaches the hex check, which passes because the token has no
      // characters.
      if (tokens[i].isEmpty())
        if (minusExpected)
          return false;
        else
          minusExpected = true;
      String lc = tokens[i].toLowerCase();
      if (lc.length() > 4) return false;
      for (int j = 0; j < lc.length(); j++) {
        final char c = lc.charAt(j);
        if (((c < '0') || (c > '9')) && ((c < 'a') || (c > 'f')))
          return false;
      }
    }
    return true;
  }


  /**
   * Udává, zda je zadaná adresa adresou tohoto hosta.
   * @param addr Adresa k otestování (platná i neplatná adresa - loopback, multicast).
   * @return Udává, zda je zadaná adresa adresou tohoto hosta.
   */
  public static boolean isLocalAddress(final InetAddress addr) {
    // Wildcard and loopback count as local without asking the interfaces. A SocketException from
    // the lookup gives false.
    if (addr == null) return false;

    if (addr.isAnyLocalAddress() || addr.isLoopbackAddress())
      return true;

    // now try to find the interface for the address
    try {
      return (null != NetworkInterface.getByInetAddress(addr));
    } catch (SocketException ex) {
      return false;
    }
  }


  /**
   * Test platnosti lokální adresy. Adresa nesmí být ani <code>null</code>, multicast a loopback.
   * @param addr Lokální adresa.
   * @return Udává platnost adresy.
   */
  public static boolean isValidHostAddr(final byte[] addr, final boolean use_ipv4)
  {
    try {
      // Only 4 or 16 bytes pass, and only 4 when use_ipv4 is set, so getByAddress never gets a
      // length it rejects. Port -1 means no connection probe.
      if (addr != null && (!use_ipv4 || 4 == addr.length) && (4 == addr.length || 16 == addr.length))
        return isValidHostAddr(InetAddress.getByAddress(addr), use_ipv4, -1, 0);
    } catch (UnknownHostException ex) {
      if (Logger.isDebug())
        Logger.debug("Invalid address.", ex);
    }
    return false;
  }


  /**
   * Otevře HTTP/S spojení na URI.
   * @param uri URI
   * @return HTTP/S spojení.
   * @throws IOException
   */
  public static HttpURLConnection openConnection(final URI uri) throws IOException {
    return openConnection(uri.toURL());
  }


  /**
   * Zapíše zprávu ve formátu MIME/Multipart, umožňující včlenit potenciálně velký soubor v
   * případě, že nechceme najednou držet celý obsah zprávy pohromadě v paměti.
   * @param preamble Text tzv. 'preamble' před parametrem zprávy (např. text hlavičky HTTP).
   * @param param Parametr zprávy, obvykle JSON.
   * @param out Výstupní stream.
   * @return Obsah spotřebovaných (zapsaných) fyzických bajtů.
   * @throws IOException
   */
  public static int writeMimeMessage(final String preamble, final byte[] param, final OutputStream out)
  throws IOException {
    // Body without a data part: param part and closing delimiter only. The returned count adds
    // preamble characters, each written as one byte by writeBytes. A null param throws
    // NullPointerException before anything is written.
    int bytes = getMimeBodyLength(param.length);

    final DataOutputStream dos = new DataOutputStream(out);
    if (null != preamble) {
      dos.writeBytes(preamble);
      bytes += preamble.length();
    }

    dos.writeBytes(PARAM_BOUNDARY);
    dos.write(param);

    dos.writeBytes(MESSAGE_BOUNDARY);
    dos.flush();

    return bytes;
  }


  /**
   * Kontroluje, zda je server dostupný.
   * @param addr IP adresa serveru.
   * @param port Port serveru.
   * @param timeout Timeout spojení v ms.
   * @return true, pokud je server dostupný.
   */
  public static boolean canConnect(final InetAddress addr, final int port, final int timeout) {
    // Any exception from connect, including timeout and refusal, gives false, and the socket goes
    // to Utils.close in every case. A timeout of 0 makes Socket.connect wait without limit.
    if (null == addr) return false;
    Socket s = null;
    try {
      s = new Socket();
      s.connect(new InetSocketAddress(addr, port), timeout);
      if (Logger.isVerbose())
        Logger.verbose("Successfuly connected to address " + addr.getHostAddress() + ".");
      return true;
    } catch (final Exception e) {
      if (Logger.isVerbose())
        Logger.verbose("Unable to connect to address " + addr.getHostAddress() + ".");
      return false;
    } finally {
      Utils.close(s);
    }
  }


  /**
   * Vrátí adresu lokálního/vzdáleného hostu.
   * @param addr Název hosta.
   * @param prvAddr Požadavek na privátní adresu (nikoliv adresu záložky).
   * @param zeroIfNA Příznak vrátit adresu 0000.0000 v případě nenalezení adresy; jinak null.
   * @return Adresa hosta nebo null/0000.0000, když není nalezena.
   */
  public static InetAddress getHostAddr(final String addr, final boolean prvAddr, final boolean zeroIfNA) {
    return (getHostAddr(addr, prvAddr, zeroIfNA, -1, -1));
  }


  /**
   * Vrátí lokální adresu, která je nejblíže adrese serveru.
   * @param prvAddr Požadavek na privátní adresu (nikoliv adresu záložky).
   * @param viewPort Port do VIEW/Content Serveru.
   * @return Adresa dosažitelná.
   */
  public static InetAddress getThisHostAddr(final boolean prvAddr, final int viewPort) {
    final PropManager pm = PropManager.getInstance();
    final String serverName = pm.getServerName();
    InetAddress[] dstAddrs = null;
    try {
      // An empty server name or a failed lookup leaves the server list null, and then
      // getNearestDst returns the first valid local address.
      dstAddrs = (Utils.isNullOrEmpty(serverName)) ? null : InetAddress.getAllByName(serverName);
    } catch (final Exception e) {
      Logger.error("DNS query for the server address failed.", e);
    }
    final InetAddress[] thisAddrs = Device.getInstance().getThisHostAddresses(prvAddr, viewPort);
    // Local addresses are the candidates and server addresses the reference, so the result is the
    // local address sharing the longest prefix with any server address. prvAddr also acts as the
    // IPv4-only flag.
    return getNearestDst(dstAddrs, thisAddrs, prvAddr);
  }


  /**
   * Otevře HTTP/S spojení na URI.
   * @param uri URI
   * @param trustAll <code>true</code> pro ignorování kontroly platnosti služebního certifikátu.
   * @return HTTP/S spojení.
   * @throws IOException
   */
  public static HttpURLConnection openConnection(final URI uri, final boolean trustAll) throws IOException {
    return openConnection(uri.toURL(), trustAll);
  }


  /**
   * Vrátí adresu lokálního/vzdáleného hostu.
   * @param addr Název hosta.
   * @param prvAddr Požadavek na privátní adresu (nikoliv adresu záložky).
   * @param zeroIfNA Příznak vrátit adresu 0000.0000 v případě nenalezení adresy; jinak null.
   * @param chkViewPort Port, na který se má zkusit připojit adresa (pro ověření platnosti adresy); -1 znamená vynechat.
   * @param viewPort Port do VIEW/Content Serveru.
   * @return Adresa hosta nebo null/0000.0000, když není nalezena.
   */
  public static InetAddress getHostAddr(final String addr, final boolean prvAddr,
      final boolean zeroIfNA, final int chkViewPort, final int viewPort) {
    if (Logger.isDebug())
      Logger.debug("Resolving host name "+addr+".");
    InetAddress naddr = null;
    InetAddress zaddr = null;
    try {
      // new byte[4] is 0.0.0.0. It is returned instead of null whenever zeroIfNA is set, on every
      // failing path including exceptions.
      zaddr = InetAddress.getByAddress(new byte[4]);
      if ((addr==null) || (addr.length()==0)) {
        if (Logger.isDebug())
          Logger.debug("Host name empty (not resolved).");
        return (zeroIfNA ? zaddr : naddr);
      }
      // Local addresses are taken before resolution and probed on chkViewPort. They only rank
      // candidates when the name yields several addresses or its single address fails the test.
      final InetAddress []ifaceAddrs = Device.getInstance().getThisHostAddresses(prvAddr, chkViewPort);

      // May be a dotted decimal address (IPv4/6).
      InetAddress []addrs;
      synchronized(netLock) {
        addrs = InetAddress.getAllByName(addr);
      }
      if ((addrs != null)) {
        // A single resolved address is used as is if it passes the test. prvAddr doubles as the
        // IPv4-only flag, and viewPort, when above 0, as a probe port with a 10 s timeout.
        // Otherwise the nearest IPv4 candidate is picked, then, unless prvAddr is set, the nearest
        // of any family.
        naddr = ((1 == addrs.length) && (isValidHostAddr(addrs[0], prvAddr, viewPort))) ? addrs[0] : null;
        if (naddr == null)
          naddr = getNearestDst(ifaceAddrs, addrs, true);
        if ((naddr == null) && !prvAddr)
          naddr = getNearestDst(ifaceAddrs, addrs, false);

        if (naddr == null) {
          Logger.finer("Host name "+addr+" not resolved.");
          return (zeroIfNA ? zaddr : naddr);
        }

        if (Logger.isDebug())
          Logger.debug("Host name "+addr+" resolved to "+naddr.getHostAddress()+".");
        return naddr;
      }
      if (Logger.isDebug())
        Logger.debug("Host name resolution didn't yeld any results.");
      return (zeroIfNA ? zaddr : naddr);
    } catch (final Exception x) {
      if (Logger.mayRepeat(netErrorLogTime)) {
        netErrorLogTime = System.currentTimeMillis();
        Logger.error("Error resolving host name " + addr + ".", x);
      }
    }

    return (zeroIfNA ? zaddr : naddr);
  }


  /**
   * Otevře HTTP/S spojení na URI.
   * @param url URL
   * @return HTTP/S spojení.
   * @throws IOException
   */
  public static HttpURLConnection openConnection(final URL url) throws IOException {
    return openConnection(url, false);
  }


  /**
   * Test platnosti lokální adresy. Adresa nesmí být ani <code>null</code>, multicast a loopback.
   * @param addr Lokální adresa.
   * @param prvAddr Požadavek na privátní adresu (nikoliv adresu záložky).
   * @return Udává platnost adresy.
   */
  public static boolean isValidHostAddr(final InetAddress addr, final boolean prvAddr) {
    // A timeout of 0 is harmless here because port -1 skips the probe.
    return isValidHostAddr(addr, prvAddr, -1, 0);
  }


  public static HttpURLConnection openConnection(final URL url, final boolean trustall) throws IOException {
    final HttpURLConnection conn = (HttpURLConnection )url.openConnection();
    // Only HTTPS connections get an SSL context, mode 2 when trustall and 1 otherwise. A URL whose
    // connection is not an HttpURLConnection fails the cast with ClassCastException.
    if (conn instanceof HttpsURLConnection)
      SSL.getInstance().setSSLContext((HttpsURLConnection )conn, trustall ? 2 : 1);
    return conn;
  }


  /**
   * Test platnosti lokální adresy. Adresa nesmí být ani <code>null</code>, multicast a loopback.
   * (typicky pro loopback a multicast).
   * @param addr Lokální adresa.
   * @param use_ipv4 Udává, zda je preferována adresa protokolu IPv4 oproti adrese protokolu IPv6 (tj.
   *                 že adresa je platná pouze z hlediska tohoto parametru).
   * @param checkViewPort Port, na který se má zkusit připojit adresa (pro ověření platnosti adresy); -1 znamená vynechat.
   * @return Udává platnost adresy.
   */
  public static boolean isValidHostAddr(final InetAddress addr, final boolean use_ipv4, final int checkViewPort) {
    return isValidHostAddr(addr, use_ipv4, checkViewPort, 10000);
  }


  /**
   * Test platnosti lokální adresy. Adresa nesmí být ani null, multicast a loopback (typicky pro
   * loopback a multicast).
   * @param addr Lokální adresa.
   * @param use_ipv4 Udává, zda je preferována adresa protokolu IPv4 oproti adrese protokolu IPv6
   *                 (tj. že adresa je platná pouze z hlediska tohoto parametru).
   * @param chkViewPort Port, na který se má zkusit připojit adresa (pro ověření platnosti
   *                    adresy); -1 znamená vynechat.
   * @param suggestedTimeout Timeout spojení v ms.
   * @return Udává platnost adresy.
   */
  public static boolean isValidHostAddr(final InetAddress addr, final boolean use_ipv4,
      final int chkViewPort, final int suggestedTimeout) {
    if (addr == null) return false;
    final boolean isLoopback = addr.isLoopbackAddress();
    final boolean isLocal = addr.isAnyLocalAddress();
    final boolean isMulticast = addr.isMulticastAddress();
    if (Logger.isVerbose())
      Logger.verbose("Checking host address "+ addr.getHostAddress() +" ("+(!isLoopback)+" "+
          (!isLocal)+" "+(!isMulticast)+").");
    // Rejected before any probe: null, loopback, wildcard, multicast, and anything not IPv4 when
    // use_ipv4 is set. The verbose line prints each flag negated, so true means that test passed.
    if ((use_ipv4 && !(addr instanceof Inet4Address)) || isLoopback || isLocal || isMulticast)
      return false;
    final byte[] bAddr = addr.getAddress();
    final int [] b = new int [bAddr.length];
    for (int i = 0; i < b.length; i++)
      b[i] = 0xFF&bAddr[i];
    boolean result = false;
    for (int i = 0; i < b.length; i++)
      result = result || ((b[i] > 0) && (b[i] < 255));
    if (!result)
      return false;
    // we get address now, so interface is capable of working with the address
    return (chkViewPort <= 0) ? true :
        canConnect(addr, chkViewPort, suggestedTimeout);
  }


  /**
   * Zapíše zprávu ve formátu MIME/Multipart, umožňující včlenit potenciálně velký soubor v
   * případě, že nechceme najednou držet celý obsah zprávy pohromadě v paměti.
   * @param preamble Text tzv. 'preamble' před parametrem zprávy (např. text hlavičky HTTP).
   * @param param Parametr zprávy, obvykle JSON.
   * @param datain Vstupní stream pro přenos do výstupního streamu.
   * @param noBytes Kolik je pro přenos potřeba použít bajtů; 0 jsou všechny bajty vstupu.
   * @param ctype ContentType, informace pro server.
   * @param out Výstupní stream.
   * @return Obsah spotřebovaných (zapsaných) fyzických bajtů.
   * @throws IOException
   */
  public static int writeMimeMessage(final String preamble, final byte[] param,
      final InputStream datain, final int noBytes, final String ctype, final String filename,
      final OutputStream out)
  throws IOException, JSONException {
    return writeMimeMessage(preamble, param, datain, null, noBytes, ctype, filename, out);
  }


  /**
   * Zapíše zprávu ve formátu MIME/Multipart, umožňující včlenit potenciálně velký soubor v
   * případě, že nechceme najednou držet celý obsah zprávy pohromadě v paměti.
   * @param preamble Text tzv. 'preamble' před parametrem zprávy (např. text hlavičky HTTP).
   * @param param Parametr zprávy, obvykle JSON.
   * @param datawriter Datový objekt, který zapíše data do výstupního streamu.
   * @param noBytes Počet bajtů k přenosu (při zápisu přes datawriter se nepoužije).
   * @param ctype ContentType, informace pro server.
   * @param out Výstupní stream.
   * @return Obsah spotřebovaných (zapsaných) fyzických bajtů.
   * @throws IOException
   */
  public static int writeMimeMessage(final String preamble, final byte[] param,
      final DataStreamWriter datawriter, final int noBytes, final String ctype, final String filename,
      final OutputStream out)
  throws IOException, JSONException {
    return writeMimeMessage(preamble, param, null, datawriter, noBytes, ctype, filename, out);
  }


  /**
   * Zapíše zprávu ve formátu MIME/Multipart, umožňující včlenit potenciálně velký soubor v
   * případě, že nechceme najednou držet celý obsah zprávy pohromadě v paměti.
   * @param preamble Text tzv. 'preamble' před parametrem zprávy (např. text hlavičky HTTP).
   * @param param Parametr zprávy, obvykle JSON.
   * @param datain Vstupní stream pro přenos do výstupního streamu.
   * @param datawriter Datový objekt, který zapíše data do výstupního streamu.
   * @param noBytes Kolik je pro přenos ze vstupního streamu potřeba použít bajtů; 0 jsou všechny bajty vstupu.
   * @param ctype ContentType, informace pro server.
   * @param filename Název souboru při uložení (formální).
   * @param out Výstupní stream.
   * @return Obsah spotřebovaných (zapsaných) fyzických bajtů.
   * @throws IOException
   */
  private static int writeMimeMessage(final String preamble, final byte[] param,
      final InputStream datain, final DataStreamWriter datawriter, final int noBytes,
      final String ctype, final String filename, final OutputStream out) throws IOException, JSONException {
    int bytes = 0;

    // Counted with data length 0 and topped up with the bytes actually copied or written, since
    // the data length is not known up front.
    bytes += getMimeBodyLength(param.length, 0, ctype, filename);

    final DataOutputStream dos = new DataOutputStream(out);
    if (null != preamble) {
      dos.writeBytes(preamble);
      bytes += preamble.length();
    }

    dos.writeBytes(PARAM_BOUNDARY);
    dos.write(param);

    dos.writeBytes(getDataBoundary(ctype, filename));
    // datain wins when both sources are given. With neither, the data part header is written with
    // no content.
    if (datain != null) {
      bytes += Utils.copy(datain, dos, noBytes);
    } else if (datawriter != null) {
      bytes += datawriter.writeData(dos);
    }

    dos.writeBytes(MESSAGE_BOUNDARY);

    // Flushes but does not close, so out stays open for the caller.
    dos.flush();

    return bytes;
  }


  public static int getMimeBodyLength(final int paramLength) {
    // Example: a 100-byte param gives 116 (PARAM_BOUNDARY) + 100 + 36 (MESSAGE_BOUNDARY) = 252.
    return PARAM_BOUNDARY.length() + paramLength + MESSAGE_BOUNDARY.length();
  }

}
