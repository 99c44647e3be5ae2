package a.a.a;

/**
 * Joda-Time DurationField under an obfuscated name: a thin wrapper that hands every call on to
 * {@link org.joda.time.DurationField}.
 */
public final class k {

	private final org.joda.time.DurationField field;

	k(org.joda.time.DurationField field) {
		this.field = field;
	}

	/** subtract(instant, value) */
	public long b(long instant, int value) {
		return field.subtract(instant, value);
	}
}
