/*
 * Opens the device's single default camera and picks front or back by writing a "camera-id"
 * parameter ("2" front, "1" back), then reads the parameter back to learn which camera it actually
 * got. The display rotation is turned into degrees and combined with the facing into rotate and
 * flip flags on a CameraConfig. getNumCameras opens and releases the camera only to see whether
 * that parameter exists.
 */
package no.dorvinix.teliodroid.video;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import no.dorvinix.teliodroid.app.TeliodroidApp;

/**
 * CameraChooser for backwards compatibility, Android 2.2 (API 8) or earlier
 *
 */
public class CameraChooser4 extends CameraChooserBase {
	private static final String TAG = CameraChooser4.class.getName();
	/**
	 * Indexed by FRONT or BACK, sized LAST.
	 */
	private String [] cameraIds = new String[LAST];

	public CameraChooser4() {
		cameraIds[FRONT] = "2";
		cameraIds[BACK] = "1";
	}
	
	@Override
	public CameraConfig getCamera(int facing) {
		// Out-of-range facing returns null instead of indexing past cameraIds.
		if (facing < 0 || facing >= LAST) {
			return null;
		}
		CameraConfig config = new CameraConfig(this);
		try {
			config.camera = Camera.open();
			if (config.camera != null) {
				Camera.Parameters params = config.camera.getParameters();
				params.set("camera-id", cameraIds[facing]);
				config.camera.setParameters(params);
			} else {
				return null;
			}
		} catch (RuntimeException ex) {
			// Any failure in open or setParameters releases a camera that did open and returns
			// null.
			Log.w(TAG, "getCamera failed: "+ex);
			if (config.camera != null) {
				config.camera.release();
			}
			return null;
		}

		int devRotDegrees = 0;
		WindowManager wm = (WindowManager)TeliodroidApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
		// Rotations 90 and 270 are swapped into 270 and 90; an unexpected value leaves 0.
		switch (wm.getDefaultDisplay().getOrientation()) {
		case Surface.ROTATION_0:
			devRotDegrees = 0;
			break;
		case Surface.ROTATION_90:
			devRotDegrees = 270;
			break;
		case Surface.ROTATION_180:
			devRotDegrees = 180;
			break;
		case Surface.ROTATION_270:
			devRotDegrees = 90;
			break;
		}
		
		// Facing comes from the parameter read back, so a device without "camera-id" reports BACK.
		String camName = config.camera.getParameters().get("camera-id");
		if (camName != null && "2".equals(camName)) {
			config.facing = FRONT;
		} else {
			config.facing = BACK;
		}

		int rotation;
		if (config.facing == BACK) {
			config.orientation = LANDSCAPE;
			rotation = (devRotDegrees + 90) % 360;
		} else {
			config.orientation = PORTRAIT;
			rotation = devRotDegrees;
		}

		// Display at ROTATION_90 gives devRotDegrees 270: back camera gives (270+90)%360 = 0, so
		// rotate 0 and flip 0; front gives 270, so 270/90 = 3 is odd (rotate 1) and 270 >= 180
		// (flip 1).
		if (((rotation / 90) & 1) == 1) {
			config.rotate = 1;
		} else {
			config.rotate = 0;
		}
		if (rotation >= 180) {
			config.flip = 1;
		} else {
			config.flip = 0;
		}

		return config;
	}

	@Override
	public int getNumCameras() {
		int numCameras = 0;
		Camera camera = null;
		try {
			// If open or getParameters throws, the catch releases any open camera and 0 is
			// returned.
			camera = Camera.open();
			Camera.Parameters params = camera.getParameters();
			String camName = params.get("camera-id");
			camera.release();
			// A "camera-id" parameter means the device has a second camera:
			if (camName != null) {
				numCameras = 2;
			} else {
				numCameras = 1;
			}
		} catch (RuntimeException ex) {
			Log.w(TAG, "getNumCameras failed: "+ex);
			if (camera != null) {
				camera.release();
			}
		}
		return numCameras;
	}

}
