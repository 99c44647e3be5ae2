package no.dorvinix.teliodroid.activities;

final class ContactReloadTask implements Runnable {
    final ContactConversationActivity activity;

    ContactReloadTask(ContactConversationActivity parent) {
        activity = parent;
    }

    @Override
    public final void run() {
        // Deletes the call log for the current phone number before dismissing the dialog and
        // posting cleanup.
        activity.deleteCallLog(activity.phoneNumber);
        activity.dismissProgressDialog();
        activity.mainHandler.post(new CbCleanupRunnable(this));
    }
}
