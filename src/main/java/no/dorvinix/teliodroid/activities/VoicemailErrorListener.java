/*
 * Media player error handler for voicemail playback. It logs the error codes, stops playback,
 * hides the progress display and shows an error message.
 */
package no.dorvinix.teliodroid.activities;

import android.media.MediaPlayer;
import android.util.Log;

final class VoicemailErrorListener implements MediaPlayer.OnErrorListener {
    private VoicemailActivity activity;

    VoicemailErrorListener(VoicemailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        Log.w(VoicemailActivity.TAG, "onMediaError: what=" + what + " extra=" + extra);
        activity.stopPlayback();
        activity.dismissProgress();
        VoicemailActivity.showError(activity, "Failed to play file");
        // Returning true marks the error as handled, so MediaPlayer does not also call its
        // OnCompletionListener.
        return true;
    }
}
