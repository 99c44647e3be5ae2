/*
 * Wraps the platform's default X509 trust manager, built over a given key store, and passes every
 * check to it unchanged except server chain checking. A single-certificate chain is first checked
 * for its validity dates and then passed to the delegate. A longer chain that the delegate rejects
 * is checked again as its leaf certificate alone.
 */
package no.dorvinix.teliodroid.http;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class DorvinixTrustManager implements X509TrustManager {

	private X509TrustManager delegate;

	public DorvinixTrustManager(KeyStore keyStore)
	        throws KeyStoreException, NoSuchAlgorithmException {
		delegate = null;
		TrustManagerFactory tmf = TrustManagerFactory
		        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);
		TrustManager[] trustManagers = tmf.getTrustManagers();
		if (trustManagers.length == 0)
			throw new NoSuchAlgorithmException("no trust manager found");
		// Only the first trust manager the factory returns is used; an empty result throws
		// NoSuchAlgorithmException.
		delegate = (X509TrustManager) trustManagers[0];
	}

	@Override
	public final void checkClientTrusted(X509Certificate[] cert, String authType)
	        throws CertificateException {
		delegate.checkClientTrusted(cert, authType);
	}

	@Override
	public final void checkServerTrusted(X509Certificate[] cert, String authType)
	        throws CertificateException {
		if (cert != null && cert.length == 1) {
			// checkValidity throws a CertificateException subclass when the current date is
			// outside the certificate's validity period, before the delegate runs.
			cert[0].checkValidity();
			delegate.checkServerTrusted(cert, authType);
		}
		else {
			try {
				delegate.checkServerTrusted(cert, authType);
			}
			catch (CertificateException ce) {
				// retry with the leaf certificate alone, which may be held in the key store
				delegate.checkServerTrusted(new X509Certificate[]{cert[0]}, authType);
			}
		}
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return delegate.getAcceptedIssuers();
	}
}
