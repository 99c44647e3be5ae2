package a.a.a.a;

/**
 * Joda-Time DateTimeFormat under its obfuscated name: hands every call on to
 * {@link org.joda.time.format.DateTimeFormat}.
 */
public final class l {

	private l() {
	}

	/** forPattern */
	public static n a(String pattern) {
		return new n(org.joda.time.format.DateTimeFormat.forPattern(pattern));
	}
}
