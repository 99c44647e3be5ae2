/*
 * Dialog button handler that closes the dialog with cancel() and then ends the call with
 * endCall(false).
 */
package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	
	private CallActivity activity;
	
	DismissDialogListener(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.endCall(false);
	}
}
