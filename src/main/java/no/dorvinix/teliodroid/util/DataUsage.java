/*
 * Keeps counters of incoming and outgoing bytes and the last reset time in the call-stats
 * SharedPreferences held by a PreferenceStore, returning 0 for keys never written. Each setter
 * overwrites the stored total rather than adding to it, and commits at once. reset zeroes both
 * counters and stamps the current epoch milliseconds.
 */
package no.dorvinix.teliodroid.util;

import android.content.SharedPreferences;

public final class DataUsage {

	private PreferenceStore preferences;

	public DataUsage(PreferenceStore preferences) {
		this.preferences = preferences;
	}

	public long getIncomingBytes() {
		return preferences.callStatsPrefs.getLong("incoming", 0L);
	}

	public void setIncomingBytes(long incomingBytes) {
		preferences.callStatsEditor.putLong("incoming", incomingBytes);
		preferences.callStatsEditor.commit();
	}

	public long getOutgoingBytes() {
		return preferences.callStatsPrefs.getLong("outgoing", 0L);
	}

	public void setOutgoingBytes(long outgoingBytes) {
		SharedPreferences.Editor editor = preferences.callStatsEditor;
		editor.putLong("outgoing", outgoingBytes);
		editor.commit();
	}

	public void reset() {
		SharedPreferences.Editor editor = preferences.callStatsEditor;
		editor.putLong("incoming", 0L);
		editor.putLong("outgoing", 0L);
		editor.putLong("resetTime", System.currentTimeMillis());
		editor.commit();
	}

	public long getResetTime() {
		return preferences.callStatsPrefs.getLong("resetTime", 0L);
	}
}
