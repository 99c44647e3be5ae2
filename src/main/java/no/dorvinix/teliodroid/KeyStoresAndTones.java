package no.dorvinix.teliodroid;

/**
 * Raw resources: the key stores and the tones, as aapt's R gives them.
 */
public final class KeyStoresAndTones {
	public static final int truststore = R.raw.truststore;
	public static final int keyStoreRes = R.raw.keystoreres;
	public static final int vuvuzela = R.raw.vuvuzela;
	public static final int TONE_BUSY = R.raw.tone_busy;
	public static final int TONE_NUMBER = R.raw.tone_number;
	public static final int TONE_DEFAULT = R.raw.tone_default;
}
