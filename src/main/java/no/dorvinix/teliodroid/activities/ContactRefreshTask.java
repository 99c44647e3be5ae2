package no.dorvinix.teliodroid.activities;

final class ContactRefreshTask implements Runnable {
    final ContactConversationActivity activity;

    ContactRefreshTask(ContactConversationActivity parent) {
        activity = parent;
    }

    @Override
    public final void run() {
        // Reloads contacts, dismisses the dialog, then posts cleanup to the main handler.
        ContactConversationActivity.reloadContacts(activity);
        activity.dismissProgressDialog();
        activity.mainHandler.post(new CaCleanupRunnable(this));
    }
}
