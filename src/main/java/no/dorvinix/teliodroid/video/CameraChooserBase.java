package no.dorvinix.teliodroid.video;

import android.os.Build;

/**
 * Abstraction for selecting between multiple cameras
 * depending on SDK version.
 * 
 */
public abstract class CameraChooserBase {
	public static int LANDSCAPE = 1;
	public static int PORTRAIT = 2;
	/**
	 * FRONT and BACK index per-facing arrays of length LAST.
	 */
	public static int FRONT = 0;
	public static int BACK = 1;
	public static int LAST = 2;

	private static CameraChooserBase instance;

	/**
	 * Choosers are loaded by name, so CameraChooser9 and its API 9 calls load only on SDK 9 or
	 * later. The instance is created once and then reused. A load failure becomes an
	 * IllegalStateException.
	 */
	public static CameraChooserBase getInstance() {
		if (instance == null) {
			String className;
			int sdkVersion = Build.VERSION.SDK_INT;

			if (sdkVersion < Build.VERSION_CODES.GINGERBREAD) {
				className = "no.dorvinix.teliodroid.video.CameraChooser4";
			} else {
				className = "no.dorvinix.teliodroid.video.CameraChooser9";
			}
			try {
				Class<? extends CameraChooserBase> cls = Class.forName(className).asSubclass(CameraChooserBase.class);
				instance = cls.newInstance();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}
	
	/**
	 * Get camera for capturing the front or back image.
	 * When done with the camera, release the camera with:
	 * ret.camera.release();
	 *
	 * @param facing FRONT or BACK
	 * @return CameraConfig where config.camera is the camera to use or null
	 */
	public abstract CameraConfig getCamera(int facing);
	
	public abstract int getNumCameras();	

}
