/*
 * Lists the device's cameras once at construction and keeps one index per facing. getCamera opens
 * that index and combines the sensor's mounting angle with the display rotation into rotate, flip
 * and orientation flags. getNumCameras returns the count cached by the constructor.
 */
package no.dorvinix.teliodroid.video;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import no.dorvinix.teliodroid.app.TeliodroidApp;

/**
 * Implementation of CameraChooserBase using the multi-camera API of
 * android.hardware.Camera, available from API level 9
 *
 */
public class CameraChooser9 extends CameraChooserBase {
	private static final String TAG = CameraChooser9.class.getName();
	private int numCameras;
	private int [] cameraIndexes;

	public CameraChooser9() {
		// Cached here and never refreshed.
		numCameras = Camera.getNumberOfCameras();
		cameraIndexes = new int[LAST];
		// A facing with no camera falls back to index 0; when several cameras share a facing, the
		// last one listed wins.
		for(int i = 0;i < LAST; i++) {
			cameraIndexes[i] = 0;
		}
		
		for (int i = 0; i < numCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraIndexes[FRONT] = i;
			} else  if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraIndexes[BACK] = i;
			}
		}
	}
	
	@Override
	public CameraConfig getCamera(int facing) {
		CameraConfig config = null;
		if (facing < 0 || facing >= LAST) {
			return null;
		}
		config = new CameraConfig(this);
		Camera.CameraInfo info = new Camera.CameraInfo();
		int index = cameraIndexes[facing];
		Camera.getCameraInfo(index, info);

		// Exceptions from open are not caught here. The caller owns the opened camera and must
		// release it.
		config.camera = Camera.open(index);

		int devRotDegrees = 0;

		WindowManager wm = (WindowManager)TeliodroidApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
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

		int rotation;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			config.facing = FRONT;
			// Adding 360 keeps the result non-negative: sensor 270 with devRotDegrees 90 gives
			// (270-90+360)%360 = 180, so rotate 0 and flip 1. For back: sensor 90 with 270 gives
			// 0.
			rotation = (info.orientation - devRotDegrees + 360) % 360;
		} else {
			config.facing = BACK;
			rotation = (devRotDegrees + info.orientation) % 360;
		}

		// A sensor mounted at 90 or 270 degrees is reported as LANDSCAPE, any other angle as
		// PORTRAIT.
		if (info.orientation == 90 || info.orientation == 270) {
			config.orientation = LANDSCAPE;
		} else {
			config.orientation = PORTRAIT;
		}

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
		return numCameras;
	}
}
