package no.dorvinix.teliodroid.activities;

final class CallStatusTask implements Runnable {
    private CallEventThread owner;

    CallStatusTask(CallEventThread reference) {
        owner = reference;
    }

    @Override
    public final void run() {
        // The number, contact name and video flag are read when this runs, not when it is posted.
        owner.activity.confirmPaidCall(owner.activity.number, owner.activity.contactName, owner.activity.videoCall);
    }
}
