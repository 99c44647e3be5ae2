package no.dorvinix.teliodroid.activities;

import android.view.View;
import android.widget.ImageView;

import no.dorvinix.teliodroid.Ids;

/** Updates the voicemail UI after messages have been loaded. */
final class VoicemailRefreshTask implements Runnable {
    /** Reference to voicemail activity. */
    private VoicemailActivity activity;
    /**
     * Creates a new refresh task object.
     * @param activityParam Top level voicemail activity
     */
    VoicemailRefreshTask(final VoicemailActivity activityParam) {
        activity = activityParam;
    }

    /**
     * Dismisses progress, shows the empty marker when there are no messages
     * and returns the activity to idle.
     */
    public final void run() {
        activity.dismissProgress();
        // The empty image is only ever shown here and never hidden, even when messages exist.
        if (activity.messages.size() <= 0) {
            ImageView iv = (ImageView) activity.findViewById(Ids.emptyVoicemailImage);
            iv.setVisibility(View.VISIBLE);
        }
        // Idle is set last, after the progress and the empty marker are handled.
        VoicemailActivity.changeState(activity, VoicemailState.IDLE);
    }
}
