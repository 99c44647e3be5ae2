package no.dorvinix.teliodroid.video;

import no.dorvinix.jni.VideoRenderer;

/**
 * Calls VideoRenderer.surfaceRender about every 30 ms
 * while the VideoView is rendering.
 * 
 */
final class RenderThread extends Thread {
	private VideoView videoView;

	RenderThread(VideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public final void run() {
		// The thread ends within one 30 ms sleep after rendering is cleared. Interrupts do not
		// stop it.
		while (videoView.rendering) {
			VideoRenderer.surfaceRender();
			try {
				sleep(30);
			} catch (InterruptedException ex) {
			}
		}
	}

}
