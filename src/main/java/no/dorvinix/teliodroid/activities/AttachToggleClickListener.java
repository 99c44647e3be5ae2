/*
 * Toggles the conversation's compose area between attaching and editing on each click, reading the
 * activity's current mode and setting the other one.
 */
package no.dorvinix.teliodroid.activities;

import android.view.View;

final class AttachToggleClickListener implements View.OnClickListener {
    private ContactConversationActivity activity;

    AttachToggleClickListener(ContactConversationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Any mode other than ATTACHING, including EDITING, switches to ATTACHING.
        if (activity.mode != ComposeMode.ATTACHING) {
            activity.setMode(ComposeMode.ATTACHING);
        } else {
            activity.setMode(ComposeMode.EDITING);
        }
    }
}
