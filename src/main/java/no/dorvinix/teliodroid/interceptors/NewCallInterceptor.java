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

    public void onReceive(Context paramContext, Intent paramIntent) {
        String str1 = paramIntent.getAction();
        String str2 = "Interceptoin event; " + str1;
        int i = paramIntent.getIntExtra("android.phone.extra.calltype", 1);
        String str3 = "ASDF callType: " + i;
        Bundle params = paramIntent.getExtras();
        for (String key : params.keySet()) {
            Object localObject2 = params.get(key);
            new StringBuilder().append("ASDF: ").append(key).append("/")
                    .append(localObject2).append(" (")
                    .append(localObject2 != null ? localObject2.getClass() : null).append(")")
                    .toString();
        }
        Object localObject1;
        if ("no.dorvinix.NEW_INCOMING_SIP_CALL".equals(str1)) {

            localObject1 = paramIntent.getStringExtra("app");

            if (TeliodroidApp.getAppFlavor().equals(localObject1)) {

                String number = paramIntent.getStringExtra("number");
                String str4 = "New incoming SIP call from " + number;
                Intent intent = new Intent(paramContext, CallActivity.class);
                intent.setAction("no.dorvinix.NEW_INCOMING_SIP_CALL");
                intent.setFlags(268435456);
                intent.putExtra("number", number);
                intent.putExtra("android.phone.extra.calltype", i);
                paramContext.startActivity(intent);
            }

        } else if ("android.intent.action.NEW_OUTGOING_CALL".equals(str1)) {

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
                            DateTime timer = new DateTime();
                            if (timer.withMillis(timer.getChronology().seconds().subtract(timer.getMillis(), 30)).isBefore(pending.getTimestamp())) {
                                recent = true;
                            }
                        }
                    }

                    if (!recent) {

                        if (!use3g && !NetworkUtil.isWifiConnected() || use3g && !NetworkUtil.isAnyConnected()) {
                            Toast.makeText(paramContext,
                                    "No internet connection, calling using mobile network", 1).show();
                        } else {

                            String str5 = "New outgoing SIP call to " + number;

                            PendingCall pendingCall = new PendingCall(this, number,
                                    System.currentTimeMillis());
                            TeliodroidApp.getInstance().setPendingCall(pendingCall);
                            if (TeliodroidApp.getInstance().getProvisionStatus() == null) {
                                TeliodroidApp.startBackgroundService(paramContext);
                            }

                            setResultData(null);
                            if (TeliodroidApp.getAppFlavor().equals("SKYCALL_APP")) {

                                Uri number_uri = Uri.fromParts("tel", Uri.decode(number), null);
                                Intent intent = new Intent("android.intent.action.CALL", number_uri);
                                intent.setFlags(268435456);
                                paramContext.startActivity(intent);
                            }

                            else {

                                Intent intent = new Intent(paramContext, ConfirmCallActivity.class);
                                intent.setFlags(268435456);
                                intent.putExtra("number", number);
                                intent.putExtra("useVideo", i == 2);
                                paramContext.startActivity(intent);
                            }
                        }
                    }
                }
            }
        }
    }
}
