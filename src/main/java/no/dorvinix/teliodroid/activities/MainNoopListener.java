/*
 * Does nothing for any dialog button; whether the dialog closes after a click is left to the
 * dialog itself.
 */
package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

final class MainNoopListener implements DialogInterface.OnClickListener {

  private MainActivity activity;
  
  MainNoopListener(MainActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }
}
