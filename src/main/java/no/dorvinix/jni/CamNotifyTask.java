package no.dorvinix.jni;

final class CamNotifyTask implements Runnable { 
	private AndroidCam cam;
	private Runnable pendingAction;

	CamNotifyTask(AndroidCam cam, Runnable pendingAction) {
		this.cam = cam;
		this.pendingAction = pendingAction;
	}

	@Override
	public final void run() {
		AndroidCam.startCamera(cam);
		
		// Waiters block on the pending action's monitor and are woken only after the camera has started.
		synchronized(pendingAction) {
			pendingAction.notifyAll();
		}
	}
}
