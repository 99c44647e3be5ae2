package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

/**
 * Ends the call with endCall(false) for any button, as CallEndDialogListener does.
 */
final class CallHangupDialogListener implements DialogInterface.OnClickListener {

  private CallActivity activity;

  CallHangupDialogListener(CallActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.endCall(false);
  }
}
