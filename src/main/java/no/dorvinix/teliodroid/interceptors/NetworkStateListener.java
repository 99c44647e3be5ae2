package no.dorvinix.teliodroid.interceptors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import no.dorvinix.teliodroid.app.TeliodroidApp;

public class NetworkStateListener extends BroadcastReceiver
{
  private static final String tag = NetworkStateListener.class.getName();

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str = "Intercepting " + paramIntent.getAction();
    TeliodroidApp.getInstance().updateBaresipState();
  }
}
