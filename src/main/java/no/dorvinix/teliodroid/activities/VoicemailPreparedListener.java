package no.dorvinix.teliodroid.activities;

import android.media.MediaPlayer;

/** Handles media preparation event for voicemail activity. */
final class VoicemailPreparedListener implements MediaPlayer.OnPreparedListener {
    /** Reference to voicemail activity. */
    private VoicemailActivity activity;
    /**
     * Creates the listener.
     * @param activityParam Top level voicemail activity
     */
    VoicemailPreparedListener(final VoicemailActivity activityParam) {
        activity = activityParam;
    }

    /**
     * Dismisses progress dialog, called after file has been prepared.
     */
    @Override
    public final void onPrepared(final MediaPlayer mediaPlayer) {
        // Playback is not started here; once preparing ends, only the progress indicator is
        // removed.
        activity.dismissProgress();
    }
}
