/*
 * Applies a status update to the call screen. A null status ends the call and passes on the hangup
 * flag. Any other status is shown, a ringback tone chosen from its wording is started, and a
 * one-shot CallTimeoutTask is scheduled five seconds later. An empty status shows blank text and
 * clears tonePlayer without playing a tone.
 */
package no.dorvinix.teliodroid.activities;

import android.media.AudioManager;

import java.util.Timer;

import no.dorvinix.teliodroid.KeyStoresAndTones;
import no.dorvinix.teliodroid.util.RingbackPlayer;

final class CallStatusRunnable implements Runnable {
	
	final CallActivity activity;
	
	private String status;
	final boolean hangup;
	
	CallStatusRunnable(CallActivity activity, String status, boolean hangup) {
		this.activity = activity;
		this.status = status;
		this.hangup = hangup;
	}
	
	@Override
	public final void run() {
		if (status == null) {
			activity.endCall(hangup);
		} else {
			activity.showStatus(status);

			if (status.length() == 0) {
				activity.tonePlayer = null;
			} else {
				int tone;
				
				String status = this.status;
				// "busy" is checked first, so "busy number" plays TONE_BUSY and not TONE_NUMBER.
				if (status.contains("busy")) {
					tone = KeyStoresAndTones.TONE_BUSY;
				} else if (status.contains("number")) {
					tone = KeyStoresAndTones.TONE_NUMBER;
				} else {
					tone = KeyStoresAndTones.TONE_DEFAULT;
				}
				// Makes the hardware volume keys adjust the voice call stream while the tone
				// plays.
				activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
				activity.tonePlayer = new RingbackPlayer(activity.app, activity, tone);
				activity.tonePlayer.start();
			}

			// This is reached for empty and non-empty statuses alike, and the task fires once
			// after 5000 ms.
			activity.ringTimer = new Timer();
			activity.ringTimer.schedule(
					new CallTimeoutTask(this),
					5000
			);
		}
	}
}
