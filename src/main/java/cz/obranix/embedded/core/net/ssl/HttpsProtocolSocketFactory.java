package cz.obranix.embedded.core.net.ssl;

import cz.obranix.embedded.core.Utils;
import cz.obranix.embedded.core.net.NetUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

public class HttpsProtocolSocketFactory implements ProtocolSocketFactory {

    private int determineHostFormat( String host ) {
        if ( NetUtils.isIPv4Address( host ) ) {
            return IPV4;
        }
        else {
            // if IPv6 strip enclosing brackets
            if ( host.startsWith( "[" ) && host.endsWith( "]" ) ) {
                host = host.substring( 1, host.length() - 1 );
            }
            if ( NetUtils.isIPv6Address( host ) ) {
                return IPV6;
            }
        }
        return DNS;
    }

    /**
     * Extract the common name from the certificate's subject name.
     * <p/>
     * <p>Examines only the first common name.
     */
    private String extractCommonName( X509Certificate cert ) {
        String subjectName = cert.getSubjectX500Principal().getName();

        int cnBegin = subjectName.indexOf( "CN=" );
        if ( cnBegin == -1 ) {
            return "";
        }

        int cnEnd = subjectName.indexOf( ",", cnBegin );
        if ( cnEnd == -1 ) {
            cnEnd = subjectName.length();
        }

        cnBegin += 3; // "CN=".length()
        return subjectName.substring( cnBegin, cnEnd );
    }

    private SSLSocketFactory getSocketFactory() {
        SSL.ContextHolder sslContext = SSL.getInstance().getContext( SSL.CONTEXT_CUSTOM );
        return sslContext.getFactory();
    }

    /**
     * Extract the string-valued subject alternative names of the given type
     * (-1 for all types) from the certificate.
     */
    @SuppressWarnings( "unchecked" )
    private List getSubjectAltNames( X509Certificate cert, int subjectType ) {
        try {
            Collection entries = cert.getSubjectAlternativeNames();
            if ( entries == null ) {
                return new ArrayList();
            }
            boolean foundSubjectAlt = false;
            Iterator it = entries.iterator();
            ArrayList subjectAltList = new ArrayList();
            while ( it.hasNext() ) {
                List next = (List) it.next();
                Integer next0 = null;
                if ( next.size() >= 2 ) {
                    next0 = (Integer) next.get( 0 );
                }
                if ( next0 != null ) {
                    int altNameType = next0;
                    if ( (altNameType == subjectType) || (-1 == subjectType) ) {
                        foundSubjectAlt = true;
                        Object altName = next.get( 1 );
                        if ( altName instanceof String ) {
                            subjectAltList.add( new SubjectName( (String) altName, altNameType ) );
                        }
                        else if ( altName instanceof byte[] ) {
                            // Should skip this
                        }
                    }
                }
            }
            return foundSubjectAlt ? subjectAltList : new ArrayList();
        }
        catch ( Exception e ) {
            return new ArrayList();
        }
    }

    /**
     * Matches the hostname against the common name of the certificate subject.
     *
     * @param hostname the hostname to verify
     * @param cert     the peer certificate
     * @throws javax.net.ssl.SSLException If the common name does not match
     *                                    the hostname.
     */
    private void matchCN( String hostname, X509Certificate cert ) throws SSLException {
        String cn = extractCommonName( cert );
        if(!Utils.matchGlobIgnoreCase(hostname, cn)){
            throw new SSLPeerUnverifiedException(
                    "Certificate for <" + hostname + "> doesn't match common name of the certificate subject: " + cn );
        }
    }

    /**
     * Matches the hostname against the dns names of the subject alternative names.
     *
     * @param hostname    the hostname to verify
     * @param subjectAlts subject alts
     * @throws javax.net.ssl.SSLException If no dns name matches
     *                                    the hostname.
     */
    private void matchDNSName( String hostname, List subjectAlts ) throws SSLException {
        for ( int i = 0; i < subjectAlts.size(); i++ ) {
            SubjectName subjectName = (SubjectName) subjectAlts.get( i );
            if ( subjectName.type == SubjectName.DNS ) {
                if(Utils.matchGlobIgnoreCase(hostname, subjectName.value)){
                    return;
                }
            }
        }
        throw new SSLPeerUnverifiedException(
                "Certificate for <" + hostname + "> doesn't match any "
                + "of the subject alternative names: " + subjectAlts );
    }

    /**
     * Matches the given ipv4 address to a ipAddress value of the subject alternative names.
     *
     * @param hostname hostname
     * @param subjectAlts  subject alts
     * @throws javax.net.ssl.SSLException If the IP address does not match.
     */
    public static void matchIPAddress(String hostname, List subjectAlts) throws SSLException {
        for (int i = 0; i < subjectAlts.size(); i++) {
            SubjectName subjectName = (SubjectName) subjectAlts.get(i);
            if (subjectName.type == SubjectName.IP && hostname.equals(subjectName.value)) {
                return;
            }
        }

        throw new SSLPeerUnverifiedException(
				"Certificate for <" + hostname + "> doesn't match any "
						+ "of the subject alternative names: " + subjectAlts );
    }

