package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

/**
 * Starts the call through the activity for any button, since which is ignored.
 */
final class ExitConfirmClickListener implements DialogInterface.OnClickListener {
  
  private MainActivity activity;
  
  ExitConfirmClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    MainActivity.shutdown(activity);
  }
}
