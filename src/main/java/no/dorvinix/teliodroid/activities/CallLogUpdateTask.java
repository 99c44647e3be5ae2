package no.dorvinix.teliodroid.activities;

final class CallLogUpdateTask implements Runnable {
    private CallLogActivity activity;

    CallLogUpdateTask(CallLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Loads the call log, then clears the guard so a later refresh can start.
        CallLogActivity.loadCallLog(this.activity);
        CallLogActivity.clearRefreshThread(this.activity);
    }
}
