/*
 * Refreshes the in-call screen with the given text on each duration tick. When a video view
 * exists, it also hides the video cover once the renderer has video. It runs a fade on the status
 * panel a single time and shows the switch camera button once before fading it out. The activity
 * is set as that fade's animation listener. The pending flags are cleared on first use, so later
 * ticks repeat neither animation.
 */
package no.dorvinix.teliodroid.activities;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import no.dorvinix.jni.VideoRenderer;
import no.dorvinix.teliodroid.Ids;

final class CallUiUpdater implements Runnable {
	
	private CallActivity activity;
	private String text;
	
	CallUiUpdater(CallActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public final void run() {

		// An update still under way when terminateCall stopped the timer would hide the status.
		if (activity.durationTimer == null) {
			return;
		}

		activity.showCallText(text);

		// videoView is set only by VideoSetupRunnable; while it is null this is a voice call and
		// only the text changes.
		if (activity.videoView != null) {

			if (activity.videoStarted && VideoRenderer.hasVideo()) {
				View videoCover = activity.findViewById(Ids.videoCover);
				if (videoCover.getVisibility() == View.VISIBLE) {
					videoCover.setVisibility(View.INVISIBLE);
				}
			}

			View panel = activity.findViewById(Ids.callStatus);
			if (activity.statusFadePending) {
				activity.statusFadePending = false;
				// The panel stays fully opaque for 3 s, fades over 2 s and then stays invisible
				// because of setFillAfter.
				Animation animation = new AlphaAnimation(1.0F, 0.0F);
				animation.setStartOffset(3000);
				animation.setDuration(2000);
				animation.setFillAfter(true);
				((TextView) panel).setAnimation(animation);
			}

			if (activity.hasMultipleCameras) {
				activity.showSwitchCameraButton();
				// Cleared so that later ticks don't show the button again.
				activity.hasMultipleCameras = false;

				// The button stays visible for 4 s and then fades over 2 s; the activity receives
				// the animation callbacks.
				Animation animation = new AlphaAnimation(1.0F, 0.0F);
				animation.setAnimationListener(activity);
				animation.setStartOffset(4000);
				animation.setDuration(2000);
				animation.setFillAfter(true);

				activity.switchCameraButton.setAnimation(animation);
			}

		}
	}
}
