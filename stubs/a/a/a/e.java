package a.a.a;

/**
 * Joda-Time Chronology under an obfuscated name: a thin wrapper that hands every call on to
 * {@link org.joda.time.Chronology}.
 */
public final class e {

	private final org.joda.time.Chronology chronology;

	e(org.joda.time.Chronology chronology) {
		this.chronology = chronology;
	}

	/** seconds */
	public k f() {
		return new k(chronology.seconds());
	}
}
