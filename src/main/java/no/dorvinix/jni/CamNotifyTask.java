package no.dorvinix.jni;

final class CamNotifyTask implements Runnable { 
	private AndroidCam cam;
	private Runnable libraryThread;

	CamNotifyTask(AndroidCam cam, Runnable libraryThread) {
		this.cam = cam;
		this.libraryThread = libraryThread;
	}

	@Override
	public final void run() {
		AndroidCam.startCamera(cam);
		
		// Waiters block on the library thread's monitor and are woken only after the camera has started.
		synchronized(libraryThread) {
			libraryThread.notifyAll();
		}
	}
}
