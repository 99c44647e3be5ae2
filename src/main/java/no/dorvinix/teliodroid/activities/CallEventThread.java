/*
 * Runs a polling loop for as long as the call activity's inCall flag stays true, taking string
 * events from the application's event queue and turning each into an action on the call activity.
 * An event has the form "action/data", and splitting on "/" gives the action and an optional
 * payload. A hangup ends the call, and a payment request fetches credit on this thread before
 * posting the confirmation to the UI handler. An established call starts a 500 ms duration timer,
 * GSM call start and end toggle hold, and ringing may update the shown number. The app is marked
 * as in the foreground while the loop runs and cleared when it ends.
 */
package no.dorvinix.teliodroid.activities;

import android.util.Log;

import java.util.Timer;

import no.dorvinix.teliodroid.http.CreditsFetcher;
import no.dorvinix.teliodroid.util.ContactResolver;

final class CallEventThread extends Thread {
	
	final CallActivity activity;
	
	CallEventThread(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		
		activity.app.setInForeground(true);
		
		// inCall is read again after each event or one-second sleep, so the loop ends about a
		// second after the flag turns false.
		while (activity.inCall) {
			try {

				String event = (String) activity.app.getEventQueue().poll();

				if (event == null) {
					// An empty queue waits one second instead of spinning.
					Thread.sleep(1000);

				} else {

					// For example, "no.dorvinix.CALL_HANGUP/reason" gives the action
					// "no.dorvinix.CALL_HANGUP" and the data "reason"; any text after a second "/"
					// is dropped.
					String[] eventData = event.split("/");

					if (eventData != null) {

						String action = null;
						if (eventData.length > 0) action = eventData[0];
						String data = null;
						if (eventData.length > 1) data = eventData[1];


						if (action.equals("no.dorvinix.CALL_HANGUP")) {

							if (data != null) {
								activity.terminateCall(data, false);
							} else {
								activity.terminateCall(null, false);
							}

						} else if (action.equals("no.dorvinix.CALL_PAYMENT_REQ")) {

							// The credit is fetched here, off the main thread; the dialogs follow on it.
							activity.uiHandler.post(
								new PaidCallConfirmTask(this, CreditsFetcher.fetchCredits(activity))
							);

						} else if (action.equals("no.dorvinix.CALL_ESTABLISHED")) {

							activity.setState(CallState.ESTABLISHED);
							// The timer is kept on the activity so CallUiUpdater can see whether
							// it is still set; it first fires at once and then every 500 ms.
							activity.durationTimer = new Timer();
							activity.durationTimer.schedule(
									new CallUpdateTimerTask(this),
									0, 500
							);

						} else if (action.equals("no.dorvinix.GSM_CALL_START")) {

							activity.callLib.hold(true);

						} else if (action.equals("no.dorvinix.GSM_CALL_END")) {

							activity.callLib.hold(false);

						} else if (action.equals("no.dorvinix.RINGING")) {

							String incoming = ContactResolver.extractNumber(data);

							// Only numbers that start with "+" are considered; if parseLong
							// rejects the rest, the exception is swallowed and the shown number
							// stays as it was.
							if (incoming != null && incoming.startsWith("+")) {
								try {
									// Only accept numbers made of digits after the "+"
									Long.parseLong(incoming.substring(1));
									activity.updateNumber(incoming);
								} catch (Exception x) {
								}
							}

						}

					} else {

						Log.w(activity.tag, "eventThread: illegal event syntax");

					}
				}

			} catch (InterruptedException ignored) {
			}
		}

		activity.app.setInForeground(false);
	}

}
