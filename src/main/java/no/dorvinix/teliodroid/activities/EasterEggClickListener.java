package no.dorvinix.teliodroid.activities;

import android.view.View;
import android.widget.Toast;

/** Just an easter egg. */
final class EasterEggClickListener implements View.OnClickListener {

    /** Activity reference. */
    private AppSettingsActivity activity;

    /**
     * Creates a new easter egg listener.
     * @param activityParam Settings activity
     */
    EasterEggClickListener(final AppSettingsActivity activityParam) {
        this.activity = activityParam;
    }

    /** Tapping 100 times shows a message; past 200 taps the count is reset and another message shown. */
    @Override
    public final void onClick(final View view) {
            activity.logoTapCount++;
          // logoTapCount serves as the tap counter: tap 100 shows the first toast, taps 101 to
          // 200 are silent, and tap 201 resets it.
          if (activity.logoTapCount > 200) {
              activity.logoTapCount = 0;
              Toast.makeText(activity, "I said stop it! STOP IT!", Toast.LENGTH_LONG).show();
          } else if (activity.logoTapCount == 100) {
              Toast.makeText(activity, "Stop tapping the icon...", Toast.LENGTH_LONG).show();
          }
      }

}
