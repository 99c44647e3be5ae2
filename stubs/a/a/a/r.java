package a.a.a;

import a.a.a.a.n;

/**
 * Joda-Time DateTime under its obfuscated name: a thin wrapper that hands every call on to
 * {@link org.joda.time.DateTime}.
 */
public final class r {

	final org.joda.time.DateTime dateTime;

	public r() {
		this(new org.joda.time.DateTime());
	}

	public r(long millis) {
		this(new org.joda.time.DateTime(millis));
	}

	public r(java.util.Date date) {
		this(new org.joda.time.DateTime(date));
	}

	public r(org.joda.time.DateTime dateTime) {
		this.dateTime = dateTime;
	}

	/** The wrapped Joda-Time DateTime. */
	public org.joda.time.DateTime getDateTime() {
		return dateTime;
	}

	/** getMillis */
	public long a() {
		return dateTime.getMillis();
	}

	/** isAfter */
	public boolean b(r other) {
		return dateTime.isAfter(other.dateTime);
	}

	/** isBefore */
	public boolean a(r other) {
		return dateTime.isBefore(other.dateTime);
	}

	/** isBefore(long) */
	public boolean d(long instant) {
		return dateTime.isBefore(instant);
	}

	/** toString(formatter) */
	public String a(n formatter) {
		return dateTime.toString(formatter.getFormatter());
	}

	/** withMillis */
	public r b(long millis) {
		return new r(dateTime.withMillis(millis));
	}

	/** minusWeeks(1): the same moment a week earlier. */
	public r f() {
		return new r(dateTime.minusWeeks(1));
	}

	/** year() */
	public c g() {
		return new c(dateTime.year());
	}

	/** dayOfYear() */
	public c h() {
		return new c(dateTime.dayOfYear());
	}

	/** dayOfWeek() */
	public c i() {
		return new c(dateTime.dayOfWeek());
	}

	/** getChronology */
	public e b() {
		return new e(dateTime.getChronology());
	}
}
