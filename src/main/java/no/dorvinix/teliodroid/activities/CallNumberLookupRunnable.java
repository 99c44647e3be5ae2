package no.dorvinix.teliodroid.activities;

/**
 * Searches by number when the name is missing or the literal "Unknown". Otherwise shows the name.
 */
final class CallNumberLookupRunnable implements Runnable {
  
  private CallActivity activity;
  
  CallNumberLookupRunnable(CallActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    if (activity.contact == null || activity.contact.getDisplayName() == null || "Unknown".equals(activity.contact.getDisplayName())) {
      activity.updateNumber(activity.number);
    } else {
      activity.showStatus(activity.contact.getDisplayName(), activity.number);
    }
  }
}
