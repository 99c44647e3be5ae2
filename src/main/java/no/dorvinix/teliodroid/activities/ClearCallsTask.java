package no.dorvinix.teliodroid.activities;

final class ClearCallsTask implements Runnable {
    final ContactConversationActivity activity;

    ClearCallsTask(ContactConversationActivity parent) {
        activity = parent;
    }

    @Override
    public final void run() {
        // Deletes the call log for the current phone number before dismissing the dialog and
        // posting cleanup.
        activity.deleteCallLog(activity.phoneNumber);
        activity.dismissProgressDialog();
        activity.mainHandler.post(new ClearCallsDoneRunnable(this));
    }
}
