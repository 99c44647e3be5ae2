package no.dorvinix.teliodroid.activities;

/**
 * Deletes this contact's call log and conversation, dismisses the dialog, then posts
 * ClearAllDoneRunnable through mainHandler.
 */
final class ClearAllTask implements Runnable {
  
  final ContactConversationActivity activity;
  
  ClearAllTask(ContactConversationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    activity.deleteCallLog(activity.phoneNumber);
    activity.deleteConversation();
    activity.dismissProgressDialog();
    activity.mainHandler.post(new ClearAllDoneRunnable(this));
  }
}
