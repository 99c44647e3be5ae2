/*
 * TimerTask that asks the call activity, reached through its CallEventThread owner, to update the
 * call duration.
 */
package no.dorvinix.teliodroid.activities;

import java.util.TimerTask;

final class CallUpdateTimerTask extends TimerTask {
    private CallEventThread owner;

    CallUpdateTimerTask(CallEventThread owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // A java.util.Timer runs this on the timer's own thread, not the UI thread.
        owner.activity.updateCallDuration();
    }
}
