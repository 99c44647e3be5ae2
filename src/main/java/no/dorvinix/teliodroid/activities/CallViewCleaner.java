/*
 * Runnable that closes the video view of a CallActivity: it stops the view, hides it, shows the
 * call panel again and drops the reference. A second run therefore does nothing.
 */
package no.dorvinix.teliodroid.activities;

import android.view.View;

import no.dorvinix.teliodroid.Ids;

final class CallViewCleaner implements Runnable {
    private CallActivity activity;

    CallViewCleaner(CallActivity callActivity) {
        activity = callActivity;
    }

    public final void run() {
        if (activity.videoView != null) {
            activity.videoView.stop();
            activity.videoView.setVisibility(View.GONE);
            activity.findViewById(Ids.call_panel).setVisibility(View.VISIBLE);
            activity.videoView = null;
        }
    }
}
