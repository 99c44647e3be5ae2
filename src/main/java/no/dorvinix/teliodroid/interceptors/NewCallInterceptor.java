/*
 * Intercepts two call broadcasts. An incoming SIP call for this app flavor opens CallActivity with
 * the number and call type. An outgoing call from the native dialer is redirected when dialer
 * integration is on and the network allows it. It is recorded as a PendingCall, cancelled, and
 * re-issued either as a fresh CALL intent or through ConfirmCallActivity. A PendingCall for the
 * same number younger than 30 seconds lets the next outgoing broadcast through unchanged, so a
 * redirected call is not intercepted again.
 */
package no.dorvinix.teliodroid.interceptors;

import org.joda.time.DateTime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import no.dorvinix.teliodroid.activities.CallActivity;
import no.dorvinix.teliodroid.activities.ConfirmCallActivity;
import no.dorvinix.teliodroid.app.TeliodroidApp;
import no.dorvinix.teliodroid.util.NetworkUtil;
import no.dorvinix.teliodroid.util.PreferenceStore;

public class NewCallInterceptor extends BroadcastReceiver {
    private static final String tag = NewCallInterceptor.class.getName();

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Defaults to 1 when the extra is absent; the value 2 is later passed on as the video
        // flag.
        int callType = intent.getIntExtra("android.phone.extra.calltype", 1);
        Bundle params = intent.getExtras();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            new StringBuilder().append("ASDF: ").append(key).append("/")
                    .append(value).append(" (")
                    .append(value != null ? value.getClass() : null).append(")")
                    .toString();
        }
        String flavor;
        if ("no.dorvinix.NEW_INCOMING_SIP_CALL".equals(action)) {

            flavor = intent.getStringExtra("app");

            // The "app" extra must equal this build's flavor, so incoming call broadcasts naming
            // another flavor are ignored.
            if (TeliodroidApp.getAppFlavor().equals(flavor)) {

                String number = intent.getStringExtra("number");
                Intent callIntent = new Intent(context, CallActivity.class);
                callIntent.setAction("no.dorvinix.NEW_INCOMING_SIP_CALL");
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                callIntent.putExtra("number", number);
                callIntent.putExtra("android.phone.extra.calltype", callType);
                context.startActivity(callIntent);
            }

        } else if ("android.intent.action.NEW_OUTGOING_CALL".equals(action)) {

            // The outgoing number comes from the result data, which an earlier receiver in the
            // ordered broadcast may have changed or cleared; null means the call was already
            // cancelled.
            String number = getResultData();
            if (number != null) {

                PreferenceStore preferences = TeliodroidApp.getInstance().getPreferences();

                if (preferences.isNativeDialerIntegration()) {

                    boolean use3g = preferences.isUse3g();

                    // a call already intercepted for this number is let through
                    boolean recent = false;

                    if (number != null) {
                        PendingCall pending = TeliodroidApp.getInstance().getPendingCall();
                        if (pending != null && number.equals(pending.getNumber())) {
                            DateTime now = new DateTime();
                            // Subtracts 30 seconds from now and checks that the pending timestamp
                            // is after that. For example, with now at 100000 ms the cutoff is
                            // 70000, so a pending call stamped 80000 counts as recent and one
                            // stamped 60000 does not.
                            if (now.withMillis(now.getChronology().seconds().subtract(now.getMillis(), 30)).isBefore(pending.getTimestamp())) {
                                recent = true;
                            }
                        }
                    }

                    if (!recent) {

                        // Without 3G allowed, only Wi-Fi counts; with 3G allowed, any connection
                        // counts. If the needed link is down, the toast appears and the call
                        // proceeds over the mobile network untouched.
                        if (!use3g && !NetworkUtil.isWifiConnected() || use3g && !NetworkUtil.isAnyConnected()) {
                            Toast.makeText(context,
                                    "No internet connection, calling using mobile network", Toast.LENGTH_LONG).show();
                        } else {

                            // The pending call is stored before the call is cancelled and
                            // re-issued, so the re-issued broadcast finds it within the 30-second
                            // window.
                            PendingCall pendingCall = new PendingCall(this, number,
                                    System.currentTimeMillis());
                            TeliodroidApp.getInstance().setPendingCall(pendingCall);
                            if (TeliodroidApp.getInstance().getProvisionStatus() == null) {
                                TeliodroidApp.startBackgroundService(context);
                            }

                            // Setting null result data cancels the native outgoing call.
                            setResultData(null);
                            if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP")) {

                                Uri numberUri = Uri.fromParts("tel", Uri.decode(number), null);
                                // This CALL intent produces a new outgoing-call broadcast, which
                                // the pending-call check above lets pass.
                                Intent callIntent = new Intent("android.intent.action.CALL", numberUri);
                                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(callIntent);
                            }

                            else {

                                Intent callIntent = new Intent(context, ConfirmCallActivity.class);
                                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                callIntent.putExtra("number", number);
                                callIntent.putExtra("useVideo", callType == 2);
                                context.startActivity(callIntent);
                            }
                        }
                    }
                }
            }
        }
    }
}
