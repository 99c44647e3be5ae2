/*
 * Cancels the dialog on any button, which also runs the dialog's cancel listener if one is set,
 * unlike a plain dismiss.
 */
package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

final class MainCancelClickListener implements DialogInterface.OnClickListener {
  
  private MainActivity activity;
  
  MainCancelClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
