package no.dorvinix.teliodroid;

/**
 * Style resource ids, as aapt's R gives them.
 */
public final class Styles {
	public static final int dialogTheme = R.style.dialogTheme;
}
