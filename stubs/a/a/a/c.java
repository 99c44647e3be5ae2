package a.a.a;

import java.util.Locale;

/**
 * Joda-Time DateTime.Property under an obfuscated name: a thin wrapper that hands every call on to
 * {@link org.joda.time.DateTime.Property}.
 */
public final class c {

	private final org.joda.time.DateTime.Property property;

	c(org.joda.time.DateTime.Property property) {
		this.property = property;
	}

	/** get */
	public int d() {
		return property.get();
	}

	/** getAsText(locale) */
	public String a(Locale locale) {
		return property.getAsText(locale);
	}

	/** getAsText */
	public String e() {
		return property.getAsText();
	}
}
