/*
 * Invite button listener that opens the messaging app with the SMS invite text already filled in.
 */
package no.dorvinix.teliodroid.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import no.dorvinix.teliodroid.Strings;

final class SmsClickListener implements View.OnClickListener {
    private InfoActivity activity;
    private Resources resources;

    SmsClickListener(InfoActivity activity, Resources resources) {
        this.activity = activity;
        this.resources = resources;
    }

    @Override
    public final void onClick(View v) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", resources.getString(Strings.sms_invite));
        // SMS apps read the sms_body extra together with this MIME type to open a compose screen
        // with the body filled in.
        sendIntent.setType("vnd.android-dir/mms-sms");
        activity.startActivity(sendIntent);
    }
}
