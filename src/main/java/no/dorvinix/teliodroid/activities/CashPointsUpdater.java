/*
 * Builds the two credit lines for the cash points screen and hands them to the UI thread. The
 * activity's credit values give the carrier credit at index 0 and the other credit at index 1. A
 * null value is replaced by the "unknown" resource string, and each value is filled into its own
 * format resource. The finished lines are posted through the activity's handler as a
 * CreditsTextUpdater.
 */
package no.dorvinix.teliodroid.activities;

import android.content.res.Resources;

import java.util.Formatter;

import no.dorvinix.teliodroid.Strings;

final class CashPointsUpdater implements Runnable {
	
	final SkyCallCashPointsActivity activity;
	
	CashPointsUpdater(SkyCallCashPointsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		
		Resources resources = activity.getResources();

		// The array must hold at least two elements, or the index reads below throw.
		String[] creditValues = activity.getCreditValues();
		String carrierCredits = creditValues[0];
		String otherCredits = creditValues[1];

		String carrierText = carrierCredits == null ? resources.getString(Strings.creditsUnknown) : carrierCredits;
		String otherText = otherCredits == null ? resources.getString(Strings.creditsUnknown) : otherCredits;

		Formatter carrierFormatter = new Formatter();
		carrierFormatter.format(resources.getString(Strings.carrierCreditsFormat), carrierText);
		String carrierLine = carrierFormatter.toString();

		Formatter otherFormatter = new Formatter();
		otherFormatter.format(resources.getString(Strings.otherCreditsFormat), otherText);
		String otherLine = otherFormatter.toString();
		
		activity.handler.post(
				new CreditsTextUpdater(this, carrierLine, otherLine)
		);
	}
}
