/*
 * Calls cam.work with the camera's nativeHandle on its own thread.
 */
package no.dorvinix.jni;

final class CamWorkerThread extends Thread {
	private AndroidCam cam;

	CamWorkerThread(AndroidCam cam) {
		super();
		this.cam = cam;
	}

	@Override
	public final void run() {
		cam.work(cam.nativeHandle);
	}
}
