/*
 * Starts an ACTION_CALL intent for the stored number when any button of its dialog is clicked.
 */
package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class CallDialListener implements DialogInterface.OnClickListener {
  
  private CallActivity activity;
  private String number;
  
  CallDialListener(CallActivity activity, String number) {
    this.activity = activity;
    this.number = number;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent();
    // The number is decoded first because Uri.fromParts encodes the scheme-specific part itself;
    // FLAG_ACTIVITY_NEW_TASK starts the target in its own task.
    intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", Uri.decode(number), null));
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }
}
