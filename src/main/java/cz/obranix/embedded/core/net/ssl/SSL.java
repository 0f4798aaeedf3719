/*
 * Builds three SSL contexts and hands out socket factories, sockets and connection settings from
 * them. The first uses the platform's default key and trust managers. The second trusts only one
 * CA certificate from configuration. The third uses a trust manager that accepts every chain.
 * start creates all three under contextLock, then registers HttpsProtocolSocketFactory as the
 * commons-httpclient "https" protocol on port 443; stop clears them and unregisters it. getContext
 * falls back to the vendor context, so it returns null only when that one is null: before start,
 * after stop, or when its creation failed. Every factory is wrapped in TLSSocketFactory, which
 * keeps only TLS protocols enabled on each socket.
 */
package cz.obranix.embedded.core.net.ssl;

import cz.obranix.embedded.core.CoreModule;
import cz.obranix.embedded.core.LogWriter;
import cz.obranix.embedded.core.Logger;
import cz.obranix.embedded.core.PropManager;
import cz.obranix.embedded.core.Properties;
import cz.obranix.embedded.core.Terminal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.protocol.Protocol;

public class SSL implements CoreModule {
	public static final int CONTEXT_VENDOR = 0;
	public static final int CONTEXT_CUSTOM = 1;
	public static final int CONTEXT_ALL = 2;

	/**
	 * Adds the prefix "SSL " to every message written through this writer.
	 */
	public static final LogWriter logWriter = new LogWriter() {
		@Override
		public String formatMsg( String msg ) {
			return "SSL " + msg;
		}
	};

	/**
	 * Static, so one lock serves every instance; it guards the context fields in getContext,
	 * start, stop, reconfigure, restart and setSSLContext, and is re-entered when setSSLContext
	 * calls getContext.
	 */
	public static final Object contextLock = new Object();

	/**
	 * Public and so also readable without taking contextLock.
	 */
	public ContextHolder vendorSslContext;
	public ContextHolder customSslContext;
	private ContextHolder allSslContext;

	/**
	 * Created in start; setSSLContext applies it only to connections given the trust-all context.
	 */
	private HostnameVerifier defaultHostVerifier;

	public static SSL instance;

	/**
	 * Logs each host name at debug level and accepts it.
	 */
	public static class TrustAllHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify( String hostname, SSLSession session ) {
			logWriter.debug( "Checking host name '" + hostname + "'." );

