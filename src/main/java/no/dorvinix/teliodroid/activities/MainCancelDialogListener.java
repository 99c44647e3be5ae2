/*
 * Cancels its dialog for any button, as MainCancelClickListener does; cancel also notifies the
 * dialog's cancel listener if one is set.
 */
package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

final class MainCancelDialogListener implements DialogInterface.OnClickListener {

  private MainActivity activity;
  
  MainCancelDialogListener(MainActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
