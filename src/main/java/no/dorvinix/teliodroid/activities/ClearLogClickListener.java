/*
 * Dialog button listener that clears the call log through a static helper on CallLogActivity,
 * whatever button id is passed.
 */
package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

final class ClearLogClickListener implements DialogInterface.OnClickListener {
    private CallLogActivity activity;

    ClearLogClickListener(CallLogActivity callLogActivity) {
        activity = callLogActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        CallLogActivity.clearCallLog(activity);
    }
}
