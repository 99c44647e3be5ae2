/*
 * Surface for the camera preview that waits for its surface before a camera is used, and owns the
 * attached camera. initSurface must run first: the constructors do not register callbacks, so
 * without it surfaceCreated never sets surfaceReady and attachCamera waits forever. attachCamera
 * blocks, so it must not run on the thread that delivers surface callbacks. surfaceDestroyed
 * clears the flag and destroys the camera.
 */
package no.dorvinix.teliodroid.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import no.dorvinix.jni.AndroidCam;

/**
 * Preview surface for the camera capture.
 *
 */
public class PreviewView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = PreviewView.class.getName();
	private AndroidCam androidCam;
	/**
	 * volatile because the callback thread writes it while attachCamera polls it.
	 */
	private volatile boolean surfaceReady = false;

	public PreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreviewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void initSurface() {
		SurfaceHolder holder = getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.addCallback(this);
	}

	public final void attachCamera(AndroidCam androidCamera)
			throws InterruptedException {
		androidCam = androidCamera;

		// Polls every 100 ms. An interrupt ends the wait by throwing InterruptedException.
		while (!surfaceReady) {
			Thread.sleep(100);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// The camera is destroyed once, when its surface goes away, and the reference is cleared
		// so it is not destroyed twice.
		if (androidCam != null) {
			androidCam.destroy();
			androidCam = null;
		}
	}

}
