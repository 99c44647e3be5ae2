package no.dorvinix.teliodroid.activities;

import android.content.DialogInterface;

import no.dorvinix.teliodroid.app.TeliodroidApp;

final class PaymentDialogListener implements DialogInterface.OnClickListener {
	
	private CallActivity activity;
	private String number;
	private String message;
	private boolean payEnabled;

	PaymentDialogListener(CallActivity callActivity, String number, String string, boolean enable) {
		this.activity = callActivity;
		this.number = number;
		this.message = string;
		this.payEnabled = enable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String to =
			"sip:" + number +
			(activity.callContext != null ? activity.callContext : "") +
			"@" + activity.app.getSipDomain() +
			";pay";

		activity.placeCall(to, message, activity.callType, payEnabled && TeliodroidApp.isWifiConnected());
	}
}
