package no.dorvinix.teliodroid.activities.main;

/**
 * Callback when a key has been long pressed on the dial pad.
 *
 */
public interface OnDialpadLongPressListener {

	/**
	 * Callback when a key has been long pressed on the dial pad.
	 * 
	 * @param keyCode
	 *                Pressed key
	 * 
	 * @return True if the key has been consumed, or false if not consumed.
	 */
	public boolean onKeyLongPress(int keyCode);

}
