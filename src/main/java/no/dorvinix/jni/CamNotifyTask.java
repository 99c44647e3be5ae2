package no.dorvinix.jni;

final class CamNotifyTask implements Runnable { 
	private AndroidCam cam;
	private Runnable runnable;

	CamNotifyTask(AndroidCam cam, Runnable runnable) {
		this.cam = cam;
		this.runnable = runnable;
	}

	@Override
	public final void run() {
		AndroidCam.startCamera(cam);
		
		// Waiters block on the runnable's monitor and are woken only after pumping finishes.
		synchronized(runnable) {
			runnable.notifyAll();
		}
	}
}
