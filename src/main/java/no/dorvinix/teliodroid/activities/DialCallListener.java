/*
 * Dialog button handler that hands the number to the system as a regular phone call, then ends the
 * in-app call.
 */
package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DialCallListener implements DialogInterface.OnClickListener {
	
	private CallActivity activity;
	private String number;
	
	DialCallListener(CallActivity activity, String number) {
		this.activity = activity;
		this.number =number;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The number is URL-decoded first, so "%2B123" becomes "+123", and then wrapped as a tel:
		// URI; ACTION_CALL places the call without stopping in the dialer.
		Intent intent = new Intent(
                Intent.ACTION_CALL,
                Uri.fromParts("tel", Uri.decode(number), null)
        );
		// Needed to start an activity in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
        activity.endCall(false);
	}
}
