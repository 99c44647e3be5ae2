package encoding.codec.base64;

import java.util.Base64;

/**
 * Base64 encoder for HTTP Basic credentials; hands on to {@link java.util.Base64}.
 */
public final class Base64Encoder {

	private Base64Encoder() {
	}

	/**
	 * Encodes the bytes as Base64 text on one line (no line breaks), fit for an Authorization header.
	 */
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
