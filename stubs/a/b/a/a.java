package a.b.a;

import encoding.codec.base64.Base64Encoder;

/**
 * Base64 encoder under its obfuscated name; the same as {@link Base64Encoder}.
 */
public final class a {

	private a() {
	}

	/** Base64 text of the bytes on one line: {@link Base64Encoder#encode(byte[])}. */
	public static String a(byte[] data) {
		return Base64Encoder.encode(data);
	}
}
