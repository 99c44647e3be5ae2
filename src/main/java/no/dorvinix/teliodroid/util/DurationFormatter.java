/*
 * Formats seconds as "mm:ss" below an hour, else as "h:mm:ss": 3725 leaves 125 seconds past the
 * hour, giving "1:02:05".
 */
package no.dorvinix.teliodroid.util;

public final class DurationFormatter {

	public static String formatDuration(long duration) {
		String result;

		if (duration >= 3600) {
			long secs = duration % 3600;
			result = String.format("%d:%02d:%02d", duration / 3600, secs / 60, secs % 60);
		} else {
			result = String.format("%02d:%02d", duration / 60, duration % 60);
		}

		return result;
	}
}
