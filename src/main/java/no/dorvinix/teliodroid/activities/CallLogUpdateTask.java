package no.dorvinix.teliodroid.activities;

final class CallLogUpdateTask implements Runnable {
    private CallLogActivity activity;

    CallLogUpdateTask(CallLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Starts the refresh before updating the view.
        CallLogActivity.startRefresh(this.activity);
        CallLogActivity.updateView(this.activity);
    }
}
