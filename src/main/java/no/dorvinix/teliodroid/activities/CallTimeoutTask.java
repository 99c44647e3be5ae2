package no.dorvinix.teliodroid.activities;

import java.util.TimerTask;

/**
 * Ring timeout: runs on the Timer thread, not the UI thread.
 */
final class CallTimeoutTask extends TimerTask {
    private CallStatusRunnable owner;

    CallTimeoutTask(CallStatusRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.terminateCall(null, owner.hangup);
        // Cancelled and cleared after firing, so its thread ends and the activity sees no
        // pending ring timer.
        if (owner.activity.ringTimer != null) {
            owner.activity.ringTimer.cancel();
        }
        owner.activity.ringTimer = null;
    }
}
