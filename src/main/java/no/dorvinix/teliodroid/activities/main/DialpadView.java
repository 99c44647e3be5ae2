package no.dorvinix.teliodroid.activities.main;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

public class DialpadView extends KeyboardView {

	private static final String LOG_TAG = DialpadView.class.getName();
	
	// For handling long press keys
	private OnDialpadLongPressListener listener = null;

	public DialpadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DialpadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Sets the listener that receives long presses on the dial pad.
	 * 
	 * @param newListener
	 *            listener to notify, or null to use the default handling
	 */
	public final void setListener(final OnDialpadLongPressListener newListener) {
		this.listener = newListener;
	}
	
	/**
	 * A set listener takes over every long press and gets only the first code of the key. Without
	 * one, the keyboard's own long-press handling runs and its result is returned.
	 */
	@Override
	protected boolean onLongPress(Keyboard.Key popupKey) {
		String message = "onLongPress: " + popupKey.codes[0];
		if (this.listener != null)
			return this.listener.onKeyLongPress(popupKey.codes[0]);
		else
			return super.onLongPress(popupKey);
	}
}