    /**
     * Matches the given ipv6 address to a ipAddress value of the subject alternative names.
     *
     * @param hostname hostname
     * @param subjectAlts  subject alts
     * @throws SSLException If the IP address does not match.
     */
    private void matchIPv6Address( String hostname, List subjectAlts ) throws SSLException {
        // normalise hostname and compare with certificate values
        String normalisedHostname = normaliseIPv6Address( hostname );
        for ( int i = 0; i < subjectAlts.size(); i++ ) {
        	SubjectName subjectName = (SubjectName) subjectAlts.get( i );
        	if ( subjectName.type == SubjectName.IP && NetUtils.isIPv6Address( subjectName.value ) ) {
        		String ipv6SubjectAlt = normaliseIPv6Address( subjectName.value );
   				if ( normalisedHostname.equals( ipv6SubjectAlt ) ) {
   					return;
   				}
        	}
        }

		throw new SSLPeerUnverifiedException(
			"Certificate for <" + hostname + "> doesn't match any "
					+ "of the subject alternative names: " + subjectAlts );
    }

    /**
     * Normalise IPv6 address for comparison using java.net.InetAddress.
     * This will remove leading zeros from blocks and fix casing.
     */
    private String normaliseIPv6Address( String hostname ) {
    	if ( hostname == null ) {
    	    return hostname;
    	}
    	try {
  		    InetAddress address = InetAddress.getByName( hostname );
  		    return address.getHostAddress();
    	}
    	catch ( UnknownHostException uhe ) {
    		return hostname;
    	}
    }

	/**
	 * Verifies that the given host matches one of the certificate names including the values
	 * of the subject alternative names if present.
	 *
	 * @param host The IPv4, IPv6 address or dnsName of the host we want to connect to.
	 * @param cert The peer certificate.
	 * @throws SSLException
	 */
    private void verify( String host, X509Certificate cert ) throws SSLException {
        int hostFormat = determineHostFormat( host );

        switch ( hostFormat ) {
            case IPV4:
                matchIPAddress( host, getSubjectAltNames( cert, SubjectName.IP ) );
                break;
            case IPV6:
                matchIPv6Address( host, getSubjectAltNames( cert, SubjectName.IP ) );
                break;
            default:
                // make sure dns does not match ip altname
                List subjectAltNames = getSubjectAltNames( cert, SubjectName.DNS );
                if ( subjectAltNames.isEmpty() ) {//CN instead of subject names
                    matchCN( host, cert );
                }
                else {
                    matchDNSName( host, subjectAltNames );
                }
        }
    }

    /**
     * Verifies that the peer host of the socket's session matches
     * the peer certificate. A socket that fails is closed.
     *
     * @param socket the SSL socket
     * @throws SSLException
     */
    private void verifyHostname( SSLSocket socket ) throws IOException {
        try {
            SSLSession session = socket.getSession();
            String serverHost = session.getPeerHost();

            verify( serverHost, (X509Certificate) session.getPeerCertificates()[0] );
        }
        catch ( IOException e ) {
            socket.close();
            throw e;
        }
    }

    @Override
    public Socket createSocket( String host, int port, InetAddress localAddress, int localPort )
            throws IOException {
        SSLSocket sock =
                (SSLSocket) getSocketFactory().createSocket( host, port, localAddress, localPort );
        verifyHostname( sock );
        return sock;
    }

    @Override
    public Socket createSocket( String host, int port, InetAddress localAddress, int localPort,
                                HttpConnectionParams params
    ) throws IOException {
        int timeout = params == null ? 0 : params.getConnectionTimeout();
        if ( timeout == 0 ) {
            return createSocket( host, port, localAddress, localPort );
        }
        Socket plain = new Socket();
        try {
            plain.bind( new InetSocketAddress( localAddress, localPort ) );
            plain.connect( new InetSocketAddress( host, port ), timeout );
            SSLSocket sock = (SSLSocket) getSocketFactory().createSocket( plain, host, port, true );
            verifyHostname( sock );
            return sock;
        }
        catch ( IOException e ) {
            plain.close();
            throw e;
        }
    }

    public Socket createSocket( String host, int port ) throws IOException {
        SSLSocket sock = (SSLSocket) getSocketFactory().createSocket( host, port );
        verifyHostname( sock );
        return sock;
    }

    private static final int IPV4 = 0;

    private static final int IPV6 = 1;

    private static final int DNS = 3;

    public static class SubjectName {
        public static final int DNS = 2;
        public static final int IP = 7;

        public String value;
        public int type;

        public SubjectName( String value, int type ) {
            this.value = value;
            this.type = type;
        }
    }
}
