package no.dorvinix.teliodroid.activities;

import android.widget.CompoundButton;

/** Dynamic check box click event handler. */
final class AppSettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    /** Index of check box, as given in the activity. */
    private int index;
    
    /** Reference to top level activity. */
    private AppSettingsActivity activity;
    
    /**
     * Creates a listener for the setting at the given index.
     * @param parent Top application level object
     * @param buttonIdx Button index
     */
    AppSettingsCheckListener(final AppSettingsActivity parent, final int buttonIdx) {
        activity = parent;
        index = buttonIdx;
    }
    
   /**
    * Fires for programmatic setChecked changes as well as user taps; only the fixed index and the
    * new state reach the activity.
    */
   public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        activity.onSettingChanged(index, isChecked);
    }
}
