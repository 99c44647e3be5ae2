/*
 * Reacts to every broadcast it receives by calling updateBaresipState on the application
 * singleton; the intent's action and extras are not read.
 */
package no.dorvinix.teliodroid.interceptors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import no.dorvinix.teliodroid.app.TeliodroidApp;

public class NetworkStateListener extends BroadcastReceiver
{
  private static final String tag = NetworkStateListener.class.getName();

  public void onReceive(Context context, Intent intent)
  {
    TeliodroidApp.getInstance().updateBaresipState();
  }
}
