/*
 * Destroys and then restarts the camera while holding this task's monitor, then wakes every thread
 * waiting on the given thread's monitor.
 */
package no.dorvinix.jni;

final class CamStopTask implements Runnable { 
	private AndroidCam cam;
	private Thread thread;

	CamStopTask(AndroidCam cam, Thread thread) {
		this.cam = cam;
		this.thread = thread;
	}

	@Override
	public final void run() {
		synchronized(this) {
			cam.destroy();
			AndroidCam.startCamera(cam);
		}

		synchronized(thread) {
			thread.notifyAll();
		}
	}
}
