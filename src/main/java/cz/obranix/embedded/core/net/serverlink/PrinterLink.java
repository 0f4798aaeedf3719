/*
 * Accepts print connections on a TCP port and forwards each stream to a destination host,
 * decompressing it on the way. start builds a StandardLink, whose getTcpWorkItem wraps each
 * accepted socket in a StandardWorkItem. Its init reads a length-prefixed JSON header, resolves
 * the destination, lets processHeader switch the client to TLS on request, and only then calls the
 * base init. The source-to-destination channel runs through InflatingForwarder, which reads the
 * client data through an InflaterInputStream. One process-wide instance is kept in a static field
 * and swapped through setInstance.
 */
package cz.obranix.embedded.core.net.serverlink;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.MyqException;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.device.Device;
import cz.obranix.embedded.core.net.NetUtils;
import cz.obranix.embedded.core.net.TcpForwarderBase;
import cz.obranix.embedded.core.net.TcpServer;
import cz.obranix.embedded.core.net.ssl.SSL;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.zip.InflaterInputStream;

import org.json.JSONObject;

public class PrinterLink implements CoreModule {
	public static int LISTEN_PORT = 10040;
	public static int LISTEN_PORT_SECURE = 10041;
	/**
	 * Upper bound in bytes on the JSON print header; init rejects a longer or negative length
	 * before it allocates the buffer.
	 */
	public static int MAX_HDR_LEN = 10000;

	public static PrinterLink instance;
	
	public static PrinterLink getInstance() { return instance; }
	
	/**
	 * Unplugs the previous instance before replacing it and then plugs the new one, so this path
	 * leaves one plugged instance at a time.
	 */
	public static void setInstance(PrinterLink inst) {
		if(null != instance) instance.unplug();
		instance = inst;
		instance.plug();
	}
	
	public PrinterLink(String name) {
		this.name = name;
	}
	
	@Override public void plug() {}
	@Override public void unplug() {}

	@Override public void reconfigure(Properties oldProperties, Properties newProperties) {}
	/**
	 * Builds a fresh StandardLink on each start, listening on LISTEN_PORT; stop discards it, so a
	 * later start rebuilds it.
	 */
	@Override public void start() {
		standardLink = new StandardLink(name);
		standardLink.start(LISTEN_PORT, -1, 1);
	}
	
	@Override public void stop() {
		if(null != standardLink) {
			standardLink.stop();
			standardLink = null;
		}
	}
	
	@Override public void restart() {}
	@Override public void suspend() {}
	@Override public void resume() {}
	
	private final String name;
	private StandardLink standardLink;
	
	public abstract class PrinterLinkForwarderBase extends TcpForwarderBase {

		public PrinterLinkForwarderBase(String name) {
            super(name);
        }
	    
	    @Override public abstract TcpWorkItem getTcpWorkItem(Socket clientSocket) throws IOException;

	    public class InflatingForwarder extends Forwarder {
	        
	        public InflatingForwarder(String name, Socket inSock, Socket outSock) {
                super(name, inSock, outSock);
            }

	        @Override public synchronized InputStream getInputStream() throws IOException { return inflaterInputStream; }
	                
	        private InflaterInputStream inflaterInputStream;
	        
	        /**
	         * Creates the inflater before super.run so that getInputStream has a stream to return.
	         * It closes the inflater in finally whether forwarding ends normally or with an
	         * exception, and the exception is logged under the outer link's logger.
	         */
	        @Override public void run() {
	            try {
                    inflaterInputStream = new InflaterInputStream(inSocket.getInputStream());
                    super.run();
                } catch(Exception e) {
                    PrinterLinkForwarderBase.this.log.error("exception in the TCP forwarder channel " + name, e);
                } finally {
                    Utils.close(inflaterInputStream);
                }
	        }
	    }

	    public class PrintWorkItem extends ForwarderWorkItem {
            
            public PrintWorkItem(Socket socket) throws IOException {
                super(socket);
            }
            
            /**
             * The header is read as an int length followed by a buffer of that length, decoded as
             * UTF-8 JSON. This happens on the plain stream, before processHeader may replace src
             * with a TLS socket.
             */
            @Override public void init() throws Exception {
                final InputStream is = src.getInputStream();
                
                final int hdrLen = Utils.readInt(is);
                if(hdrLen < 0 || PrinterLink.MAX_HDR_LEN < hdrLen)
                    throw new MyqException("Invalid print stream header length (" + hdrLen + ").");
                
                final byte[] h = new byte[hdrLen];
                Utils.readBuff(is, h);
                
                final String header = new String(h, "UTF-8");
                if(Logger.isDebug()) log.debug("received print stream header " + header);
                
                final JSONObject o = new JSONObject(header);
                final String dstAddrStr = o.optString("destinationAddress");
                // An empty or missing destinationAddress means this host itself; otherwise the
                // text is resolved. The result must equal this host's address or pass the validity
                // check, or the connection is refused with an exception.
                dstAddress = Utils.isNullOrEmpty(dstAddrStr) ? Device.getInstance().getThisHostAddress(false) : NetUtils.getHostAddr(dstAddrStr);
                if(!Device.getInstance().getThisHostAddress().equals(dstAddress) && !NetUtils.isValidHostAddr(dstAddress, false))
                    throw new MyqException("Invalid destination address '" + dstAddrStr +  "' in the print stream header.");
                
                // Defaults to port 9100 when the header has no destinationPort.
                dstPort = o.optInt("destinationPort", 9_100);
                // Subclass hook; it runs before super.init, so any change to src, such as starting
                // TLS, is in place when forwarding starts.
                processHeader(o); 
                
                super.init();
            }
            
	        public void processHeader(JSONObject hdr) throws IOException {}
	        
            @Override public InetAddress getDstAddress() { return dstAddress; }
            @Override public int getDstPort() { return dstPort; }

            @Override public Forwarder getSrcDstForwarder(String name, Socket inSock, Socket outSock) { 
                return new InflatingForwarder(name, inSock, outSock);
            }
            
            public InetAddress dstAddress;
            public int dstPort;
        }
	}
	
	public class StandardLink extends PrinterLinkForwarderBase {

        public StandardLink(String name) {
            super(name);
        }
        
        public class StandardWorkItem extends PrintWorkItem {
            
            public StandardWorkItem(Socket socket) throws IOException {
                super(socket);
            }

            @Override public void processHeader(JSONObject hdr) throws IOException {
                final String encrMode = hdr.optString("encryption", "none");
                // A header with encryption "ssl", in any letter case, upgrades the client socket
                // to TLS; any other value, or none, keeps plain TCP.
                if("ssl".equalsIgnoreCase(encrMode)) {
                    src = SSL.getInstance().startTLS(src, 1);
                }
            }
        }
        
        @Override public TcpWorkItem getTcpWorkItem(Socket socket) throws IOException {
            return new StandardWorkItem(socket);
        }
	    
	}
}
