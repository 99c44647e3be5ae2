package a.a.a;

/**
 * Joda-Time DateTimeZone under its obfuscated name: a thin wrapper of
 * {@link org.joda.time.DateTimeZone}.
 */
public final class y {

	/** UTC */
	public static final y a = new y(org.joda.time.DateTimeZone.UTC);

	private final org.joda.time.DateTimeZone zone;

	public y(org.joda.time.DateTimeZone zone) {
		this.zone = zone;
	}

	/** The wrapped Joda-Time DateTimeZone. */
	public org.joda.time.DateTimeZone getZone() {
		return zone;
	}
}
