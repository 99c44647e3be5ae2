package no.dorvinix.teliodroid;

/**
 * Xml resources: the in-call keypad.
 */
public final class Xmls {
	public static final int keypad = R.xml.keypad;
}
