/*
 * Supplies TLS sockets to Apache HttpClient from an SSLContext whose single trust manager is built
 * from a given KeyStore, with no client key managers. The context is created on the first socket
 * request and cached per instance. The key store, however, sits in a static field, so constructing
 * a second instance replaces the store for every context not yet created. Both socket paths check
 * the peer host name against its certificate with BrowserCompatHostnameVerifier before returning
 * the socket.
 */
package no.dorvinix.teliodroid.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TrustingSocketFactory implements LayeredSocketFactory, SocketFactory {
	private static KeyStore trustStore = null;
	private SSLContext sslContext = null;

	public TrustingSocketFactory(KeyStore truststore){
		trustStore = truststore;
	}

	private static SSLContext createTrustingSslContext() throws IOException {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			TrustManager[] trustManagers = {
					new DorvinixTrustManager(trustStore)
			};
			// Null key managers mean no client certificate is offered; null randomness lets the
			// provider choose its default source.
			context.init(null, trustManagers, null);
			return context;
		} catch(Exception e) {
			// Any setup failure reaches callers as an IOException carrying only the original
			// message.
			throw new IOException(e.getMessage());
		}
	}

	private SSLContext getSslContext() throws IOException {
		if (sslContext == null)
			sslContext = createTrustingSslContext();
		return sslContext;
	}

	/*
	 * Connects to a remote host and returns a SSLSocket connected to it
	 * 
	 * @see org.apache.http.conn.scheme.SocketFactory#connectSocket(java.net.Socket,
	 * java.lang.String, int, java.net.InetAddress, int,
	 * org.apache.http.params.HttpParams)
	 */
	@Override
	public Socket connectSocket(Socket s, String remoteHost, int remotePort,
			InetAddress localAddress, int localPort,
			HttpParams httpParams) throws IOException {

		int timeout = HttpConnectionParams.getConnectionTimeout(httpParams);
		int soTimeout = HttpConnectionParams.getSoTimeout(httpParams);

		InetSocketAddress remote = new InetSocketAddress(remoteHost, remotePort);

		// A socket passed in must already be an SSLSocket, or the cast throws ClassCastException.
		SSLSocket socket = (SSLSocket) (s != null ? s : createSocket());

		// Binding happens only when a local address or a positive port is given. A negative port
		// is clamped to 0, so with an address and port -1 the system picks the port.
		if((localAddress != null) || (localPort > 0)) {
			int localPortToUse = localPort;
			if(localPortToUse < 0)
				localPortToUse = 0;
			InetSocketAddress local = new InetSocketAddress(localAddress, localPortToUse);
			socket.bind(local);
		}

		// The connect wait uses the connection timeout and reads use the socket timeout, both
		// taken from the parameters; 0 means wait indefinitely.
		socket.connect(remote, timeout);
		socket.setSoTimeout(soTimeout);
		// Verification reads the session, which starts the TLS handshake if it has not run yet. A
		// name mismatch throws IOException here, so the socket is not returned.
		new BrowserCompatHostnameVerifier().verify(remoteHost, socket);
		return socket;
	}

	/*
	 * Creates an unconnected Socket
	 * 
	 * @see org.apache.http.conn.scheme.SocketFactory#createSocket()
	 */
	@Override
	public Socket createSocket() throws IOException {
		SSLSocketFactory factory = getSslContext().getSocketFactory();
		return factory.createSocket();
	}

	/*
	 * Returns a SSLSocket by upgrading the given Socket to SSL
	 * 
	 * @see
	 * org.apache.http.conn.scheme.LayeredSocketFactory#createSocket(java.net
	 * .Socket, java.lang.String, int, boolean)
	 */
	@Override
	public Socket createSocket(Socket s, String host, int port,
			boolean autoClose) throws IOException {
		SSLSocketFactory factory = getSslContext().getSocketFactory();
		SSLSocket socket = (SSLSocket) factory.createSocket(s, host, port,
				autoClose);
		// The layered path wraps an existing plain connection, such as a proxy tunnel, in TLS and
		// checks the host name the same way.
		new BrowserCompatHostnameVerifier().verify(host, socket);
		return socket;
	}

	@Override
	public boolean equals(Object obj) {
		// All instances of exactly this class compare equal, which matches the class-based
		// hashCode below.
		return ((obj != null) && obj.getClass().equals(TrustingSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return TrustingSocketFactory.class.hashCode();
	}

	@Override
	public boolean isSecure(Socket sock) {
		// Reports every socket as secure, whatever socket is passed in.
		return true;
	}
}
