/*
 * Creates the single HttpClient used for a given RestContext. Plain "http" gets a default client.
 * Any other scheme gets a client whose thread-safe connection manager registers that scheme with
 * NoCheckSSLSocketFactory on the context's port. If building that factory throws, the exception is
 * only logged and a default client is returned instead. NoCheckSSLSocketFactory builds its sockets
 * from its own TLS SSLContext and, for layered sockets, runs the inherited hostname verifier on
 * them.
 */
package jp.co.velralio.ssdk.sample.wrapper.client.httpclient;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.log.Logger;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class RestHttpClient {
	/**
	 * Both fields are fixed at construction; the client is built once from the context.
	 */
	public final HttpClient client;
	public final RestContext context;

	public RestHttpClient(RestContext context) {
		if (context == null) {
			throw new NullPointerException("context must not be null.");
		}
		this.context = context;
		client = createHttpClient();
	}

	private HttpClient createHttpClient() {
		if (context == null) {
			return new DefaultHttpClient();
		} else if ("http".equals(context.getScheme())) {
			return new DefaultHttpClient();
		} else {

			KeyStore trustStore = null;
			SSLSocketFactory ssl = null;
			try {
				// create key store.
				trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				// Loading with a null stream initializes an empty store; a KeyStore must be loaded
				// before use.
				trustStore.load(null, null);

				ssl = new NoCheckSSLSocketFactory(trustStore);
			} catch (CertificateException e) {
				Logger.warn("Sample", "httpclient:RestHttpClient:" + e.toString());
			} catch (UnrecoverableKeyException e) {
				Logger.warn("Sample", "httpclient:RestHttpClient:" + e.toString());
			} catch (NoSuchAlgorithmException e) {
				Logger.warn("Sample", "httpclient:RestHttpClient:" + e.toString());
			} catch (KeyStoreException e) {
				Logger.warn("Sample", "httpclient:RestHttpClient:" + e.toString());
			} catch (KeyManagementException e) {
				Logger.warn("Sample", "httpclient:RestHttpClient:" + e.toString());
			} catch (IOException e) {
				Logger.warn("Sample", "httpclient:RestHttpClient:" + e.toString());
			}

			// ssl stays null only when one of the exceptions above was caught.
			if (ssl == null) {
				return new DefaultHttpClient();
			} else {
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				// Only the context's scheme is registered; the context's port is the default used
				// when a request URI gives none.
				schemeRegistry.register(new Scheme(context.getScheme(), ssl, context
						.getPort()));

				HttpParams params = new BasicHttpParams();
				// The thread-safe manager pools connections so one client can be shared across
				// threads.
				ClientConnectionManager cm = new ThreadSafeClientConnManager(
						params, schemeRegistry);
				return new DefaultHttpClient(cm, params);
			}
		}
	}

	public class NoCheckSSLSocketFactory extends SSLSocketFactory {

		/**
		 * Created in the constructor and used by both createSocket overrides instead of the
		 * parent's context.
		 */
		public SSLContext mSslContext = null;

		public NoCheckSSLSocketFactory(KeyStore trustStore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(trustStore);

			mSslContext = SSLContext.getInstance("TLS");
			// Null key managers, trust managers and random source make the context use the
			// platform defaults.
			mSslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Wraps an already connected socket in TLS; verify throws an IOException when the
			// certificate does not match host, so the socket is returned only after the check
			// passes.
			SSLSocket sslSocket = (SSLSocket) mSslContext.getSocketFactory()
					.createSocket(socket, host, port, autoClose);
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			// Returns an unconnected socket from the same context; the connection code connects it
			// afterwards.
			return mSslContext.getSocketFactory().createSocket();
		}
	}
}
