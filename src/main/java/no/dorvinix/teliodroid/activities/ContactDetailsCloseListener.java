/*
 * Closes the contact details screen on click, handing its caller result code 2456 through
 * setResult just before finish.
 */
package no.dorvinix.teliodroid.activities;

import android.view.View;

final class ContactDetailsCloseListener implements View.OnClickListener {
  
  private ContactDetailsActivity activity;
  
  ContactDetailsCloseListener(ContactDetailsActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    activity.setResult(2456);
    activity.finish();
  }
}
