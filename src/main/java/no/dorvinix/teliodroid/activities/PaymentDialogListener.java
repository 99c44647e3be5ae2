/*
 * When a paid call is confirmed, this builds a SIP address marked with ";pay" and places the call
 * through the activity with the stored contact name and call type.
 */
package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

import no.dorvinix.teliodroid.app.TeliodroidApp;

final class PaymentDialogListener implements DialogInterface.OnClickListener {
	
	private CallActivity activity;
	private String number;
	private String contactName;
	private boolean video;

	PaymentDialogListener(CallActivity callActivity, String number, String contactName, boolean video) {
		this.activity = callActivity;
		this.number = number;
		this.contactName = contactName;
		this.video = video;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// For example, number "123" with no callContext gives "sip:123@" plus the SIP domain plus
		// ";pay"; a callContext is appended right after the number.
		String to =
			"sip:" + number +
			(activity.callContext != null ? activity.callContext : "") +
			"@" + activity.app.getSipDomain() +
			";pay";

		// Video is asked for only when the caller wanted it and Wi-Fi is connected.
		activity.placeCall(to, contactName, activity.callType, video && TeliodroidApp.isWifiConnected());
	}
}
