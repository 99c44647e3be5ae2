/*
 * Switches the call screen into video mode on the UI thread. It shows and starts the video view,
 * hides the cover and call info, adds the picture-in-picture touch listener, and turns on the
 * speaker unless a headset is plugged in. If the renderer has no video yet, the cover is shown
 * again; CallUiUpdater hides it once video arrives.
 */
package no.dorvinix.teliodroid.activities;

import android.view.View;

import no.dorvinix.jni.VideoRenderer;
import no.dorvinix.teliodroid.Ids;
import no.dorvinix.teliodroid.video.VideoView;

final class VideoSetupRunnable implements Runnable {
	
	final CallActivity activity;
	
	VideoSetupRunnable(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		
		// Setting this field is what turns on the video handling in CallUiUpdater.
		activity.videoView = (VideoView) activity.findViewById(Ids.videoView);
		activity.videoView.setVisibility(View.VISIBLE);
		activity.findViewById(Ids.videoCover).setVisibility(View.INVISIBLE);
		activity.findViewById(Ids.callInfo).setVisibility(View.INVISIBLE);
		activity.videoView.setOnTouchListener(new PipTouchListener(this));
		activity.videoView.start();
		
		if (!activity.headsetPlugged) {
			activity.app.getService().setSpeaker(true);
		}
		
		if (!VideoRenderer.hasVideo()) {
			activity.findViewById(Ids.videoCover).setVisibility(View.VISIBLE);
			activity.findViewById(Ids.callInfo).setVisibility(View.INVISIBLE);
		}
		
	}
}
