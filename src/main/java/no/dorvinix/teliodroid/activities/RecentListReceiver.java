/*
 * Starts the recent activity's refreshTask on a new thread named "Update recent list" for any
 * broadcast, off the receiver's main thread; each broadcast starts its own thread.
 */
package no.dorvinix.teliodroid.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RecentListReceiver extends BroadcastReceiver {
  
  private RecentActivity activity;
  
  RecentListReceiver(RecentActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    new Thread(activity.refreshTask, "Update recent list").start();
  }
}
