/*
 * Starts the app's background service on any broadcast it is registered for; the intent's action
 * is not examined, so every delivery triggers a start.
 */
package no.dorvinix.teliodroid.interceptors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import no.dorvinix.teliodroid.app.TeliodroidApp;

public class ApplicationStarter extends BroadcastReceiver {
    private static final String tag = ApplicationStarter.class.getName();

    public void onReceive(Context context, Intent intent)
    {
        TeliodroidApp.startBackgroundService(context);
    }
}
