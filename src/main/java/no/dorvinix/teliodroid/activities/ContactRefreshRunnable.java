package no.dorvinix.teliodroid.activities;

/**
 * Reloads this contact's conversations, updates the list and dialog, then posts
 * RefreshDoneRunnable through mainHandler.
 */
final class ContactRefreshRunnable implements Runnable {
  
  final ContactConversationActivity activity;
  
  ContactRefreshRunnable(ContactConversationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    activity.fetchConversations(activity.phoneNumber);
    activity.updateConversationList();
    activity.dismissProgressDialog();
    activity.mainHandler.post(new RefreshDoneRunnable(this));
  }
}
