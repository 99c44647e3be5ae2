package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

/**
 * Ends the call with endCall(false) for any button of the dialog.
 */
final class CallEndDialogListener implements DialogInterface.OnClickListener {
  
  private CallActivity activity;
  
  CallEndDialogListener(CallActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.endCall(false);
  }
}
