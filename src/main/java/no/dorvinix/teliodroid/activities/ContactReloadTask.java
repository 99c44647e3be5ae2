package no.dorvinix.teliodroid.activities;

final class ContactReloadTask implements Runnable {
    final ContactConversationActivity activity;

    ContactReloadTask(ContactConversationActivity parent) {
        activity = parent;
    }

    @Override
    public final void run() {
        // Reloads call history for the current phone number before dismissing the dialog and
        // posting cleanup.
        ContactConversationActivity.loadCallHistory(activity, activity.phoneNumber);
        activity.dismissProgressDialog();
        activity.mainHandler.post(new CbCleanupRunnable(this));
    }
}
