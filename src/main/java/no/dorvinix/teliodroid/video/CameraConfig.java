package no.dorvinix.teliodroid.video;

import android.hardware.Camera;

/**
 * Capture the extra information we get from the camera apis,
 * such as which camera we use and how the picture needs to be rotated.
 * 
 */
public final class CameraConfig {
	private CameraChooserBase chooser;

	/**
	 * The caller owns the camera and must release it.
	 */
	public Camera camera;
	public int facing;
	/**
	 * Both rotate and flip are 0 or 1, set by the chooser from the rotation in degrees.
	 */
	public int rotate;
	public int flip;
	public int orientation;
	
	public CameraConfig(CameraChooserBase chooser) {
		this.chooser = chooser;
	}
}
