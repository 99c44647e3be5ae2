package no.dorvinix.teliodroid.activities;

/**
 * Does nothing without a number. Searches by number when the name is missing or the literal
 * "Unknown". Otherwise shows the name.
 */
final class CallNumberLookupRunnable implements Runnable {
  
  private CallActivity activity;
  
  CallNumberLookupRunnable(CallActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    // A call that ended before it had a number (no network, no last number) has nothing to show.
    if (activity.number == null) {
      return;
    }
    if (activity.contact == null || activity.contact.getDisplayName() == null || "Unknown".equals(activity.contact.getDisplayName())) {
      activity.updateNumber(activity.number);
    } else {
      activity.showStatus(activity.contact.getDisplayName(), activity.number);
    }
  }
}
