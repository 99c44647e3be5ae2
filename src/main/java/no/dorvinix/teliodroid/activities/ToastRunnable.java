package no.dorvinix.teliodroid.activities;

import android.widget.Toast;

/**
 * Shows a short toast on the handler's activity. Toast needs a Looper thread, so post this to the
 * UI thread.
 */
final class ToastRunnable implements Runnable {

  private WallPostResponseHandler activity;
  private String message;
  
  ToastRunnable(WallPostResponseHandler activity, String message) {
    this.activity = activity;
    this.message = message;
  }
  
  @Override
  public final void run() {
    Toast.makeText(activity.activity, message, Toast.LENGTH_SHORT).show();
  }
}
