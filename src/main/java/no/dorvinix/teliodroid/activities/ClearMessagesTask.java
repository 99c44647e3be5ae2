package no.dorvinix.teliodroid.activities;

final class ClearMessagesTask implements Runnable {
    final ContactConversationActivity activity;

    ClearMessagesTask(ContactConversationActivity parent) {
        activity = parent;
    }

    @Override
    public final void run() {
        // Deletes the conversation, dismisses the dialog, then posts cleanup to the main handler.
        activity.deleteConversation();
        activity.dismissProgressDialog();
        activity.mainHandler.post(new ClearMessagesDoneRunnable(this));
    }
}
