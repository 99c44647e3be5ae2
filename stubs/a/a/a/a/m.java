package a.a.a.a;

/**
 * Joda-Time ISODateTimeFormat under its obfuscated name: hands every call on to
 * {@link org.joda.time.format.ISODateTimeFormat}.
 */
public final class m {

	private m() {
	}

	/** dateTime: prints and parses yyyy-MM-dd'T'HH:mm:ss.SSSZZ */
	public static n d() {
		return new n(org.joda.time.format.ISODateTimeFormat.dateTime());
	}
}