			//trust all hostnames
			return true;
		}
	}

	/**
	 * Both check methods return without throwing, so no certificate chain is rejected;
	 * getAcceptedIssuers returns null.
	 */
	public static class TrustAllTrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted( X509Certificate[] certs, String authType ) {
			//trust all clients
		}

		@Override
		public void checkServerTrusted( X509Certificate[] certs, String authType ) {
			//trust all servers
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

	}

	public static SSL getInstance() {
		return instance;
	}

	/**
	 * Unplugs the previous instance before replacing it. The argument must be non-null, because
	 * plug is called on it after the assignment.
	 */
	public static void setInstance(SSL instance) {
		if(SSL.instance != null) {
			SSL.instance.unplug();
		}
		SSL.instance = instance;
		instance.plug();
	}

	/**
	 * Returns the SSL context of the given type. A missing custom context falls back
	 * to the vendor context, a missing trust-all context to the vendor context.
	 */
	public ContextHolder getContext(int contextType) {
		synchronized (contextLock) {
		switch (contextType) {
			// A missing custom or trust-all context quietly resolves to the vendor context, which
			// may itself be null.
			case CONTEXT_CUSTOM:
				if(customSslContext != null) {
					return customSslContext;
				}
				return vendorSslContext;
			case CONTEXT_ALL:
				if(allSslContext != null) {
					return allSslContext;
				} else {
					return vendorSslContext;
				}
			case CONTEXT_VENDOR:
			default:
				return vendorSslContext;
		}
		}
	}

	public SSLSocket getSSLSocket(String host, int port, int contextType)
			throws IOException {
		Socket sock = new Socket(host, port);
		// If layering SSL fails, including with a runtime exception, the plain socket is closed so
		// it is not leaked.
		try {
			return getSSLSocket(sock, contextType);
		} catch (IOException | RuntimeException e) {
			sock.close();
			throw e;
		}
	}

	public SSLSocket getSSLSocket(Socket socket, int contextType)
			throws IOException {
		ContextHolder context = getContext(contextType);
		if(context == null) {
			throw new IOException("No SSL context found for socket");
		}
		SSLSocketFactory sf = context.getFactory();
		// The host is taken with getHostString, which does no reverse lookup. autoClose true means
		// closing the SSL socket also closes the plain one. No handshake is started here.
		return (SSLSocket) sf.createSocket(socket, ((InetSocketAddress) socket
				.getRemoteSocketAddress()).getHostString(), socket.getPort(), true);
	}

	/**
	 * No key managers are given, so no client certificate can be presented, and the trust-all
	 * manager accepts any server chain.
	 */
	public ContextHolder initAllContext()
			throws NoSuchAlgorithmException, KeyManagementException {
		SSLContext context;
		context = loadSSLContext("SSL");
		logWriter.finer("context provided by "+context.getProvider());
		context.init( null, new TrustManager[] {new TrustAllTrustManager()},
				new SecureRandom());

		logWriter.finer("TrustAll SSL context loaded successfully");
		return new ContextHolder(context);
	}

	/**
	 * Parses serverCert as X.509 from its default-charset bytes into an empty in-memory keystore
	 * under the alias "CaCertificate". Trust managers built from that keystore accept only chains
	 * leading to that certificate. A null or unparsable string throws, and callers log the error.
	 */
	public ContextHolder initCustomContext(String serverCert)
			throws UnrecoverableKeyException, CertificateException,
			KeyStoreException, NoSuchAlgorithmException, IOException, 
			KeyManagementException {
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		//import cert
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate cert = (X509Certificate) cf
				.generateCertificate(new ByteArrayInputStream(serverCert.getBytes()));

		ks.load(null, null);
		//add cert to key store
		ks.setCertificateEntry("CaCertificate", cert);

		//set key store to trust manager
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(ks);
		TrustManager[] trustManager = trustManagerFactory.getTrustManagers();
		KeyManagerFactory kmf;
		try {
			// Tries "SunX509" first, then falls back to the platform's default key manager
			// algorithm where that name is absent.
			kmf = KeyManagerFactory.getInstance("SunX509");
		} catch(NoSuchAlgorithmException e) {
			String algorithm = KeyManagerFactory.getDefaultAlgorithm();
			logWriter.finer("SunX509 algorithm not found; using default algorithm: "+algorithm);
			kmf = KeyManagerFactory.getInstance(algorithm);
		}
		// The keystore holds only a certificate entry, so these key managers have no private key
		// to present.
		kmf.init(ks, null);
		KeyManager[] keyManager = kmf.getKeyManagers();
		SSLContext context;

		context = loadSSLContext("TLS");

		context.init(keyManager, trustManager, new SecureRandom());

		logWriter.finer("Custom SSL context loaded successfully");
		return new ContextHolder(context);
	}

	public ContextHolder initVendorContext()
			throws NoSuchAlgorithmException, KeyManagementException {
		SSLContext context;
		context = loadSSLContext("SSL");
		// Null key and trust managers make SSLContext use the platform defaults.
		context.init( null, null, new SecureRandom());

		logWriter.finer("Vendor SSL context loaded successfully");
		return new ContextHolder(context);
	}

	public SSLContext loadSSLContext(String protocol) throws NoSuchAlgorithmException {
		return SSLContext.getInstance(protocol);
	}

	@Override
	public void reconfigure(Properties oldProperties, Properties newProperties) {
		synchronized (contextLock) {
			try {
				// On failure the assignment is skipped, so the previous custom context stays in
				// use; the error is logged only at debug level.
				customSslContext = initCustomContext(newProperties.serverCertificateAuthority);
			} catch (Exception e) {
				logWriter.debug("Error loading custom context.",e);
			}
		}
	}

	@Override
	public void restart() {
		synchronized (contextLock) {
			try {
				// Same rebuild as reconfigure, but the certificate comes from PropManager and
				// failures are logged as errors.
				customSslContext = initCustomContext(PropManager.getInstance().getServerCertificateAuthority());
			} catch (Exception e) {
				logWriter.error("Error initializing MyQ SSL context",e);
			}
		}
	}

	public void setSSLContext(HttpsURLConnection http, int contextType) {
		synchronized (contextLock) {
			Logger.finer("Applying context: " +contextType+ " to connection");
			ContextHolder context = getContext(contextType);
			// With no context the connection keeps its existing factory and verifier.
			if(context == null) {
				Logger.error("No SSL context found for http connection");
				return;
			}
			http.setSSLSocketFactory( context.getFactory() );
			// Identity comparison: if the trust-all context is missing, getContext returns the
			// vendor holder instead, and the verifier is left unchanged.
			if(context == allSslContext) {
				http.setHostnameVerifier(defaultHostVerifier);
			}
		}
	}

	@Override
	public void start() {
		synchronized (contextLock) {
			logWriter.info("Initializing SSL Contexts");
			// A failure in the vendor context reaches the outer catch and Terminal.fail. Failures
			// in the custom or trust-all context are only logged, and start continues.
			try {
				vendorSslContext = initVendorContext();

				try {
					customSslContext = initCustomContext(PropManager.getInstance().getServerCertificateAuthority());
					if(customSslContext == null) {
						logWriter.finer("No custom SSL Context loaded.");
					}
				} catch ( Exception e ) {
					logWriter.error( "Custom context could not be loaded", e);
				}

				try {
					allSslContext = initAllContext();
				} catch ( Exception e ) {
					logWriter.error( "TrustAll context could not be loaded", e );
				}
			} catch (Exception e) {
				Terminal.getInstance().fail("Error loading SSL context",e);
			}

			// Runs even when context creation failed, so the protocol is registered regardless.
			defaultHostVerifier = new TrustAllHostnameVerifier();

			// This factory looks up SSL.getInstance() and CONTEXT_CUSTOM on each socket, so it
			// depends on this object being the registered instance.
			HttpsProtocolSocketFactory factory = new HttpsProtocolSocketFactory();
			Protocol customHttps = new Protocol("https", factory, 443);
			Protocol.registerProtocol("https", customHttps);
		}
	}

	@Override
	public void stop() {
		synchronized (contextLock) {
			// After this, getContext returns null, so getSSLSocket throws IOException and
			// setSSLContext logs an error and returns. defaultHostVerifier is kept.
			vendorSslContext = null;
			customSslContext = null;
			allSslContext = null;
			Protocol.unregisterProtocol("https");
		}
	}

	@Override
	public void plug() {}

	@Override
	public void unplug() {}

	@Override
	public void resume() {}

	@Override
	public void suspend() {}

	/**
	 * Unlike the socket overload, this returns before any handshake, which then happens on first
	 * I/O.
	 */
	public Socket startTLS(String host, int port, int contextType) throws IOException {
		return getSSLSocket(host, port, contextType);
	}

	public Socket startTLS(Socket socket, int contextType) throws IOException{
		SSLSocket ssl = getSSLSocket(socket, contextType);
		// Forces the handshake now so certificate or protocol errors surface here rather than on
		// the first read or write.
		ssl.startHandshake();

		return ssl;
	}

	/**
	 * Each create method delegates to the wrapped factory and passes the result through
	 * setProtocol before returning it.
	 */
	public static class TLSSocketFactory extends SSLSocketFactory {
		public final SSLSocketFactory socketFactory;

		public TLSSocketFactory( SSLSocketFactory socketFactory ) {
			super();
			this.socketFactory = socketFactory;
		}

		@Override
		public Socket createSocket( Socket socket, String host, int port, boolean autoClose ) throws IOException {
			SSLSocket sslSocket = (SSLSocket) socketFactory.createSocket( socket, host, port, autoClose );
			setProtocol( sslSocket );

			return sslSocket;
		}

		@Override
		public String[] getDefaultCipherSuites() {
			return socketFactory.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return socketFactory.getSupportedCipherSuites();
		}

		/**
		 * Keeps the enabled protocols whose names start with "TLS". For example, {SSLv3, TLSv1,
		 * TLSv1.2} becomes {TLSv1, TLSv1.2}. If none match, the enabled list is left as it was and
		 * a warning is logged.
		 */
		public final void setProtocol( SSLSocket sslSocket ) {
			String[] supportedProtocols = sslSocket.getEnabledProtocols();

			ArrayList<String> newProtocols = new ArrayList<String>();
			for(int i = 0; i < supportedProtocols.length; i++) {
				String protocol = supportedProtocols[i];
				if(protocol.startsWith( "TLS" )) {
					newProtocols.add( protocol );
				}
			}
			if(!newProtocols.isEmpty()) {
				sslSocket.setEnabledProtocols( newProtocols.toArray( new String[] {} ) );
			} else {
				logWriter.warning( "TLSv1 protocol not found, might cause error connecting to server" );
			}
		}

		@Override
		public Socket createSocket( String host, int port ) throws IOException {
			SSLSocket sock = (SSLSocket) socketFactory.createSocket( host, port );
			setProtocol( sock );
			return sock;
		}

		@Override
		public Socket createSocket( String host, int port, InetAddress localHost, int localPort ) throws IOException {
			SSLSocket sock = (SSLSocket) socketFactory.createSocket( host, port, localHost, localPort );
			setProtocol( sock );
			return sock;
		}

		@Override
		public Socket createSocket( InetAddress host, int port ) throws IOException {
			SSLSocket sock = (SSLSocket) socketFactory.createSocket( host, port );
			setProtocol( sock );
			return sock;
		}

		@Override
		public Socket createSocket( InetAddress address, int port, InetAddress localAddress, int localPort ) throws IOException {
			SSLSocket sock = (SSLSocket) socketFactory.createSocket( address, port, localAddress, localPort );
			setProtocol( sock );
			return sock;
		}
	}

	/**
	 * Wraps the context's factory once at construction, so every caller of getFactory shares the
	 * same TLSSocketFactory.
	 */
	public static class ContextHolder {
		private final SSLContext context;
		private final SSLSocketFactory factory;

		public ContextHolder(SSLContext context) {
			this.context = context;
			this.factory = new TLSSocketFactory( context.getSocketFactory() );
		}

		public SSLContext getContext() {
			return context;
		}

		public SSLSocketFactory getFactory() {
			return factory;
		}

	}

}
