package no.dorvinix.teliodroid.activities;

/**
 * Deletes this contact's call log and conversation, dismisses the dialog, then posts
 * CjCleanupRunnable through mainHandler.
 */
final class ContactRefreshRunnable implements Runnable {
  
  final ContactConversationActivity activity;
  
  ContactRefreshRunnable(ContactConversationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    activity.deleteCallLog(activity.phoneNumber);
    activity.deleteConversation();
    activity.dismissProgressDialog();
    activity.mainHandler.post(new CjCleanupRunnable(this));
  }
}
