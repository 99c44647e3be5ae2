package no.dorvinix.teliodroid.activities;

import android.media.MediaPlayer;

/** Handles media playback completion event for voicemail activity. */
final class VoicemailCompletionListener implements MediaPlayer.OnCompletionListener {
    /** Reference to voicemail activity. */
    private VoicemailActivity activity;
    
    /**
     * Creates a VoicemailCompletionListener.
     * @param activityParam Top level voicemail activity
     */
    VoicemailCompletionListener(final VoicemailActivity activityParam) {
        activity = activityParam;
    }

    /**
     * Stops playback of media.
     */
    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer) {
        // Runs when playback reaches the end; playback is stopped before the progress indicator is
        // dismissed.
        activity.stopPlayback();
        activity.dismissProgress();
    }
}
