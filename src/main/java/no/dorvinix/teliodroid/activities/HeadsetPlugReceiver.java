/*
 * Tracks whether a headset is plugged in by copying the broadcast's "state" extra into
 * headsetPlugged; any nonzero value means plugged, and a missing extra reads as 0, unplugged.
 */
package no.dorvinix.teliodroid.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HeadsetPlugReceiver extends BroadcastReceiver {
  
  private CallActivity activity;
  
  HeadsetPlugReceiver(CallActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    activity.headsetPlugged = intent.getIntExtra("state", 0) != 0;
  }
}
