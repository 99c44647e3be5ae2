package a.a.a.a;

import a.a.a.r;
import a.a.a.y;

import java.util.Locale;

/**
 * Joda-Time DateTimeFormatter under its obfuscated name: a thin wrapper that hands every call on to
 * {@link org.joda.time.format.DateTimeFormatter}.
 */
public final class n {

	private final org.joda.time.format.DateTimeFormatter formatter;

	public n(org.joda.time.format.DateTimeFormatter formatter) {
		this.formatter = formatter;
	}

	/** The wrapped Joda-Time DateTimeFormatter. */
	public org.joda.time.format.DateTimeFormatter getFormatter() {
		return formatter;
	}

	/** withLocale */
	public n a(Locale locale) {
		return new n(formatter.withLocale(locale));
	}

	/** withZone */
	public n a(y zone) {
		return new n(formatter.withZone(zone.getZone()));
	}

	/** parseDateTime */
	public r b(String text) {
		return new r(formatter.parseDateTime(text));
	}

	/** print */
	public String a(r instant) {
		return formatter.print(instant.getDateTime());
	}
}
