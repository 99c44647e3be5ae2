package no.dorvinix.teliodroid.activities;

import android.content.Intent;
import android.view.View;

/** Handles click event for sign-up buttons. */
final class AppSettingsWebClickListener implements View.OnClickListener {

    /** Activity reference. */
    private AppSettingsActivity activity;
    
    /** Handler request code. */
    private int requestCode;

    /**
     * Creates a new web-signup click listener object.
     * @param activityParam Top-level activity
     */
    AppSettingsWebClickListener(final AppSettingsActivity activityParam) {
        this.activity = activityParam;
        this.requestCode = 4;
    }
    
    /**
     * Handles click event for website sign-up buttons. */
    public final void onClick(final View v) {
        AppSettingsActivity a = activity;
        // requestCode is always 4 from the constructor, so every click opens WebEnterPinActivity
        // with request code 4.
        switch (this.requestCode) {
        case 4:    
            Intent i = new Intent(a, WebEnterPinActivity.class);
            a.startActivityForResult(i, 4);
            break;
        default:
            break;
        }

    }

}
