/*
 * Provides an Apache DefaultHttpClient whose https scheme uses an SSLSocketFactory built from a
 * BKS key store read from a raw resource. The store serves both as the client key store and as the
 * trust store for servers, and host names are checked with the browser-compatible verifier.
 * DefaultHttpClient calls createClientConnectionManager only when the manager is first needed,
 * which is after the constructor has stored the context, so the resource can be opened then. Each
 * client gets a SingleClientConnManager, which holds one connection at a time.
 */
package no.dorvinix.teliodroid.http;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;

import no.dorvinix.teliodroid.KeyStoresAndTones;
import no.dorvinix.teliodroid.util.PreferenceStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/* 
 * Custom HttpClient that injects a custom SSL socket factory which
 * verifies against the key store bundled as a raw resource
 */
public final class TrustedHttpClient extends DefaultHttpClient {
	private Context context;

	public TrustedHttpClient(Context context, HttpParams params) {
		super();
		// Replaces the default parameters with the caller's, so the connection manager later built
		// from getParams() sees the caller's timeouts and user agent.
		setParams(params);
		this.context = context;
	}

	// Key store password is stored hex encoded and compressed, unmangled w/decompressHex
	private SSLSocketFactory createSslSocketFactory() {
		try {
			
			// The same decoded value is used below both as the store password and as the
			// private-key password.
			String storePassword =PreferenceStore.decompressHex(
					new String(
					"1f8b08000000000000ff732d71cf29cbc84ff3c8b5700f2c8ac8f109cdc870f48f480600f724866a18000000".toCharArray()
					)
					);
			
            KeyStore trustStore = KeyStore.getInstance("BKS");
            InputStream trustStoreInput =        
                this.context.getResources().openRawResource(KeyStoresAndTones.truststore);
            try {
            	trustStore.load(trustStoreInput, storePassword.toCharArray());
            } finally {
            	trustStoreInput.close();
            }

			SSLSocketFactory sf = new SSLSocketFactory(trustStore,storePassword,trustStore);
			// verify the host name against the certificate
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			return sf;
			
		} catch (Exception e) {
			// Any failure, from opening the resource to building the factory, is rethrown as
			// AssertionError. That is an Error, so the IOException handlers in callers do not
			// catch it.
			throw new AssertionError(e);
		}
	}

	@Override
	protected final ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(
				new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(
				new Scheme("https", createSslSocketFactory(), 443));		
		return new SingleClientConnManager(getParams(), registry);
	}
}
