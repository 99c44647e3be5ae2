/*
 * Turns PHONE_STATE_CHANGE broadcasts into a CallState for MainActivity.phoneStateChanged by
 * matching the STATE extra against each constant's name.
 */
package no.dorvinix.teliodroid.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import no.dorvinix.teliodroid.app.CallState;

final class PhoneStateReceiver extends BroadcastReceiver {
  
  private MainActivity activity;
  
  PhoneStateReceiver(MainActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onReceive(Context context, Intent intent) {
    if ("PHONE_STATE_CHANGE".equals(intent.getAction())) {
      // Stays null when the extra is missing or names no constant, and null is still passed on;
      // for example STATE "FOO" gives null.
      CallState newState = null;
      for (CallState state : CallState.values()) {
        if (state.toString().equals(intent.getStringExtra("STATE"))) {
          newState = state;
        }
      }
      MainActivity.phoneStateChanged(activity, newState);
    } else if ("ACCOUNT_CHANGE".equals(intent.getAction())) {
    }
  }
}
