/*
 * Shows a short toast with the given text, using the handler's activity as context; Toast needs a
 * thread with a Looper, such as the UI thread.
 */
package no.dorvinix.teliodroid.activities;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

  private WallPostResponseHandler handler;
  private String message;
  
  ToastRunnable(WallPostResponseHandler handler, String message) {
    this.handler = handler;
    this.message = message;
  }
  
  @Override
  public final void run() {
    Toast.makeText(handler.activity, message, Toast.LENGTH_SHORT).show();
  }
}
