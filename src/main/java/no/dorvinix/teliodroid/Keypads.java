/*
 * Holds three constant int ids, each assigned exactly once in the static block.
 */
package no.dorvinix.teliodroid;

public final class Keypads {
	public static final int dialpad;

	public static final int keypad;

	public static final int dialpadAlt;

	static {
		dialpad = 0x7f040000;
		keypad = 0x7f040001;
		dialpadAlt = 0x7f040002;
	}
}
